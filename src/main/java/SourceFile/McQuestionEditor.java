/*
 * Shows a multiple choice question read-only. createFields builds non-editable components,
 * addFields places them below the base editor's rows, and loadQuestion fills them from the
 * question with markup stripped. setItem and showItem both go through loadQuestion, so any
 * question handed in must be a MultipleChoiceQuestion or the cast throws ClassCastException. This
 * view cannot create a question, so getDefaultItem throws UnsupportedOperationException.
 */
package SourceFile;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

/** Read-only view of a multiple choice question. */
public class McQuestionEditor extends QuestionTextViewEditor {

  private static final Logger LOGGER = Logger.getLogger(McQuestionEditor.class.getName());
  /**
   * Shared constraint that lets each answer component grow horizontally and take up the spare
   * width of its row.
   */
  private static final CC FULL_WIDTH_CC = new CC().growX().pushX();
  private JScrollPane otherAnswerScroll;
  private TextArea otherAnswerArea;
  private JScrollPane answerScroll;
  private TextArea answerArea;
  private TextField2 refuseAnswerField;

  public McQuestionEditor(boolean theDisplayPoints, boolean theDisplayText) {
    super(theDisplayPoints, theDisplayText, false, false);

  }

  @Override
  public void createFields() {
    super.createFields();
    // addFields and loadQuestion use these components, so they rely on createFields having run
    // first.
    otherAnswerArea = ComponentFactory.createTextArea(2, 20, null);
    otherAnswerArea.setEditable(false);
    otherAnswerScroll = ComponentFactory.createScrollPane((Component) otherAnswerArea);

    answerArea = ComponentFactory.createTextArea(6, 20, null);
    answerArea.setEditable(false);
    answerScroll = ComponentFactory.createScrollPane((Component) answerArea);

    refuseAnswerField = ComponentFactory.createSizedField2(100);
    refuseAnswerField.setEditable(false);

  }

  @Override
  protected ImageIcon getIcon() {
    return QuestionType2.MCHOICE.getIcon();
  }

  @Override
  public String getTypeName() {
    return QuestionType2.MCHOICE.getLabel();
  }

  @Override
  protected void addFields(MigPanel panel) {
    super.addFields(panel);
    ComponentFactory.addRow(panel, Messages.getString("mceditor.answers"));
    panel.add(answerScroll, FULL_WIDTH_CC);
    ComponentFactory.addRow(panel, Messages.getString("questioneditor.refuseanswer"));
    panel.add(refuseAnswerField, FULL_WIDTH_CC);
    ComponentFactory.addRow(panel, Messages.getString("mceditor.otheranswer"));
    panel.add(otherAnswerScroll, FULL_WIDTH_CC);
  }

  public void loadQuestion(MultipleChoiceQuestion theQuestion) {
    // The question goes to the base class before the local components are filled; the setText
    // calls that follow sit between disableChanges and enableChanges.
    super.setItem(theQuestion);
    disableChanges();
    // Each value becomes one line with a trailing newline, so values "A" and "B" give "A\nB\n",
    // and an empty list gives empty text.
    StringBuilder answers = new StringBuilder();
    for (String value : theQuestion.getValues()) {
      answers.append(value);
      answers.append("\n");
    }
    StringBuilder otherAnswers = new StringBuilder();
    for (String value : theQuestion.getAlternatives()) {
      otherAnswers.append(value);
      otherAnswers.append("\n");
    }
    // Markup is stripped from the joined text as a whole rather than from each value.
    answerArea.setText(MarkupFormatter.stripAllMarkup(answers.toString()));
    refuseAnswerField.setText(MarkupFormatter.stripAllMarkup(theQuestion.getOwnText()));
    otherAnswerArea.setText(MarkupFormatter.stripAllMarkup(otherAnswers.toString()));
    enableChanges();
  }

  public MultipleChoiceQuestion createQuestion() {
    // Always throws, so getDefaultItem never returns a question.
    throw new UnsupportedOperationException("I cannot produce a new mc question.");
  }

  @Override
  public void setItem(AbstractQuestion e) {
    // Any AbstractQuestion that is not a MultipleChoiceQuestion makes this cast throw
    // ClassCastException.
    loadQuestion((MultipleChoiceQuestion) e);

  }

  @Override
  public void showItem(Item s) {
    loadQuestion((MultipleChoiceQuestion) s);
  }

  @Override
  public Item getDefaultItem() {
    return createQuestion();
  }

}
