/*
 * Edits one Setting2 of a TextStore through an input widget chosen by the setting's kind, keeping
 * a text per language for internationalized settings. load replaces param and owner, rebuilds the
 * language list, fills valuesByLanguage through loadValues and the subclass hook buildValues,
 * shows the selected language's text with setValueText and lays the panel out again. Input widgets
 * are created lazily by createComponent and reused across loads; setValueText and getValueText
 * convert between the stored string and each widget. valuesByLanguage is shared with
 * LanguageSwitchListener, and saveValues writes the collected map back to the owner. param must be
 * set before any widget method runs.
 */
package SourceFile;

import com.github.openjson.JSONArray;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.NumberFormatter;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * UI to edit one parameter value of a text store.
 */
public abstract class ParamEditor extends AbstractModelEditor<Setting2> {
  private static final Logger logger = Logger.getLogger(ParamEditor.class.getName());
  /**
   * Foreground of short text fields while they are not editable; editable fields use black.
   */
  private static final Color greyColor = new Color(94, 94, 94);

  private JFormattedTextField doubleField;
  private GenericTextField shortTextField;
  /**
   * Used instead of shortTextField when stopTimer returns true; both fields are created, but only
   * one is placed in the panel.
   */
  private ClearableTextField hintField;
  private GenericTextField charField;
  private ExpandableTextPanel multiLineField;
  private JCheckBox booleanBox;
  private AutoSizeComboBox enumField;
  private SpinnerField integerField;
  private JLabel label;
  private JButton helpButton;
  protected boolean compact;
  private ColorSwatchPanel colorChooser;
  private JButton colorButton;
  private JButton binaryButton;
  private ImageSizeSlider cropper;
  private TextEditorPanel imageChooser;
  private JPanel binaryPanel;
  /**
   * Choosers for the DOCX and PPTX template settings respectively, each created with its component
   * on first use and initialised on every load.
   */
  private FileTemplateChooser firstBinaryEditor;
  private FileTemplateChooser secondBinaryEditor;
  private JComponent firstBinaryComponent;
  private JComponent secondBinaryComponent;
  private AssignmentPanel2<FragenkatalogQuestionCatalog> catalogList;
  private AssignmentPanel2<String> fontList;

  private ScanInputFileSetting fileField;
  protected LanguageComboBox languageCombo;
  /**
   * True unless the three-argument constructor is used; when false, load leaves the combo's
   * language list and selection untouched and buildContent never shows the combo.
   */
  private boolean multiLanguage = true;
  /**
   * Gives long-string editors 10 rows instead of 5.
   */
  private boolean tall;
  Setting2 param;
  /**
   * Text per language for the current setting, shared with LanguageSwitchListener; cleared and
   * refilled on each load and cleared by initComponents.
   */
  protected Map<Language, String> valuesByLanguage = new HashMap<>();
  TextStore owner;
  /**
   * No-op listener handed to the combo; it stays null when supportsLanguages returns false.
   */
  private ActionFinishedListener changeListener;
  private FilterEditor voteFilterEditor;

  ParamEditor() {
  }

  /**
   * param is still null here, so buildContent adds at most the label during this rebuild.
   */
  ParamEditor(final LanguageComboBox languageSelector, final boolean compact, final boolean tall) {
    super(false);
    languageCombo = languageSelector;
    this.tall = tall;
    multiLanguage = false;
    this.compact = compact;
    init();
    rebuild();
  }

  @Override
  protected MigLayout createLayout() {
    // Three cells per row (label, input, help button); hide mode 3 lets hidden components take no
    // space in the layout.
    final LC layoutConstraints = new LC().wrapAfter(3).hideMode(3);
    if (compact) {
      layoutConstraints.insetsAll("0");
    } else {
      layoutConstraints.insetsAll("5");
    }
    // The label column keeps its size and is right-aligned, the input column takes the spare
    // width, and the help column is left-aligned.
    return new MigLayout(layoutConstraints, new AC().grow(0).align("right").gap("rel").grow(100).align("left").
        gap("rel").align("left"));
  }

  /**
   * Resets the widget of the current kind to an empty default and clears the language cache; does
   * nothing while no setting is loaded.
   */
  @Override
  public void initComponents() {
    if (param == null) {
      return;
    }
    setEnabledFlag(false);
    switch (param.getGroup().getKind()) {
      case SHORT_STRING -> {
        shortTextField.setText("");
        hintField.setText("");
      }
      case CHARACTER ->
          charField.setText("");
      case LONG_STRING ->
          multiLineField.setText("");
      case COLOR ->
          colorChooser.setColor(Color.BLACK);
      // The default 0 is clamped into the setting's bounds, e.g. min 5 and max 10 give 5, and max
      // -3 alone gives -3; a null bound is skipped in the clamp.
      case INTEGER -> {
        int value = 0;
        final Integer minValue = ((IntSetting) param).getMinValue();
        if (minValue != null) {
          value = Math.max(value, minValue);
        }
        final Integer maxValue = ((IntSetting) param).getMaxValue();
        if (maxValue != null) {
          value = Math.min(value, maxValue);
        }
        integerField.setValue(value);
        integerField.setMinimum(minValue);
        integerField.setMaximum(maxValue);
      }

      case DOUBLE ->
          doubleField.setText("0.00");
      case FILE ->
          fileField.clear();
      default -> {
      }
    }
    languageCombo.setSelectedIndex(0);
    valuesByLanguage.clear();
    setEnabledFlag(true);
  }

  @Override
  public JComponent getPanel() {
    // Compact editors return just the input widget, without label, language combo or help button.
    if (compact) {
      return createComponent();
    }
    return super.getPanel();
  }

  @Override
  protected void buildContent(final JPanel panel) {
    if (!compact) {
      final ParamKind kind = param == null ? null : param.getGroup().getKind();
      // A checkbox carries the label text itself (see createComponent), so no separate label is
      // added for BOOLEAN.
      if (kind != ParamKind.BOOLEAN) {
        panel.add(label);
      }
      if (param == null) {
        return;
      }
      // For internationalized settings the combo sits beside the label and ends the row; the input
      // then starts the next row in the middle column, skipping the label column, followed by the
      // help button.
      if (multiLanguage && Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && param.isInternationalized()) {
        final CC cellConstraints = new CC().wrap();
        final CC cellConstraints1 = new CC().skip(1).growX();
        panel.add(languageCombo, cellConstraints);
        panel.add(createComponent(), cellConstraints1);
        if (helpButton != null) {
          panel.add(helpButton);
        }
      } else {
        final CC cellConstraints = new CC();
        if (kind == ParamKind.BOOLEAN) {
          // No label was added, so the checkbox skips the label column and lands in the input
          // column.
          cellConstraints.skip(1).growX();
        } else if (kind == ParamKind.SELECTION_ENUM) {
          cellConstraints.sizeGroupX("dropdowns");
        } else if (kind == ParamKind.SHORT_STRING || kind == ParamKind.LONG_STRING) {
          cellConstraints.growX();
        }
        // Label and input fill only two of the three columns, so without a help button the row is
        // ended explicitly.
        if (helpButton == null) {
          cellConstraints.wrap();
        }
        panel.add(createComponent(), cellConstraints);
        if (helpButton != null) {
          panel.add(helpButton);
        }
      }
    }
  }

  /**
   * Subclass hook: true makes SHORT_STRING settings show, write and read hintField instead of
   * shortTextField.
   */
  protected boolean stopTimer() {
    return false;
  }

  /**
   * Supplies the clear-action tool tip of hintField; null by default.
   */
  @Nullable
  protected String getHintText() {
    return null;
  }

  /**
   * Delayed listener handed to hintField when it is created; the default does nothing.
   */
  protected ValueChangeListener createChangeCallback() {
    return () -> {
    };
  }

  /**
   * Creates the widget for the current kind on the first call and returns it on later calls, so it
   * requires a loaded setting. COLOR and FILE build a fresh wrapper panel on each call around the
   * same inner widgets. Kinds without a case, OBJECT among them, throw IllegalStateException.
   */
  private JComponent createComponent() {
    switch (param.getGroup().getKind()) {
      case SHORT_STRING -> {
        if (shortTextField == null) {
          shortTextField = GuiFactory.createSizedField(30, 1000, this);
        }
        if (hintField == null) {
          hintField = new HintTextField(this, 30, 1000, this, createChangeCallback(), false, null, null);
        }
        // Both short-text widgets exist once this case runs; stopTimer decides which one is
        // returned.
        return stopTimer() ? hintField : shortTextField;
      }
      case CHARACTER -> {
        if (charField == null) {
          charField = GuiFactory.createSizedField(2, 2, this);
        }
        return charField;
      }
      case LONG_STRING -> {
        if (multiLineField == null) {
          multiLineField = new ExpandableTextPanel(tall ? 10 : 5, 40, true, this);
        }
        return multiLineField.getComponent();
      }
      case COLOR -> {
        if (colorChooser == null) {
          colorChooser = new ColorSwatchPanel(e -> valueChanged());
          colorButton = colorChooser.getButton();
        }
        final JPanel panel = new ScrollablePanel(new LC().wrapAfter(2).insetsAll("0"));
        panel.add(colorChooser);
        panel.add(colorButton);
        panel.setOpaque(false);
        return panel;
      }
      case INTEGER -> {
        if (integerField == null) {
          // Start value 0 within -10000..10000; setValueText and initComponents replace the bounds
          // with the setting's own.
          integerField = GuiFactory.createNumberSpinner(0, -10000, 10000, this);
        }
        return integerField.getSpinner();
      }

      case DOUBLE -> {
        if (doubleField == null) {
          // Shows two decimals; allowing invalid edits lets partially typed numbers stay in the
          // field while typing.
          final DecimalFormat format = new DecimalFormat("0.00");
          final NumberFormatter formatter = new NumberFormatter(format);
          formatter.setOverwriteMode(true);
          formatter.setAllowsInvalid(true);
          doubleField = new JFormattedTextField(formatter);
        }
        return doubleField;
      }
      case FILE -> {
        if (fileField == null) {
          fileField = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, param.getKey());
        }
        final ScrollablePanel filePanel = new ScrollablePanel(new MigLayout(new LC().insetsAll("0")));
        filePanel.add(fileField.getPathField(), new CC().growX().wrap());
        filePanel.add(fileField.getChooseButton());
        return filePanel;
      }

      case SELECTION_ENUM -> {
        if (enumField == null) {
          enumField = GuiFactory.createActionBox(this, null);
          enumField.setAutoTruncate(false);
          enumField.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        return enumField;
      }
      case BOOLEAN -> {
        if (booleanBox == null) {
          booleanBox = GuiFactory.createOptionBox("", this);
        }
        // The checkbox text is copied from the label on each call, so it follows the label set by
        // load.
        booleanBox.setText(label.getText());
        return booleanBox;
      }
      case VOTE_FILTER -> {
        if (voteFilterEditor == null) {
          voteFilterEditor = new FilterEditor(this);
        }
        return voteFilterEditor.getComponent();
      }
      case CATALOG_FILTER -> {
        if (catalogList == null) {
          catalogList = AssignmentPanels.createManualPanel();
        }
        return catalogList;
      }
      case PDF_FONT_LIST -> {
        if (fontList == null) {
          fontList = AssignmentPanels.createStringPanel(List.of(), null, AssignmentMode.MANUAL);
        }
        return fontList;
      }
      case BINARY -> {
        // Binary settings are told apart by key: DOCX and PPTX templates get their own chooser,
        // and any other key is treated as an image with a size slider.
        if (param.getKey().equals(EvalMode.DOCX_TEMPLATE.getKey())) {
          if (firstBinaryComponent == null) {
            firstBinaryEditor = new DocxTemplateChooser();
            firstBinaryComponent = firstBinaryEditor.getComponent();
          }
          return firstBinaryComponent;
        } else if (param.getKey().equals(EvalMode.PPTX_TEMPLATE.getKey())) {
          if (secondBinaryComponent == null) {
            secondBinaryEditor = new PptxTemplateChooser();
            secondBinaryComponent = secondBinaryEditor.getComponent();
          }
          return secondBinaryComponent;
        } else {
          if (binaryPanel == null) {
            imageChooser = new TextEditorPanel(null);
            binaryButton = imageChooser.getRemoveButton();
            cropper = new ImageSizeSlider(imageChooser.getPreviewComponent(), 20, 80, 5, 40);
            // After an image change the slider is refreshed and its size written back through
            // updateCrop.
            imageChooser.setChangeCallback(() -> {
              cropper.update();
              updateCrop();
            });
            binaryPanel = new ScrollablePanel(new LC().wrapAfter(3));
            binaryPanel.add(imageChooser.getPreviewComponent(), new CC().gapLeft("10").gapRight("5"));
            binaryPanel.add(binaryButton);
            final JButton logoButton = GuiFactory.createButton("Logo löschen");
            logoButton.addActionListener(e -> imageChooser.clearContent());
            binaryPanel.add(logoButton);
            cropper.buildPanel(binaryPanel, 1);
            binaryPanel.setOpaque(false);
            imageChooser.switchLanguage(languageCombo.getSelectedLanguage());
            // The slider holds ten times the stored ratio, rounded; e.g. a ratio of 4.2 gives 42.
            cropper.setCurrentValue(Math.round(imageChooser.getRatio(languageCombo.getSelectedLanguage()) * 10d));
            cropper.update();
          }
          return binaryPanel;
        }
      }
      default ->
          throw new IllegalStateException("ParamDef with type " + param.getGroup().getKind() + " not handled");
    }
  }

  @Override
  public void setEditingInProgress(final boolean editable) {
    super.setEditingInProgress(editable);
    // Only the widgets of the current kind are switched; kinds without a case are left unchanged.
    if (param != null) {
      switch (param.getGroup().getKind()) {
        case SHORT_STRING -> {
          shortTextField.setEditable(editable);
          hintField.setEditable(editable);
          shortTextField.setForeground(editable ? Color.black : greyColor);
          hintField.setForeground(editable ? Color.black : greyColor);
        }
        case CHARACTER -> charField.setEnabled(editable);
        case LONG_STRING -> multiLineField.setEditable(editable);
        case COLOR -> colorButton.setEnabled(editable);
        case INTEGER -> integerField.getSpinner().setEnabled(editable);
        case DOUBLE -> doubleField.setEditable(editable);
        case FILE -> fileField.getChooseButton().setEnabled(editable);
        case SELECTION_ENUM -> enumField.setEnabled(editable);
        case BOOLEAN -> booleanBox.setEnabled(editable);
        case VOTE_FILTER -> voteFilterEditor.setButtonEnabled(editable);
        case CATALOG_FILTER -> catalogList.setEnabled(editable);
        case PDF_FONT_LIST -> fontList.setEnabled(editable);
        case BINARY -> {
          if (param.getKey().equals(EvalMode.DOCX_TEMPLATE.getKey())) {
            firstBinaryEditor.setButtonEnabled(editable);
          } else if (param.getKey().equals(EvalMode.PPTX_TEMPLATE.getKey())) {
            secondBinaryEditor.setButtonEnabled(editable);
          } else {
            binaryButton.setEnabled(editable);
          }
        }
      }
    }
  }

  /**
   * Eventlistener erzeugen
   */
  @Override
  public void init() {
    // The combo receives this listener when created here, and load passes it again with each
    // language list.
    if (supportsLanguages()) {
      changeListener = () -> {
      };
    }
    // A combo passed to the constructor is reused; otherwise an empty one is created, whose
    // languages are set by load.
    if (languageCombo == null) {
      languageCombo = new LanguageComboBox(new LinkedList<Language>(), changeListener);
    }
    // Each selection change of the combo goes through LanguageSwitchListener, which reads and
    // writes valuesByLanguage.
    languageCombo.addItemListener(new LanguageSwitchListener(this, languageCombo));
    label = GuiFactory.createLabel2("");
  }

  /**
   * Caches the text; the widget is updated only when that language is currently selected,
   * otherwise the text appears on switching to it.
   */
  public void setValue(final Language language, final String text) {
    valuesByLanguage.put(language, text);
    if (languageCombo != null && languageCombo.getSelectedLanguage().equals(language)) {
      setValueText(text, language);
    }
  }

  @Override
  public String getErrorMessage() {
    // Only settings passing requiresHtmlCheck are validated; null means the value is accepted, and
    // only the first issue is reported.
    if (requiresHtmlCheck()) {
      final ValidationIssue issue = new HtmlValidator().validateFirst(getValueText());
      if (issue == null) {
        return null;
      }
      logger.log(Level.SEVERE, "while edit dbparam " + param.getKey());
      return param.getName() + ": ungültiges HTML\n\n" + issue.getMessage() + "\n\nDie Änderung wird nicht gespeichert.";
    }
    return null;
  }

  /**
   * HTML checking is tied to the setting's read-only flag; the same test adds the formatting hint
   * to the help text in load.
   */
  private boolean requiresHtmlCheck() {
    return param != null && param.isReadOnly();
  }

  @Nullable
  private Language getSelectedLanguage() {
    return languageCombo == null ? null : languageCombo.getSelectedLanguage();
  }

  /**
   * Merges the current widget text into the cache under the selected language and returns a
   * read-only view of the cache. A null widget text (e.g. BINARY) gives an empty map; no selected
   * language gives null, which saveValues skips.
   */
  public Map<Language, String> getAllValues() {
    if (getValueText() == null) {
      return Map.of();
    }
    final Language language = getSelectedLanguage();
    if (language != null) {
      valuesByLanguage.put(language, getValueText());
      return Collections.unmodifiableMap(valuesByLanguage);
    }

    return null;
  }

  /**
   * Flips the checkbox only for BOOLEAN settings whose box is enabled; other kinds are ignored.
   */
  public void toggleBoolean() {
    if (param.getGroup().getKind() == ParamKind.BOOLEAN && booleanBox.isEnabled()) {
      booleanBox.setSelected(!booleanBox.isSelected());
    }
  }

  public void setToolTip(final String toolTip) {
    switch (param.getGroup().getKind()) {
      case SHORT_STRING -> shortTextField.setToolTipText(toolTip);
      case CHARACTER -> charField.setToolTipText(toolTip);
      case LONG_STRING -> multiLineField.setToolTip(toolTip);
      case COLOR -> colorChooser.setToolTipText(toolTip);
      case INTEGER -> integerField.setToolTipText(toolTip);
      case DOUBLE -> doubleField.setToolTipText(toolTip);
      case FILE -> {
        fileField.getPathField().setToolTipText(toolTip);
        fileField.getChooseButton().setToolTipText(toolTip);
      }
      case SELECTION_ENUM -> enumField.setToolTipText(toolTip);
      case BOOLEAN -> booleanBox.setToolTipText(toolTip);
      case PDF_FONT_LIST -> fontList.setToolTipText(toolTip);
      // Binary and object settings take no tool tip; kinds without a case, such as VOTE_FILTER and
      // CATALOG_FILTER, throw.
      case BINARY, OBJECT -> {
      }
      default ->
          throw new IllegalStateException();
    }
  }

  /**
   * Reads the widget back as the stored string form of the value; it needs a loaded setting and a
   * widget already created for its kind.
   */
  String getValueText() {
    switch (param.getGroup().getKind()) {
      case SHORT_STRING -> {
        if (stopTimer()) {
          return hintField.getText();
        }
        return shortTextField.getText();
      }
      case CHARACTER ->
          {
        return charField.getText();
      }
      case LONG_STRING ->
          {
        return multiLineField.getText();
      }
      case COLOR ->
          {
        return Stuff.colorToString(colorChooser.getColor());
      }
      case INTEGER ->
          {
        return integerField.commit().toString();
      }
      case DOUBLE ->
          {
        return doubleField.getText();
      }
      case FILE ->
          {
        return fileField.getSelectedPath();
      }
      case SELECTION_ENUM -> {
        final Object selectedItem = enumField.getSelectedItem();
        if (selectedItem == null) {
          return null;
        }
        if (selectedItem instanceof Option) {
          return ((Option) selectedItem).getValue();
        }
        return selectedItem.toString();
      }
      case BOOLEAN ->
          {
        // Booleans are stored as the words "ja" and "nein", which setValueText compares against.
        return booleanBox.isSelected() ? "ja" : "nein";
      }
      case VOTE_FILTER ->
          {
        return voteFilterEditor.getFilterString();
      }
      case CATALOG_FILTER ->
          {
        // Catalog names become a JSON string array, e.g. A and B give ["A","B"]; with nothing
        // selected the prefix and suffix alone give [""].
        return StreamEx.of(catalogList.getSelectedItems()).map(FragenkatalogQuestionCatalog::getCatalogName).
            joining("\",\"", "[\"", "\"]");
      }
      case PDF_FONT_LIST ->
          {
        // Font names are comma-joined, e.g. A,B, matching the split in setValueText.
        return StringUtils.join(fontList.getSelectedItems(), ',');
      }
      case BINARY ->
          {
        return null;
      }
      default ->
          throw new IllegalStateException(
          "ParamDef with type " + param.getGroup().getKind() + " not handled");
    }
  }

  /**
   * Normalises a separator: tab and newline, raw or escaped, become their two-character escape;
   * empty becomes ";"; anything longer keeps only its first character, e.g. "ab" gives "a".
   */
  private String toSeparator(final String s) {
    if ("\t".equals(s) || "\\t".equals(s)) {
      return "\\t";
    }
    if ("\n".equals(s) || "\\n".equals(s)) {
      return "\\n";
    }
    if (s.isEmpty()) {
      return ";";
    }
    return s.substring(0, 1);
  }

  /**
   * Subclass supplies the starting text per language; loadValues lets these entries win over those
   * read from the setting.
   */
  protected abstract Map<Language, String> buildValues(TextStore owner);

  /**
   * Ausstehende Änderungen der Editoren weiterleiten
   */
  private void disposeEditors() {
    // Called first in load, so pending edits reach their listeners while the previous setting is
    // still in param.
    if (shortTextField != null) {
      shortTextField.notifyIfChanged();
    }
    if (hintField != null) {
      hintField.notifyIfChanged();
    }
    if (charField != null) {
      charField.notifyIfChanged();
    }
    if (multiLineField != null) {
      multiLineField.commitText();
    }
    if (integerField != null) {
      integerField.commitChange();
    }
  }

  /**
   * Hands on the pending changes of the editors, as before another parameter is loaded.
   */
  public void release() {
    disposeEditors();
  }

  @Override
  public void applyValue(final Setting2 newParam) {
    load(newParam, owner, null);
  }

  /**
   * Params aktualisieren
   */
  public void refresh(final TextStore owner) {
    load(param, owner, null);
  }

  /**
   * Params laden und Editorfelder aktualisieren
   */
  public void load(final Setting2 param, final TextStore owner, Evaluation eval) {
    setEnabledFlag(false);
    disposeEditors();
    this.param = param;
    this.owner = owner;
    label.setText(Stuff.wrapText(this.param.getShortName(), 60, 0, true, false, "right"));
    // Without a given evaluation, the owner's is used, or the application database when the owner
    // is null.
    if (eval == null) {
      eval = owner == null ? Application.getDatabase() : owner.getEvaluation();
    }
    Language langSel = languageCombo.getSelectedLanguage();
    // Language list: the evaluation's languages, then the setting's own languages for the owner,
    // then the default language, each added once in that order.
    if (multiLanguage) {
      List<Language> languages = new ArrayList<Language>(eval.getLanguages());
      if (owner != null) {
        for (final Language language : this.param.getLanguages(owner.getEvaluation())) {
          if (!languages.contains(language)) {
            languages.add(language);
          }
        }
      }
      if (!languages.contains(Language.getDefaultLanguage())) {
        languages.add(Language.getDefaultLanguage());
      }
      languageCombo.setLanguages(languages, changeListener);
      // Internationalized settings keep the current language if it is still offered, else take the
      // first; others always show the default language.
      if (this.param.isInternationalized()) {
        if (languages.contains(langSel)) {
          langSel = langSel;
        } else {
          languageCombo.setSelectedIndex(0);
          langSel = (Language) languageCombo.getSelectedItem();
        }
      } else {
        langSel = Language.getDefaultLanguage();
      }
      languageCombo.setFireActionEvents(false);
      languageCombo.setSelectedItem(langSel);
      languageCombo.setFireActionEvents(true);
    }
    // Returning here skips the value display, the rebuild and the final setEnabledFlag(true).
    if (langSel == null) {
      logger.log(Level.SEVERE, "No language selected");
      return;
    }
    // Refills the cache for the new setting before the selected language is looked up.
    loadValues(owner);
    String val = valuesByLanguage.get(langSel);
    if (val == null) {
      // Falls back to reading the evaluation, per language only for an internationalized
      // setting; this requires a non-null owner.
      val = this.param.isInternationalized() ? this.param.readValue(owner.getEvaluation(), langSel)
          : this.param.readValue(owner.getEvaluation());
    }
    setValueText(val, langSel);
    // Binary widgets take their content from the setting and owner, not from the text value, which
    // setValueText ignores for BINARY.
    if (this.param.getGroup().getKind() == ParamKind.BINARY) {
      if (this.param.getKey().equals(EvalMode.DOCX_TEMPLATE.getKey())) {
        firstBinaryEditor.init((ImageParameter) this.param, owner);
      } else if (this.param.getKey().equals(EvalMode.PPTX_TEMPLATE.getKey())) {
        secondBinaryEditor.init((ImageParameter) this.param, owner);
      } else {
        final LocalizedFile localFile = new LocalizedFile((ImageParameter) this.param, owner);
        imageChooser.setContent(localFile);
        imageChooser.switchLanguage(langSel);
        cropper.setCurrentValue(Math.round(imageChooser.getRatio(languageCombo.getSelectedLanguage()) * 10d));
        cropper.update();
      }
    }
    String help = null;
    // OBJECT settings get no help button; others get the usage text, with the formatting hint
    // appended when HTML is checked.
    if (this.param.getGroup().getKind() != ParamKind.OBJECT) {
      help = this.param.getUsageText();
      if (requiresHtmlCheck()) {
        help = appendFormattingHint(help);
      }
    }
    if (help != null) {
      // A new help button is made on every load and placed by the rebuild that follows; a null
      // button is simply not added.
      helpButton = GuiFactory.createHelpButton(Messages.getString("generic.help"), help);
    } else {
      helpButton = null;
    }
    rebuild();
    setEnabledFlag(true);
  }

  /**
   * Inserts the hint before a closing </html> matched case-insensitively, e.g. "<html>Text</html>"
   * becomes "<html>Text<strong>Hinweis…</html>"; help without that tag gets the hint appended, and
   * null help yields the hint alone.
   */
  private String appendFormattingHint(String help) {
    if (help == null) {
      help = "";
    }
    final StringBuilder builder = new StringBuilder();
    String tag = "";
    if (help.toLowerCase().endsWith("</html>")) {
      tag = "</html>";
    }
    builder.append(help, 0, help.length() - tag.length());
    builder.append(
        "<strong>Hinweis zur Formatierung</strong><p>HTML ist als Eingabe erlaubt und wird geprüft.<br>Das führt " +
            "zu Besonderheiten bei den Zeichen \"&lt;\", \"&gt;\" sowie \"&amp;\".<br>" +
            "Verwenden Sie zur Darstellung dieser Zeichen die zugehörigen HTML-Entitäten.");
    builder.append(tag);
    return builder.toString();
  }

  public void updateCrop() {
    if (imageChooser == null) {
      return;
    }
    final Language actual = Language.getDefaultLanguage();
    // Stores "current,derived" for the selected language, each rounded to one decimal, e.g. 42 and
    // 3.14159 give "42.0,3.1"; afterwards the chooser is switched to the default language.
    imageChooser.
        setText(languageCombo.getSelectedLanguage(),
            Math.round(cropper.getCurrentValue() * 10d) / 10f + "," + Math.round(
                cropper.getDerivedValue() * 10d) / 10f);
    imageChooser.changeLanguage(actual);

  }

  /**
   * Stores the edited binary value. DOCX and PPTX templates are stored as soon as they are chosen;
   * an image is written back with the size set on the slider.
   */
  public void editBinary() {
    if (imageChooser == null || param.getKey().equals(EvalMode.DOCX_TEMPLATE.getKey())
        || param.getKey().equals(EvalMode.PPTX_TEMPLATE.getKey())) {
      return;
    }
    updateCrop();
    final LocalizedResourceStore store = imageChooser.loadStore();
    if (store != null) {
      store.isClosed();
    }
  }

  /**
   * Load values from all languages for internationalized parameters.
   */
  protected void loadValues(final TextStore owner) {
    // Entries from buildValues take precedence; for internationalized settings each combo language
    // still missing or mapped to null is filled from the setting's stored values, which may
    // themselves be null.
    valuesByLanguage.clear();
    valuesByLanguage.putAll(buildValues(owner));
    if (param.isInternationalized()) {
      final List<Language> languages = new ArrayList<Language>(languageCombo.getLanguages());
      final Map<Language, String> stringValues = param.getStringValues3(owner);
      for (final Language language : languages) {
        if (valuesByLanguage.get(language) == null) {
          valuesByLanguage.put(language, stringValues.get(language));
        }
      }
    }
  }

  /**
   * Wert des Parameters entsprechend des Typs als String in das richtige Eingabefeld schreiben
   */
  protected void setValueText(final String value, final Language language) {
    // Ensures the widget for the current kind exists before it is written.
    createComponent();
    switch (param.getGroup().getKind()) {
      case SHORT_STRING -> {
        // hintField is written only when it is in use, shortTextField always.
        if (stopTimer()) {
          hintField.setText(value);
        }
        shortTextField.setText(value);
      }
      case CHARACTER -> charField.setText(toSeparator(value));
      case LONG_STRING -> multiLineField.setText(value);
      case COLOR ->
          {
        colorChooser.setColor(Stuff.parseColor(value));
        colorChooser.repaint();
      }
      case INTEGER ->
          {

        // Unparsable text, including null, shows 0 before the setting's bounds are applied.
        try {
          integerField.setValue(Integer.valueOf(value));
        } catch (NumberFormatException e) {
          integerField.setValue(0);
        }
        final Integer minValue = ((IntSetting) param).getMinValue();
        final Integer maxValue = ((IntSetting) param).getMaxValue();
        integerField.setMaximum(maxValue);
        integerField.setMinimum(minValue);
      }
      case DOUBLE -> doubleField.setText(value);
      case FILE -> fileField.setFileName(value);
      case SELECTION_ENUM -> {
        // Option values come from the setting's group, wrapped with labels when present; the last
        // value collating equal to the text is selected, else the first. E.g. values a, b and text
        // "b" select index 1.
        int selectedIndex = 0;
        final BooleanParamType selectionType = (BooleanParamType) param.getGroup();

        final String[] values = selectionType.getValues();
        final String[] labels = selectionType.getLabels();
        final List<Object> options = new ArrayList<>(values.length);
        for (int i = 0; i < values.length; i++) {
          final String option = values[i];
          if (labels == null) {
            options.add(option);
          } else {
            options.add(new Option(option, labels[i]));
          }
          if (Messages.equalsCollated(option, value)) {
            selectedIndex = i;
          }
        }
        enumField.replaceItems(options, true);
        enumField.setSelectedIndex(selectedIndex);
      }
      case BOOLEAN ->
          booleanBox.setSelected(value.equals("ja"));
      case VOTE_FILTER ->
          voteFilterEditor.loadFilter(value);
      case CATALOG_FILTER -> {
        // The text must be a JSON array of catalog names; every catalog of the owner's evaluation
        // is listed, selected when named or when the text is ["*"].
        final List<String> filters = JsonArrayUtils.toStringList(new JSONArray(value));
        catalogList.setAvailableItems(new LinkedList<>());
        catalogList.setSelectedItems(new LinkedList<>());
        for (final FragenkatalogQuestionCatalog q : owner.getEvaluation().getCatalogs()) {
          catalogList.selectItem(q, "[\"*\"]".equals(value) || filters.contains(q.getCatalogName()));
        }
      }
      case PDF_FONT_LIST -> {
        // Offers only fonts named by the entries from findDone; e.g. known fonts A, B, C and text
        // "B,X" select B, leave A and C available and drop X.
        final List<String> fontNames = StreamEx.of(DocumentEntry.findDone(Area2.getRoot())).map(FontFinder::getFontName).
            nonNull().distinct().toList();
        final List<String> selectedFontNames = StreamEx.of(value.split(",")).filter(fontNames::contains).toList();
        final List<String> availableFontNames = StreamEx.of(fontNames).remove(selectedFontNames::contains).toList();
        fontList.setAvailableItems(new LinkedList<>(availableFontNames));
        fontList.setSelectedItems(new LinkedList<>(selectedFontNames));
      }
      case BINARY -> {
      }
      default ->
          throw new IllegalStateException(
          "ParamDef with type " + param.getGroup().getKind() + " not handled");
    }
  }

  @Override
  public JComponent getFocusComponent() {
    return createComponent();
  }

  public void saveValues(final TextStore owner) {
    // Writes every cached language at once; nothing is written when no language is selected.
    final Map<Language, String> allValues = getAllValues();
    if (allValues != null) {
      param.setStringValues(owner, 0, allValues);
    }
  }

  /**
   * Subclass hook; when false, init leaves changeListener null.
   */
  protected boolean supportsLanguages() {
    return true;
  }

}
