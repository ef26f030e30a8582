/*
 * Swing dialog for browsing, editing and trying out scoring rules. Each rule is an expression
 * evaluated with OGNL. Schemes are split into three sorted lists: those in use, custom ones and
 * built-in ones. Selecting an entry loads its name, type, expression and description into the
 * form. A test area lets the user pick a question of the same type, tick answers and set points,
 * then shows the expression with the counts filled in and the points it yields. Unsaved edits are
 * tracked in dirty. Scheme deletions are held in pendingFlags and pendingRefresh until the OK path
 * deletes them or cancel restores them. While ready is false, reloadSchemes and
 * refreshQuestionFields return at once and checkInput passes, so a half-built form is never acted
 * on.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.MatteBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import ognl.OgnlException;

public class ScoringSchemeDialog extends ZensusDialog
{

  /**
   * Logs failures that come up while the current rule is evaluated for the test area.
   */
  private static final Logger LOGGER = Logger.getLogger(ScoringSchemeDialog.class.getName());

  private TextField2 nameField;
  private JRadioButton singleChoiceRadio;
  private JRadioButton multiChoiceRadio;

  private TextArea expressionArea;
  private TextArea descriptionArea;

  private MigPanel testAreaPanel;
  private JLabel effectLabel;
  private TextArea effectArea;
  private IconButton changeButton;
  private IconButton resetButton;
  private IconButton saveButton;
  private IconButton deleteButton;

  private QuestionComboBox<String> questionBox;
  /**
   * Kept parallel to the entries of questionBox: the item at index i of the box is built from
   * questions.get(i), so the selected index of the box is used directly as an index into this
   * list.
   */
  private List<Frage> questions;
  private JLabel pointsLabel;

  /**
   * One item per answer of the selected test question, rebuilt by refreshQuestionFields; the
   * selected items are the answers counted when the rule is evaluated.
   */
  private List<QuestionTextItem> answerBoxes;
  private SpinnerField pointsField;
  private MigPanel answerPanel;
  SortedListModel<ScoringScheme> usedModel;
  SortedListModel<ScoringScheme> customModel;
  private SortedListModel<ScoringScheme> builtinModel;
  ItemSelector2<ScoringScheme, SortedListModel<ScoringScheme>> usedSelector;
  ItemSelector2<ScoringScheme, SortedListModel<ScoringScheme>> customSelector;
  ItemSelector2<ScoringScheme, SortedListModel<ScoringScheme>> builtinSelector;
  /**
   * Schemes marked for deletion. On cancel, a true value puts the scheme back into the used list,
   * and a false value puts it back into the built-in or custom list according to isStandard. On
   * OK, every key is deleted.
   */
  HashMap<ScoringScheme, Boolean> pendingFlags = new HashMap<>();
  /**
   * Schemes deleted by flushPendingChanges, which first takes them out of the custom list; the OK
   * path only clears this list.
   */
  List<ScoringScheme> pendingRefresh = new ArrayList<>(1);
  ScoringScheme currentScheme;
  /**
   * True while the form holds edits not yet written to the current scheme. It is set only for
   * non-standard schemes, and it unlocks the form fields in updateButtonStates.
   */
  boolean dirty = false;
  /**
   * Set during flushPendingChanges so that refreshQuestionFields reloads the form from the
   * selected scheme even when dirty is true.
   */
  boolean refreshing = false;

  /**
   * Cleared while the content is built and while the question list is refilled.
   */
  boolean ready = true;

  /**
   * Set by CopyScoringAction while it puts a copy into the custom list, so the close veto lets the
   * selection change through.
   */
  boolean saving = false;

  /**
   * True while the current scheme is a new one that was never committed; deleting it then removes
   * it at once instead of marking it in pendingFlags.
   */
  boolean creatingNew = false;

  public ScoringSchemeDialog()
  {
    super();
    build();
  }

  @Override
  public String createTitle()
  {
    return Messages.getString("klausoptionsdialog.ti.scorings");
  }

  @Override
  public boolean isScrollable()
  {
    return false;
  }

  @Override
  public JComponent createButtonPanel()
  {
    MigPanel pnlButton = new MigPanel(new LC().alignX("center").pack("pref:push",""));

    cancelButton = new JButton();
    cancelButton.setText(getCancelText());
    cancelButton.addActionListener(new ResetActionListener(this));

    okButton = new JButton();
    okButton.setText(getOkText());
    okButton.addActionListener(new ScoringSubmitAction(this));

    pnlButton.add(new JLabel(), new CC().growX().pushX());
    if (hasOkButton())
    {
      pnlButton.add(okButton, new CC().tag("ok"));
    }

    if(isCancelable() && hasCancelButton())
    {
      pnlButton.add(cancelButton, new CC().tag("cancel"));
    }

    pnlButton.add(new JLabel(), new CC().growX().pushX());
    return pnlButton;
  }

  @Override
  public void cancel()
  {
    // confirmDiscard returns false when nothing is dirty, so this check only stops the cancel when
    // edits exist and the user declines.
    if(dirty && !confirmDiscard(false))
    {
      return;
    }

    for(ScoringScheme scheme : pendingFlags.keySet ())
    {
      if(pendingFlags.get(scheme))
      {
        usedModel.add2(scheme, true);
      }
      else
      {
        if (scheme.isStandard())
        {
          builtinModel.add2(scheme, true);
        }
        else
        {
          customModel.add2(scheme, true);
        }
      }
    }

    pendingFlags.clear();

    flushPendingChanges();

    super.cancel();
    SurveyContext.refreshCurrentView();
  }

  @Override
  public boolean validateInput()
  {
    // The silent call clears dirty and returns true whenever edits exist.
    if(confirmDiscard(true))
    {
      // Speichern, wenn die Änderungen valide sind.
      if(!checkInput(true))
      {
        // Restores the dirty flag that the silent confirmDiscard cleared, so the fields stay
        // editable for the correction.
        markDirty(); // updet die Buttons
        return false;
      }

      saveCurrentScheme();
    }

    // Lösche alle vorgemerkten Schemas.
    for(ScoringScheme scheme : pendingFlags.keySet())
    {
      scheme.delete();
    }

    pendingFlags.clear();
    pendingRefresh.clear();

    SurveyContext.refreshCurrentView();
    return true;
  }

  boolean checkInput(boolean showError)
  {
    if(ready && isVisible())
    {
      // Name eingegeben?

      String name = nameField.getText();
      String expression = expressionArea.getText();

      if(Stuff.isNullOrEmpty(name))
      {
        if(showError)
        {
          showNameError("klausoptionsdialog.er.name.null");
        }

        return false;
      }

      // Formel eingegeben?

      if(Stuff.isNullOrEmpty(expression))
      {
        if(showError)
        {
          showExpressionError("klausoptionsdialog.er.expression.null");
        }

        return false;
      }

      // Rechnen.

      List<String> answers = new ArrayList<>();

      for(QuestionTextItem box : answerBoxes)
      {
        if(box.isSelected())
        {
          answers.add(box.getSourceText());
        }
      }

      Frage question = null;

      // With no question chosen, null is passed on and checkRule falls back to fixed sample
      // counts.
      if(!questionBox.isEmptyItemSelected() && questionBox.getSelectedIndex() >= 0)
      {
        question = questions.get(questionBox.getSelectedIndex());
      }

      if(!checkRule(question, answers, expressionArea.getText()))
      {
        return false;
      }

      // Name ist eindeutig?

      for(ScoringScheme scheme : ScoringScheme.findAll())
      {
        // Names are trimmed and compared with collation through Messages, so a name that differs
        // from another scheme only by surrounding blanks counts as a duplicate. The current scheme
        // is skipped so it does not clash with itself.
        if(Messages.equalsCollated(scheme.getName12().trim(), name.trim()) &&
           scheme != getCurrentScheme())
        {
          if(showError)
          {
            showNameError("klausoptionsdialog.er.duplicatename.text");
          }

          return false;
        }

        // Formel ist eindeutig?

        if(scheme != getCurrentScheme() &&
           scheme.getType() ==  (singleChoiceRadio.isSelected() ?
                ScoringType.SINGLE : ScoringType.MULTI))
        {
          if(Messages.equalsCollated(
                     scheme.getExpression().replaceAll(" +", ""),
                                    expression.replaceAll(" +", "")))
          {
            if(showError)
            {
              showExpressionError("klausoptionsdialog.er.duplicaterule.text");
            }

            return false;
          }
        }
      }
    }

    return true;
  }

  private boolean checkRule(final Frage question,
                            final List<String> answers,
                            final String expression)
  {
    // The spinner's decimal points are converted to the scaled integer form that Frage uses.
    final Integer pPoints = Frage.toScaledInt(pointsField.getDouble());
    final Integer pNa;
    final Integer pNx;
    final Integer pNo;
    final Integer pKx;
    final Integer pKo;
    final Integer pJx;
    final Integer pJo;
    final Integer pRx;
    final Integer pRo;

    if(question != null)
    {
      // tallyAnswers gives one count per OgnlVariable, and each count is passed as the matching
      // parameter; pNa takes A, pNx takes CX, and so on through NO.
      HashMap<OgnlVariable, Integer> count =
              ScoringScheme.tallyAnswers(question, answers);

      pNa = count.get(OgnlVariable.A);
      pNx = count.get(OgnlVariable.CX);
      pNo = count.get(OgnlVariable.CO);
      pKx = count.get(OgnlVariable.RX);
      pKo = count.get(OgnlVariable.RO);
      pJx = count.get(OgnlVariable.FX);
      pJo = count.get(OgnlVariable.FO);
      pRx = count.get(OgnlVariable.NX);
      pRo = count.get(OgnlVariable.NO);
    }
    else
    {
      // Erstelle Parameter.

      pNa = 6;
      pNx = 3;
      pNo = 1;
      pKx = 1;
      pKo = 1;
      pJx = 1;
      pJo = 1;
      pRx = 1;
      pRo = 0;
    }

    try
    {
      return ScoringCheck.evaluate(
              pPoints, pNa, pNx, pNo, pKx, pKo, pJx, pJo, pRx, pRo, expression);
    }
    catch(OgnlException e)
    {
      StringBuilder sb = new StringBuilder();
      Throwable cause = e.getReason();

      if(cause == null)
      {
        sb.append(Messages.getString("klausscoringdialog.invalid.rule"));
      }
      else if(cause instanceof NoSuchMethodException)
      {
        sb.append(Messages.getString("klausscoringdialog.invalid.rule.unknown.function"));
        String text = cause.getMessage();
        // The function name is everything before the first parenthesis. Each parameter in the
        // message is then shown as a letter: for the message
        // foo(java.lang.Integer,java.lang.Integer) the text gets foo(a,b). The trailing comma is
        // removed afterwards.
        sb.append(text.replaceFirst("\\(.*", ""));
        sb.append("(");
        char c = 'a';

        // If the message has no parentheses, the pattern does not match and the whole text is
        // split, which gives one letter.
        for(String s : text.replaceFirst(".*\\(([^)]+)\\).*", "$1").split(","))
        {
          sb.append(c++);
          sb.append(",");
        }

        sb.setLength(sb.length() - 1);
        sb.append(")");
      }
      else
      {
        sb.append(cause.getMessage());

        if(sb.indexOf("line") >= 0)
        {
          sb.delete(0, sb.indexOf("line") + 5);

          String line = sb.substring(0, sb.indexOf(","));

          sb.delete(0, sb.indexOf("column") + 7);

          String column = sb.substring(0, sb.indexOf("."));

          sb.delete(0, sb.length());
          sb.append(Messages.getString(
                  "klausscoringdialog.invalid.rule.error.in.line", line, column));
        }
        else
        {
          // A cause message without a line position is replaced by the generic invalid-rule text.
          sb.setLength(0);
          sb.append(Messages.getString("klausscoringdialog.invalid.rule"));
        }
      }

      SwingHelpers.showErrorDialog(Messages.getString(
        "klausscoringdialog.er.calculation.error.title"),
        sb.toString());
      return false;
    }
  }

  void flushPendingChanges()
  {
    // Lösche alle vorgemerkten Schemas.

    refreshing = true;

    for(ScoringScheme toDelete : pendingRefresh)
    {
      if(customModel.contains(toDelete))
      {
        customModel.remove(toDelete, true);
      }

      toDelete.delete();
    }

    pendingRefresh.clear();

    // Wähle ein Standardschema aus.

    selectDefaultScheme();
    refreshing = false;
  }

  private void showNameError(String key)
  {
    ComponentFactory.showErrorDialog(Messages.getString(key));
    nameField.requestFocusInWindow();
  }

  private void showExpressionError(String key)
  {
    ComponentFactory.showErrorDialog(Messages.getString(key));
    expressionArea.requestFocusInWindow();
  }

  @Override
  public JComponent createContent()
  {
    ready = false;
    setMinimumSize(new Dimension(900, 550));

    IconButton duplicateButton = ComponentFactory.createIconButton(
            IconLoader.loadIconSized("tb_duplicate_normal", SwingHelpers.TINY_ICON_SIZE),
            Messages.getString("klausoptionsdialog.bt.copyscoring"));
    duplicateButton.addActionListener(new CopyScoringAction(this));

    deleteButton = ComponentFactory.createIconButton(
            IconLoader.loadIconSized("tb_clear_normal", SwingHelpers.TINY_ICON_SIZE),
            Messages.getString("scoringscheme.tt.delete.schema"));
    deleteButton.addActionListener(new DeleteScoringAction(this));

    MigPanel panelActionBar = new MigPanel();
    panelActionBar.setBackground(Config.backgroundColor);
    panelActionBar.setOpaque(true);
    panelActionBar.add(duplicateButton);
    panelActionBar.add(deleteButton);

    changeButton = ComponentFactory.createButton(
            Messages.getString("generic.change"), UiConstants.BODY_BOLD_FONT);
    changeButton.addActionListener(new ScoringRefreshAction(this));

    resetButton = ComponentFactory.createButton(
            Messages.getString("klausoptionsdialog.bt.reset"), UiConstants.BODY_BOLD_FONT);
    resetButton.addActionListener(new ScoringSaveAction(this));

    saveButton = ComponentFactory.createButton(
            Messages.getString("klausoptionsdialog.bt.save"), UiConstants.BODY_BOLD_FONT);
    saveButton.addActionListener(new ScoringResetAction(this));

    MigPanel panelActionBar2 = new MigPanel();
    panelActionBar2.setBackground(Config.backgroundColor);
    panelActionBar2.setOpaque(true);
    panelActionBar2.add(changeButton);
    panelActionBar2.add(resetButton);
    panelActionBar2.add(saveButton);

    MigPanel listPanel = new MigPanel(new LC().wrapAfter(1).fillX().insets("7","0","0","7"));
    listPanel.setBackground(Color.WHITE);

    JScrollPane listScrollPane = ComponentFactory.createScrollPane(listPanel);
    listScrollPane.setBorder(new MatteBorder(0, 0, 0, 0, UiConstants.DARK_SLATE));

    JLabel labelUsedSchemes = new JLabel(Messages.getString("klausoptionsdialog.lb.headline.used"));
    labelUsedSchemes.setOpaque(true);

    JLabel labelCustomSchemes = new JLabel(Messages.getString("klausoptionsdialog.lb.headline.custom"));
    labelCustomSchemes.setOpaque(true);

    JLabel labelBuiltinSchemes = new JLabel(Messages.getString("klausoptionsdialog.lb.headline.built.in"));
    labelBuiltinSchemes.setOpaque(true);

    builtinModel = new SortedListModel<>();
    customModel = new SortedListModel<>();
    usedModel = new SortedListModel<>();
    builtinSelector = new ItemSelector2<>(builtinModel);
    customSelector = new ItemSelector2<>(customModel);
    usedSelector = new ItemSelector2<>(usedModel);
    builtinSelector.setBackground(Color.WHITE);
    builtinSelector.setFont(UiConstants.BODY_FONT);
    customSelector.setBackground(Color.WHITE);
    customSelector.setFont(UiConstants.BODY_FONT);
    usedSelector.setBackground(Color.WHITE);
    usedSelector.setFont(UiConstants.BODY_FONT);

    // Each list gets its own vetoable selection model with a close veto, so moving away from a
    // scheme with unsaved edits can be stopped.
    final VetoableListSelectionModel usedSelectionModel = new VetoableListSelectionModel();
    final VetoableListSelectionModel customSelectionModel = new VetoableListSelectionModel();
    final VetoableListSelectionModel builtinSelectionModel = new VetoableListSelectionModel();

    usedSelectionModel.addVetoListener(new ScoringCloseVeto(this));
    customSelectionModel.addVetoListener(new ScoringCloseVeto(this));
    builtinSelectionModel.addVetoListener(new ScoringCloseVeto(this));

    final ScoringListCellRenderer renderer = new ScoringListCellRenderer(this);

    usedSelector.setSelectionModel(usedSelectionModel);
    customSelector.setSelectionModel(customSelectionModel);
    builtinSelector.setSelectionModel(builtinSelectionModel);
    customSelector.setVisibleRowCount(8);
    usedSelector.setVisibleRowCount(8);
    builtinSelector.setVisibleRowCount(8);
    customSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    usedSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    builtinSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    customSelector.setCellRenderer(renderer);
    usedSelector.setCellRenderer(renderer);
    builtinSelector.setCellRenderer(renderer);
    customSelector.addListSelectionListener(new ScoringSelectionListener(this));
    usedSelector.addListSelectionListener(new ScoringSelectionListener(this));
    builtinSelector.addListSelectionListener(new ScoringSelectionListener(this));

    customSelector.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    usedSelector.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    builtinSelector.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    listPanel.add(labelUsedSchemes, new CC().grow().gapBefore("6"));
    listPanel.add(usedSelector);
    listPanel.add(labelCustomSchemes, new CC().grow().gapBefore("6"));
    listPanel.add(customSelector);
    listPanel.add(labelBuiltinSchemes, new CC().grow().gapBefore("6"));
    listPanel.add(builtinSelector);

    MigPanel listContainer = new MigPanel(new LC()
            .fill().wrapAfter(1).gridGap("0","0").insetsAll("0").minWidth("10"));
    listContainer.setBackground(Color.WHITE);
    listContainer.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UiConstants.DARK_SLATE));
    listContainer.add(listScrollPane, new CC().growY().pushY().minWidth("10"));

    MigPanel panelFormelDesc = new MigPanel();
    panelFormelDesc.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UiConstants.DARK_SLATE));

    JLabel labelExpression = new JLabel(Messages.getString("klausoptionsdialog.it.expression"));
    labelExpression.setFont(UiConstants.BODY_FONT);
    panelFormelDesc.add(labelExpression, new CC().grow());

    nameField = new TextField2(10, 95, null);
    expressionArea = new TextArea(1, 1, 250, null);
    // The text fields start read-only; updateButtonStates unlocks them only while dirty is set.
    expressionArea.setEditable(false);
    expressionArea.setLineWrap(true);
    expressionArea.setWrapStyleWord(true);
    descriptionArea = new TextArea(1, 1, 250, null);
    descriptionArea.setEditable(false);
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);

    singleChoiceRadio = ComponentFactory.createOptionField(
            Messages.getString("klausoptionsdialog.bt.scoringtype.sc"));
    multiChoiceRadio =  ComponentFactory.createOptionField(
            Messages.getString("klausoptionsdialog.bt.scoringtype.mc"));

    singleChoiceRadio.setOpaque(false);
    multiChoiceRadio.setOpaque(false);
    singleChoiceRadio.addActionListener(new ScoringApplyAction(this));
    multiChoiceRadio.addActionListener(new ApplyActionListener(this));

    // Grouping the two radio buttons makes the single and multiple choice types mutually
    // exclusive.
    ComponentFactory.createButtonGroup(new AbstractButton[]{singleChoiceRadio, multiChoiceRadio});

    pointsField = ComponentFactory.createNumberSpinner(1, 0, 100, 0.5,
            new UpdateOnValueChangeListener(this));

    answerPanel = new MigPanel(new LC());
    answerPanel.setBackground(Color.WHITE);
    questions = new ArrayList<>();
    questionBox = new QuestionComboBox<>(new RefreshOnValueChangeListener(this), null,
            Messages.getString("klausoptionsdialog.cb.scoring.questions.empty"));
    questionBox.setFont(UiConstants.BODY_FONT);
    questionBox.setBackground(Color.WHITE);
    answerBoxes = new ArrayList<>();
    pointsLabel = new JLabel("");

    MigPanel paraPanel = new MigPanel(new LC().fill().wrapAfter(1).minWidth("10"));
    paraPanel.setBorder(new MatteBorder(1, 0, 0, 0, UiConstants.DARK_SLATE));
    paraPanel.setBackground(Color.WHITE);
    paraPanel.add(new JLabel(Messages.getString("klausoptionsdialog.lb.name")));
    paraPanel.add(nameField, new CC().maxHeight("30").growX().minWidth("10"));
    paraPanel.add(new JLabel(Messages.getString("klausoptionsdialog.lb.typ")), new CC().split(3));
    paraPanel.add(singleChoiceRadio);
    paraPanel.add(multiChoiceRadio);
    paraPanel.add(new JLabel(Messages.getString("klausoptionsdialog.tf.expression")));
    paraPanel.add(SwingHelpers.wrapInScrollPane(expressionArea), new CC().split(2).grow()
            .push().minWidth("10").minHeight("40"));

    String toolTip = Messages.getString("klausoptionsdialog.he.expression.part1") +
            Messages.getString("klausoptionsdialog.he.expression.kprim");
    String help = toolTip + Messages.getString("klausoptionsdialog.he.expression.part2");
    paraPanel.add(ComponentFactory.createButton(
            Messages.getString("klausoptionsdialog.tf.expression"), help));
    paraPanel.add(new JLabel(Messages.getString("klausoptionsdialog.tf.description")));
    paraPanel.add(SwingHelpers.wrapInScrollPane(descriptionArea),
            new CC().grow().push().minWidth("10").minHeight("40"));

    MigPanel panelTestDesc = new MigPanel(new LC().minWidth("10"));
    panelTestDesc.setBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, UiConstants.DARK_SLATE));
    panelTestDesc.setBackground(Config.backgroundColor);
    panelTestDesc.setOpaque(true);
    panelTestDesc.add(new JLabel(Messages.getString("klausoptionsdialog.lb.testarea.headline")),
            new CC().grow());

    testAreaPanel = new MigPanel(new LC().fill().wrapAfter(1));
    testAreaPanel.setBackground(Config.backgroundColor);

    effectLabel = new JLabel(Messages.getString("klausoptionsdialog.lb.effect"));
    testAreaPanel.add(effectLabel, new CC().growX());
    effectArea = new TextArea(1, 1, 250, null);
    effectArea.setEditable(false);
    effectArea.setLineWrap(true);
    effectArea.setWrapStyleWord(true);
    effectArea.setFont(UiConstants.BODY_FONT);
    testAreaPanel.add(effectArea, new CC().growX());
    testAreaPanel.add(pointsLabel, new CC().growX());

    MigPanel panelTest = new MigPanel(new LC().fill().wrapAfter(1).minWidth("10"));
    panelTest.setBorder(new MatteBorder(1, 0, 0, 0, UiConstants.DARK_SLATE));
    panelTest.setBackground(Color.WHITE);
    panelTest.add(new JLabel(Messages.getString("klausoptionsdialog.lb.question")));
    panelTest.add(questionBox, new CC().growX());
    panelTest.add(new JLabel(Messages.getString("klausoptionsdialog.lb.points")));
    panelTest.add(pointsField.getSpinner(), new CC().minWidth("80"));
    panelTest.add(new JLabel(Messages.getString("klausoptionsdialog.lb.answers")));
    panelTest.add(ComponentFactory.createScrollPane(answerPanel), new CC()
            .height("50:150").grow().pushX().minWidth("10"));
    panelTest.add(testAreaPanel, new CC().growX());

    MigPanel panelLeft = new MigPanel(
            new LC().insetsAll("0").gridGap("0", "0").wrapAfter(1).width("300!").fill());
    panelLeft.add(panelActionBar, new CC().height("36!").growX().growY(0F));
    panelLeft.add(listContainer, new CC().grow().push());
    panelLeft.add(panelFormelDesc, new CC().grow());
    panelLeft.setBackground(Color.WHITE);
    panelLeft.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, UiConstants.DARK_SLATE));

    MigPanel panelRight = new MigPanel(
            new LC().insetsAll("0").gridGap("0", "0").wrapAfter(1).fill());
    panelRight.add(panelActionBar2, new CC().growX().pushX().height("36!").growY(0F));
    panelRight.add(paraPanel, new CC().grow().push());
    panelRight.add(panelTestDesc, new CC().growX().pushX());
    panelRight.add(panelTest, new CC().grow().push());
    panelRight.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, UiConstants.DARK_SLATE));

    MigPanel overallPanel = new MigPanel(
            new LC().gridGap("0", "0").fill().minWidth("900").minHeight("550"));
    overallPanel.add(panelLeft, new CC().growY().pushY());
    overallPanel.add(panelRight, new CC().grow().push());

    onShow();
    updateButtonStates();
    ready = true;
    return overallPanel;
  }

  private static String formatExpression(
          ScoringScheme selectedScheme, int points, Integer na, Integer nx, Integer no, Integer kx,
          Integer ko, Integer jx, Integer jo, Integer rx, Integer ro)
  {
    if(selectedScheme == null)
    {
      return "";
    }
    else
    {
      return selectedScheme.getExpression() .
              replaceAll(OgnlVariable.P.toString(), String.valueOf(Frage.formatScaled(points))) .
              replaceAll(OgnlVariable.A.toString(), String.valueOf(na)) .
              replaceAll(OgnlVariable.CX.toString(), String.valueOf(nx)) .
              replaceAll(OgnlVariable.CO.toString(), String.valueOf(no)) .
              replaceAll(OgnlVariable.RX.toString(), String.valueOf(kx)) .
              replaceAll(OgnlVariable.RO.toString(), String.valueOf(ko)) .
              replaceAll(OgnlVariable.FX.toString(), String.valueOf(jx)) .
              replaceAll(OgnlVariable.FO.toString(), String.valueOf(jo)) .
              replaceAll(OgnlVariable.NX.toString(), String.valueOf(rx)) .
              replaceAll(OgnlVariable.NO.toString(), String.valueOf(ro));
    }
  }

  void fillQuestionList()
  {
    boolean wasReady = ready;
    ready = false;
    questions.clear();
    questionBox.removeAllItems();

    List<String> questionList = new ArrayList<>();
    ScoringType scoringType = singleChoiceRadio.isSelected()
            ? ScoringType.SINGLE
            : ScoringType.MULTI;

    for(Frage frage : getQuestionsForScoring())
    {
      if(scoringType.equals(ScoringType.MULTI))
      {
        if(frage.hasMultiSelect())
        {
          questionList.add(Stuff.limitLength(QuestionNumbering.getNumberLabel(frage)
                  + " " + KlausApplication.getQuestionText(frage, false), 80));
          questions.add(frage);
        }
      }
      else
      {
        if(!frage.hasMultiSelect())
        {
          questionList.add(Stuff.limitLength(QuestionNumbering.getNumberLabel(frage)
                  + " " +  KlausApplication.getQuestionText(frage, false), 80));
          questions.add(frage);
        }
      }
    }

    questionBox.setItemsList(questionList, false);

    ready = wasReady;
  }

  void selectDefaultScheme()
  {
    if(usedModel.getSize() > 0)
    {
      selectIndex(usedSelector, 0);
    }
    else
    {
      selectIndex(builtinSelector, 0);
    }
  }

  private void restoreSelection()
  {
    ItemSelector2 target;

    if (usedModel.contains(getCurrentScheme()))
    {
      target = usedSelector;
    }
    else
    {
      target = getCurrentScheme().isStandard() ? builtinSelector : customSelector;
    }

    if(target == null)
    {
      target = builtinSelector;
    }

    assert target != null;

    if(!((SortedListModel) target.getModel()).contains(getCurrentScheme()))
    {
      // Wähle das erste Objekt der Auswahl.
      selectDefaultScheme();
    }
    else
    {
      selectIndex(target,
              Math.max(0, ((SortedListModel) target.getModel()).indexOf(getCurrentScheme())));
    }
  }

  void markDirty()
  {
    if (!getCurrentScheme().isStandard())
    {
      dirty = true;
      updateButtonStates();
    }
  }

  /**
   * Fragt den Benutzer per Dialog, ob die angezeigten Änderungen verworfen
   * werden sollen.
   *
   * @return {@code true} wenn die Änderungen verworfen werden sollen, {@code false} andernfalls.
   */
  boolean confirmDiscard(boolean silent)
  {
    if(!dirty)
    {
      return false;
    }

    if(!silent)
    {
      boolean discard =
              ComponentFactory.confirm(
                Messages.getString("klausoptionsdialog.qu.discard.changes.title"),
                Messages.getString("klausoptionsdialog.qu.discard.changes.text"));

      if(discard)
      {
        dirty = false;
      }

      return discard;
    }
    else
    {
      dirty = false;
      return true;
    }
  }

  /**
   * Whether the current edit may be left: always without unsaved changes; with them only when
   * the user is asked and agrees to save.
   */
  boolean canProceed(boolean ask)
  {
    return !dirty || (ask && confirmSave());
  }

  /**
   * Fragt den Benutzer per Dialog, ob die angezeigten Änderungen gespeichert
   * werden sollen.
   *
   * @return {@code true} wenn die Änderungen gespeichert werden sollen, {@code false} andernfalls.
   */
  boolean confirmSave()
  {
    if(!dirty)
    {
      return false;
    }

    boolean save =
            ComponentFactory.confirm(
              Messages.getString("klausoptionsdialog.qu.discard.changes.title"),
              Messages.getString("klausoptionsdialog.qu.save.changes.text"));

    // dirty is cleared whatever the user answers, so the edits count as handled either way.
    dirty = false;
    return save;
  }

  void updatePointsLabel()
  {
    if(questionBox == null ||
            (questionBox.getModel().getSize() < 1) || questionBox.isEmptyItemSelected())
    {
      pointsLabel.setText(Messages.getString("scoringscheme.points",
                Frage.formatScaled(0)));
      effectArea.setText("");
    }
    else
    {
      Frage selectedQuestion = questions.get(questionBox.getSelectedIndex());
      Integer pPoints = Frage.toScaledInt(pointsField.getDouble());
      List<String> applicableAnswers = new ArrayList<>();

      for(QuestionTextItem box : answerBoxes)
      {
        if(box.isSelected())
        {
          applicableAnswers.add(box.getSourceText());
        }
      }

      HashMap<OgnlVariable, Integer> answerCounts =
              ScoringScheme.tallyAnswers(selectedQuestion, applicableAnswers);

      Integer pNa = answerCounts.get(OgnlVariable.A);
      Integer pNx = answerCounts.get(OgnlVariable.CX);
      Integer pNo = answerCounts.get(OgnlVariable.CO);
      Integer pKx = answerCounts.get(OgnlVariable.RX);
      Integer pKo = answerCounts.get(OgnlVariable.RO);
      Integer pJx = answerCounts.get(OgnlVariable.FX);
      Integer pJo = answerCounts.get(OgnlVariable.FO);
      Integer pRx = answerCounts.get(OgnlVariable.NX);
      Integer pRo = answerCounts.get(OgnlVariable.NO);
      int points = 0;
      String text = "";

      try
      {
        if(getCurrentScheme() != null)
        {
          text = formatExpression(getCurrentScheme(), pPoints, pNa, pNx, pNo,
                  pKx, pKo, pJx, pJo, pRx, pRo);
          points = getCurrentScheme().calculatePoints(
                  pPoints, pNa, pNx, pNo, pKx, pKo, pJx, pJo, pRx, pRo);
        }
      }
      catch(OgnlException e)
      {
        LOGGER.log(Level.SEVERE, "Fehler beim Berechnen der Bepunktungsregel", e);
        checkRule(selectedQuestion, applicableAnswers, getCurrentScheme().getExpression());
      }

      effectArea.setText(text);
      pointsLabel.setText(Messages.getString("scoringscheme.points",
              Frage.formatScaled(points)));

      // Before the dialog is shown, the window is packed so its size fits the refreshed content.
      if(!isVisible())
      {
        pack();
      }
    }
  }

  private static List<Frage> getQuestionsForScoring()
  {
    List<Frage> all = KlausApplication.getExamModel().getQuestions();
    List<Frage> q = new ArrayList<>();

    for(Frage f : all)
    {
      if(f.isMcChoice() || f.hasMultiSelect())
      {
        q.add(f);
      }
    }

    return q;
  }

  ScoringScheme getCurrentScheme()
  {
    return currentScheme;
  }

  void selectIndex(JList<ScoringScheme> list, int i)
  {
    list.setSelectedIndex(i);
    currentScheme = list.getSelectedValue();
  }

  public void selectScheme(ScoringScheme scheme, boolean toggle)
  {
    if(scheme == null)
    {
      return;
    }

    reloadSchemes();

    if(usedModel.contains(scheme))
    {
      usedSelector.setSelectedIndex(usedModel.indexOf(scheme));
    }
    else if(customModel.contains(scheme))
    {
      customSelector.setSelectedIndex(customModel.indexOf(scheme));

      if(toggle)
      {
        markDirty();
      }
    }
    else if(builtinModel.contains(scheme))
    {
      builtinSelector.setSelectedIndex(builtinModel.indexOf(scheme));
    }
  }

  void saveCurrentScheme()
  {
    if((getCurrentScheme() == null) || getCurrentScheme().isStandard())
    {
      return;
    }

    getCurrentScheme().setName(nameField.getText());
    getCurrentScheme().setDescription(descriptionArea.getText());
    getCurrentScheme().setExpression(expressionArea.getText());
    getCurrentScheme().setType(singleChoiceRadio.isSelected()
            ? ScoringType.SINGLE
            : ScoringType.MULTI);
    getCurrentScheme().save();

    ScoringScheme.saveCustomSchemes();

    Settings.save();
    customModel.refresh();
    usedModel.refresh();
    builtinModel.refresh();
  }

  void reloadSchemes()
  {
    if(!ready)
    {
      return;
    }

    builtinModel.clearAll();
    customModel.clearAll();
    usedModel.clearAll();

    List<ScoringScheme> schemes = ScoringScheme.findAll();
    Set<ScoringScheme> usedSchemes = ScoringScheme.getAllSchemes(true);

    for(ScoringScheme scheme : schemes)
    {
      if(usedSchemes.contains(scheme))
      {
        usedModel.add2(scheme, true);
      }
      else if(scheme.isStandard())
      {
        builtinModel.add2(scheme, true);
      }
      else
      {
        customModel.add2(scheme, true);
      }
    }

    if(getCurrentScheme() == null)
    {
      selectDefaultScheme();
    }
    else
    {
      restoreSelection();
    }
  }

  @Override
  public void onShow()
  {
    fillQuestionList();
    reloadSchemes();
    refreshQuestionFields();
  }

  void refreshQuestionFields()
  {
    if(!ready)
    {
      return;
    }

    answerPanel.removeAll();
    answerBoxes.clear();

    if((questions != null) && !questions.isEmpty())
    {
      int selectedQuestionIdx = questionBox.getSelectedIndex();

      if((selectedQuestionIdx < 0) && (questionBox.getModel() != null) &&
              (questionBox.getModel().getSize() > 0))
      {
        // Wähle die erste Frage.
        questionBox.setSelectedIndex(0);
        selectedQuestionIdx = 0;
      }

      Frage q = null;

      if(selectedQuestionIdx >= 0)
      {
        q = questions.get(selectedQuestionIdx);
      }

      if(q != null)
      {
        boolean kPrim = q.isKPrim();

        for(String a : q.getAnswers(Language.CANONICAL_LANGUAGE))
        {
          final QuestionTextItem box = new QuestionTextItem(a, kPrim);
          box.addItemListener(new UpdateOnItemChangeListener(this));
          box.setToolTipText(Messages.getString("scoringscheme.tt.true.answers.bold"));
          AnswerState kind = AnswerState.fromCode(q.getAnswerIndex(a));

          if(kind.matches(true))
          {
            box.setFont(UiConstants.BODY_BOLD_FONT);
          }
          else if(kind == AnswerState.NEUTRAL)
          {
            box.setFont(UiConstants.ITALIC_FONT);

            StringBuilder tip = new StringBuilder();
            tip.append(Messages.getString("scoringscheme.tt.neutral.answers.bold"));
            tip.append(" ");
            tip.append(Messages.getString("scoringscheme.tt.true.answers.bold"));

            box.setToolTipText(tip.toString());
          }
          else
          {
            box.setFont(UiConstants.BODY_FONT);
          }

          box.setBackground(Color.WHITE);
          answerBoxes.add(box);
          answerPanel.add(box, new CC().wrap());
        }
      }
    }

    answerPanel.validate();

    // With edits pending, and outside flushPendingChanges, the fields keep what the user typed
    // instead of being overwritten from the scheme.
    if((getCurrentScheme() == null) || (dirty && !refreshing))
    {
      if(getCurrentScheme() == null)
      {
        nameField.setText("");
        descriptionArea.setText("");
        expressionArea.setText("");
        nameField.setEditable(true);
        singleChoiceRadio.setSelected(true);
      }
    }
    else
    {
      nameField.setText(getCurrentScheme().getName12());
      descriptionArea.setText(getCurrentScheme().getDescription());
      expressionArea.setText(getCurrentScheme().getExpression());

      boolean singleJoker = (getCurrentScheme().getType() == ScoringType.SINGLE);
      // The test questions follow the type of the chosen scheme, as when its radio is clicked.
      boolean typeChanged = singleChoiceRadio.isSelected() != singleJoker;

      singleChoiceRadio.setSelected(singleJoker);
      multiChoiceRadio.setSelected(!singleJoker);
      // The question list depends on the type, so it is refilled and this method is called again.
      // On that second call the radio buttons already match the scheme, so it runs to the end and
      // does the remaining updates; returning here avoids doing them twice.
      if(typeChanged)
      {
        fillQuestionList();
        refreshQuestionFields();
        return;
      }
    }

    updateButtonStates();

    invalidate();
    validate();
    repaint();
    updatePointsLabel();
  }

  void updateButtonStates()
  {
    if(getCurrentScheme() == null)
    {
      return;
    }
    else if(getCurrentScheme().isStandard())
    {
      deleteButton.setEnabled(false);
      deleteButton.setToolTipText(
              Messages.getString("scoringscheme.tt.builtinschemasnotdeletable"));
      changeButton.setEnabled(false);
      changeButton.setToolTipText(
              Messages.getString("scoringscheme.tt.builtinschemasnotmodifiable"));
    }
    else if(usedModel.contains(getCurrentScheme()))
    {
      deleteButton.setEnabled(false);
      deleteButton.setToolTipText(
              Messages.getString("klausoptionsdialog.er.cannot.delete.used.scoring"));
      changeButton.setEnabled(true);
      changeButton.setToolTipText(
              Messages.getString("scoringscheme.tt.modify.schema"));
    }
    else
    {
      deleteButton.setEnabled(true);
      deleteButton.setToolTipText(Messages.getString("scoringscheme.tt.delete.schema"));
      changeButton.setEnabled(true);
      changeButton.setToolTipText(Messages.getString("scoringscheme.tt.modify.schema"));
    }

    if(dirty)
    {
      changeButton.setEnabled(false);

      nameField.setEditable(true);
      descriptionArea.setEditable(true);
      expressionArea.setEditable(true);
      nameField.setBackground(Config.backgroundColor);
      descriptionArea.setBackground(Config.backgroundColor);
      expressionArea.setBackground(Config.backgroundColor);

      singleChoiceRadio.setEnabled(true);
      multiChoiceRadio.setEnabled(true);

      saveButton.setEnabled(true);
      saveButton.setToolTipText(Messages.getString("scoringscheme.tt.save.changes"));
      resetButton.setEnabled(true);
      resetButton.setToolTipText(Messages.getString("scoringscheme.tt.reset.changes"));
    }
    else
    {
      singleChoiceRadio.setEnabled(false);
      multiChoiceRadio.setEnabled(false);

      saveButton.setEnabled(false);
      saveButton.setToolTipText(null);
      resetButton.setEnabled(false);
      resetButton.setToolTipText(null);

      nameField.setBackground(Color.WHITE);
      descriptionArea.setBackground(Color.WHITE);
      expressionArea.setBackground(Color.WHITE);

      nameField.setEditable(false);
      descriptionArea.setEditable(false);
      expressionArea.setEditable(false);
    }

    // Without any matching question, or with the empty entry selected, the question box is
    // disabled and the effect label explains that no test question exists.
    if((questionBox.getModel().getSize() < 1) || questionBox.isEmptyItemSelected())
    {
      effectLabel.setText(Messages.getString("klausoptionsdialog.no.questions"));
      testAreaPanel.setToolTipText(Messages.getString("scoringscheme.tt.no.questions"));
      questionBox.setEnabled(false);
    }
    else
    {
      effectLabel.setText(Messages.getString("klausoptionsdialog.lb.effect"));
      testAreaPanel.setToolTipText(Messages.getString("scoringscheme.tt.effect"));
      questionBox.setEnabled(true);
    }
  }
}
