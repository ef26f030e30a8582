/*
 * Edits a question catalog held in a Survey as a MigLayout form. createFields builds the widgets
 * and addFields places them, so createFields has to run first. loadCatalog copies a catalog into
 * the widgets, and storeCatalog or buildCatalog copy the widgets back into a Survey. loadCatalog
 * and resetFields wrap their updates in disableChanges and enableChanges. Subclasses choose which
 * rows appear through the protected hooks showsNameField, hasFillButton, showsAbout, showsHint and
 * createHelpButton. getFormatHint returns the first validation message, or null.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

public class CatalogEditPanel extends AbstractBlockEditor {

    private static final Logger log = Logger.getLogger( CatalogEditPanel.class.getName() );

    protected GenericTextField nameField;
    protected ActionButton fillButton;
    private GenericTextField titleField;
    private TextArea aboutArea;
    /**
     * Created only when SwingHelpers.getSuppressDialogs() is true and null otherwise, which is why
     * addFields and loadCatalog test the same condition or check for null before using it.
     */
    private JLabel dbIdLabel;
    private JScrollPane aboutScroll;

    /**
     * Holds the TargetGroup descriptions as strings rather than the enum values, so loadCatalog,
     * buildCatalog and storeCatalog translate between description and TargetGroup.
     */
    private AutoSizeComboBox levelBox;
    private GenericTextField suffixField;
    private GenericTextField suffixNoVarsField;

    /**
     * Shows the catalog's hint text. loadCatalog hides it when the catalog has no hint.
     */
    private JLabel errorLabel;


    public CatalogEditPanel(boolean escEnabled, boolean fullWidth, boolean creating, boolean list) {
        super(escEnabled, fullWidth, creating, list);
    }


    /**
     * When a subclass returns false, no name row is laid out, getFormatHint skips name validation
     * and getComponent gives focus to the title field instead.
     */
    protected boolean showsNameField() {
        return true;
    }


    @Override
    protected void addFields(MigPanel container) {
        super.addFields(container);

        // The DB id row uses the same condition that created dbIdLabel in createFields, so the
        // label is never null here.
        if (SwingHelpers.getSuppressDialogs()) {
            GuiFactory.addRow(container, "TopBlock-DB-ID");
            container.add(dbIdLabel);
        }

        if (showsNameField()) {
            GuiFactory.addRow(container, Messages.getString("catalogeditor.name"));
            // Kept in a variable so the split count can be set once the optional buttons are
            // known; with both the fill button and a help button, nSplit becomes 3 and the name
            // field shares its cell with both buttons.
            CC cc = new CC().growX();
            container.add(nameField, cc);
            int nSplit = 1;
            if (hasFillButton()) {
                nSplit++;
                container.add(fillButton, new CC().tag("right"));
            }
            // A subclass returning null omits the help button and does not take a split slot for
            // it.
            JButton helpButton = createHelpButton();
            if (helpButton != null) {
                nSplit++;
                container.add(helpButton, new CC().tag("right"));
            }
            if (nSplit > 1) {
                cc.setSplit(nSplit);
            }
        }

        GuiFactory.addRow(container, Messages.getString("catalogeditor.catalogtitle"));
        // split(2) puts the title field and the formatting help button into the same cell.
        container.add(titleField,(new CC().growX()).split(2));
        container.add(createTextButton());

        if (showsAbout()) {
            // Top alignment keeps the label beside the first line of the multi-line about area
            // rather than its middle.
            container.add(GuiFactory.createLabel2(Messages.getString("catalogeditor.about")), new CC().alignY("top"));
            container.add(aboutScroll, GROW_PUSH);
        }

        // The evaluation-level row appears only in Unizensus mode and only when editing an
        // existing catalog, never while creating one.
        if (Initializer.isUnizensusMode() && !creating) {
            GuiFactory.addRow(container, "Auswertungsebene");
            container.add(levelBox,(new CC().growX()).split(2));
            container.add(createLevelHelpButton());
        }

        // getFormatHint uses this same condition for its suffix check, so the suffix is validated
        // only when these fields are shown; sizeGroupX("itertxt") gives both suffix fields the
        // same width.
        if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN) && !creating) {
            GuiFactory.addRow(container, "Fragensuffix bei wiederholenden Lehrendenblöcken");
            container.add(suffixField, (new CC()).growX().split(2).sizeGroupX("itertxt"));
            container.add(createSuffixHelpButton(), new CC());
            container.add(GuiFactory.createLabel3("ohne Variablen"), (new CC()).alignX("right"));
            container.add(suffixNoVarsField, (new CC()).sizeGroupX("itertxt"));
        }

        // With the default showsHint() of false, the hint label is appended as the last row of the
        // form.
        if (!showsHint()) {
            addHintLabel((JPanel) container);
        }

    }


    protected boolean showsAbout() {
        return true;
    }


    protected JButton createHelpButton() {
        return GuiFactory.createButton(Messages.getString("catalogeditor.name"), Messages.getString("catalogeditor.he.name"));
    }


    private Component createTextButton() {
        return GuiFactory.createButton(formattingHelp,
            GuiFactory.buildHelpText(null, PdfDocumentUtils.paragraphAndTextFormatting, null));
    }


    protected boolean hasFillButton() {
        return false;
    }


    /**
     * Builds the help HTML from fixed text followed by a bulleted list of the person variables
     * from SettingSupport.personKeysOnly(), the same keys that getFormatHint requires in the
     * suffix.
     */
    public static JButton createSuffixHelpButton() {
        String text1 = "Wenn Sie wiederholende Lehrendenblöcke nutzen, muss der Name der Lehrperson in der Nähe der Fragen erscheinen, damit klar ist, wozu sie gehören.<br/>"
                + "Das kann entweder in der Überschrift des Blocks passieren, oder angehängt an den Fragetext. "
                + "Wenn Sie sich für das Anhängen an den Fragetext entscheiden, dann wird hier festgelegt, welcher Text angehängt wird.<br/>"
                + "Der normale Text wird immer dann benutzt, wenn der Block mehrfach kommt, z.B. auf Fragebögen zu Veranstaltungen mit mehreren Lehrenden. "+
                "Der Text ohne Variablen wird genutzt, wenn die Fragen nur einmal erscheinen, z.B. bei Gesamtauswertungen oder bei Veranstaltungen, die nur eine Lehrperson zugeordnet haben.<br/>";
        String text2 = "<h3>Ersetzungen</h3>Folgende Variablen werden im Fragensuffix durch den jeweils aktuellen Wert ersetzt:";

        String h2 = text1 + text2 + "<ul>" + SettingSupport.buildHtml(SettingSupport.personKeysOnly()) + "</ul>";
        return GuiFactory.createButton("Fragensuffix bei wiederholenden Blöcken", "<html><h2>Fragensuffix</h2>" + h2 + "</html>");
    }


    /**
     * Describes the two levels by their TargetGroup descriptions, matching the two entries offered
     * in levelBox.
     */
    private static JButton createLevelHelpButton() {

        String p1 = "Hier können Sie festlegen, auf welcher Ebene die Fragen dieses Katalogs angesiedelt sind.<p>" +
                "<b>" + TargetGroup.DOZENT.getDescription() + ": </b> ist der Normalfall. Diese Fragen erscheinen in den Auswertungen für die Lehrenden und in den Gesamtauswertungen.<p>";

        String p2 = p1 + "<b>" + TargetGroup.BETREUER.getDescription() + ": </b> bedeutet, dass die Fragen dieses Katalogs nicht für Lehrende relevant sind. " +
                "Diese Fragen werden in den Lehrendendetails und -profilen nicht gezeigt. <br/>" +
                "Um sie zu sehen, müssen Sie Veranstaltungsdetails oder Gesamtdetails erzeugen und den Katalog dabei explizit auswählen.";

        return GuiFactory.createButton("Auswertungsebene", "<html><h2>Auswertungsebenen</h2>" + p2
                + "</html>");
    }


    protected boolean showsHint() {
        return false;
    }


    /**
     * Added only when the form is not full width; hideMode(3) removes the label's space while
     * loadCatalog keeps it hidden for a catalog without a hint.
     */
    protected void addHintLabel(JPanel container) {
        if (!isFullWidth()) {
            container.add(errorLabel, (new CC()).spanX(2).alignY("center").alignX("center").gapX("unrel", "unrel").gapY("unrel", "").width("350:400").growX().hideMode(3)
            );
        }
    }


    @Override
    public void createFields() {
        super.createFields();
        nameField = createNameField();
        fillButton = new ActionButton(Messages.getString("catalogeditor.bt.fill.name"));
        // The fill text is set programmatically, and the listener is then called directly when one
        // is set.
        fillButton.addActionListener((ae) -> {
            nameField.setText(BarcodeUtil.generateFillText());
            if (listener != null) {
                listener.valueChanged();
            }
        });
        titleField = GuiFactory.createSizedField(20, 200, listener);
        titleField.setToolTipText(Messages.getString("catalogeditor.tt.catalogtitle"));
        aboutArea = GuiFactory.createTextArea(3, 20, 4000, listener);
        aboutScroll = GuiFactory.createScrollPane(aboutArea);

        if (SwingHelpers.getSuppressDialogs()) {
            dbIdLabel = GuiFactory.createLabel3("");
        }
        // DOZENT is the initial selection, and the two entries added below are the only choices.
        levelBox = GuiFactory.createActionBox(listener, TargetGroup.DOZENT.getDescription());
        levelBox.addItem(TargetGroup.DOZENT.getDescription());
        levelBox.addItem(TargetGroup.BETREUER.getDescription());

        suffixField = GuiFactory.createSizedField(20, 60, listener);
        suffixNoVarsField = GuiFactory.createSizedField(20, 60, listener);

        errorLabel = GuiFactory.createLabel3("");
    }


    @NotNull
    protected GenericTextField createNameField() {
        return GuiFactory.createSizedField(20, 60, listener);
    }


    /**
     * Also reached through setItem. The title and suffixes are read in the catalog's main
     * language.
     */
    public void loadCatalog(Survey surveyCatalog) {
        super.setItem(surveyCatalog);
        disableChanges();

        nameField.setText(surveyCatalog.getName());
        Language language = surveyCatalog.getMainLanguage();
        String val1 = surveyCatalog.getTitle(language);
        titleField.setText(val1);
        aboutArea.setText(surveyCatalog.getAbout());
        if (dbIdLabel != null) {
            dbIdLabel.setText(String.valueOf(surveyCatalog.getDbId()));
        }

        // Any target group other than DOZENT is shown as the BETREUER entry.
        String val = surveyCatalog.getTargetGroup() == TargetGroup.DOZENT ? TargetGroup.DOZENT.getDescription() : TargetGroup.BETREUER.getDescription();
        levelBox.setSelectedItem(val);

        // A non-null hint is wrapped as centred HTML; a null hint clears the text and hides the
        // label.
        String hint = surveyCatalog.getHint();
        if (hint != null) {
            errorLabel.setText(HtmlTags.wrapHtml(HtmlTags.centerDiv(hint)));
        } else {
            errorLabel.setText(null);
        }
        errorLabel.setVisible(hint != null);

        // The level cannot be changed for a locked catalog; setReadOnly applies the same lock
        // test.
        levelBox.setEnabled(!surveyCatalog.isLocked());

        suffixField.setText(surveyCatalog.getSuffix(language));
        suffixNoVarsField.setText(surveyCatalog.getSuffixNoVars(language));

        enableChanges();
    }


    @Override
    public String getFormatHint() {
        if (showsNameField() && nameField.isEnabled() && nameField.isEditable()) {
            String hint =validateName(nameField.getText());
            if (hint != null) {
                return hint;
            }
        }

        if (Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN) && !creating) {
            if (!SettingSupport.containsAny(suffixField.getText(), SettingSupport.personKeysOnly())) {
                return "Das Fragensuffix muss eine Ersetzungsvariable für die Person enthalten.";
            }
        }

        return null;
    }


    /**
     * The default rule only requires a non-empty name, with the name caption used as the field
     * label; subclasses may override this.
     */
    protected String validateName(String name) {
        return checkNotEmpty(name, Messages.getString("catalogeditor.name"));
    }


    @Override
    public JComponent getComponent() {
        // Focus goes to the name field, or to the title field when the name row is hidden.
        return showsNameField() ? nameField : titleField;
    }


    @Override
    protected ImageIcon getIcon() {
        return QuestionType2.QUESTION_CATALOG.getIcon();
    }


    @Override
    public String getTypeName() {
        return QuestionType2.QUESTION_CATALOG.getLabel();
    }


    /**
     * Backs getDefaultItem. The title is stored under Language.getDefaultLanguage(), whereas
     * storeCatalog writes the catalog's main language.
     */
    public Survey buildCatalog() {
        Survey survey = Survey.create(false);
        survey.setName(nameField.getText());
        survey.setTitle(Language.getDefaultLanguage(), titleField.getText());
        survey.setAbout(aboutArea.getText());

        if (levelBox.getSelectedItem() == TargetGroup.BETREUER.getDescription()) {
            survey.setTargetGroup(TargetGroup.BETREUER);
        } else {
            survey.setTargetGroup(TargetGroup.DOZENT);
        }

        return survey;
    }


    @Override
    public void resetFields() {
        disableChanges();
        nameField.setText(null);

        titleField.setText(null);
        aboutArea.setText(null);
        errorLabel.setText(null);
        levelBox.setSelectedItem(TargetGroup.DOZENT.getDescription());
        suffixField.setText(null);
        suffixNoVarsField.setText(null);

        enableChanges();
    }


    /**
     * Writes the form into an existing catalog. If the new name is not equal to the old one under
     * Messages.equalsCollated, CatalogPerspective.saveAll() runs while the catalog still has its
     * old name, and only then is the new name set. The title and both suffixes go to the catalog's
     * main language, and bindValue runs last with the catalog's placement.
     */
    public void storeCatalog(Survey catalog) {

        String oldName = catalog.getName();
        String newName = nameField.getText();

        if (!Messages.equalsCollated(newName, oldName)) {
            CatalogPerspective.saveAll();
        }

        catalog.setName(newName);
        Language defaultLanguage = catalog.getMainLanguage();

        catalog.setTitle(defaultLanguage, titleField.getText());

        catalog.setAbout(aboutArea.getText());
        // Mirrors loadCatalog: any selection other than the DOZENT entry is stored as BETREUER.
        catalog.setTargetGroup(levelBox.getSelectedItem() == TargetGroup.DOZENT.getDescription() ? TargetGroup.DOZENT : TargetGroup.BETREUER);

        catalog.setSuffix(catalog.getMainLanguage(), suffixField.getText());
        catalog.setSuffixNoVars(catalog.getMainLanguage(), suffixNoVarsField.getText());

        bindValue(catalog, catalog.getPlacement());
    }


    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        nameField.setEditable(readOnly);
        fillButton.setEnabled(readOnly);
        titleField.setEditable(readOnly);
        aboutArea.setEditable(readOnly);
        levelBox.setEnabled(readOnly || item != null && !((Survey) item).isLocked());
        suffixField.setEditable(readOnly);
        suffixNoVarsField.setEditable(readOnly);
    }


    @Override
    public void refresh() {
        nameField.notifyIfChanged();
        aboutArea.commitText();
        titleField.notifyIfChanged();
        suffixField.notifyIfChanged();
        suffixNoVarsField.notifyIfChanged();
    }


    /**
     * Despite its name, this writes the form into the given item through storeCatalog.
     */
    @Override
    public void showItem(Item editorItem) {
        storeCatalog((Survey) editorItem);
    }


    @Override
    public void setItem(Item editorItem) {
        loadCatalog((Survey) editorItem);
    }


    @Override
    public Item getDefaultItem() {
        return buildCatalog();
    }
}
