/*
 * Lets a user score free-text answers one at a time. refresh loads the answers per question from
 * ScoreCache, derives how many are already done and fills the question combo. Selecting a question
 * shows the first answer in that question's queue with its examinee, source PDF and progress.
 * Submitting (button or Ctrl+Enter) checks the points against the question's interval, saves them,
 * removes the answer from its queue and moves on; deferring (button or Ctrl+U) rotates the answer
 * to the end of its queue. currentAnswers, currentAnswer, doneCount and answerCounts are the state
 * these steps share.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class FreeTextScoringPanel extends HelpTextItem
{
    private JLabel idLabel;
    private JTextArea answerArea;
    private JLabel examineeLabel;
    private JLabel pdfFileLabel;
    private TextButton openFileButton;
    private File pdfFile;
    private SpinnerField pointsField;
    private JLabel totalPointsLabel;
    /**
     * The answer on screen; null before the first answer is shown and right after a deferral.
     */
    private Comment currentAnswer;

    /**
     * Per question, the queue of answers still to score, taken from ScoreCache; the head of a
     * queue is the answer shown.
     */
    private Map<Frage, LinkedList<Comment>> answersByQuestion;

    /**
     * Queue size per question as counted at the last refresh, used as the maximum of the
     * per-question progress.
     */
    private Map<Frage, Integer> answerCounts;
    /**
     * The selected question's queue is the same list object held in answersByQuestion, so removing
     * from it also shrinks the map's list.
     */
    private LinkedList<Comment> currentAnswers;

    private EmptyAwareComboBox<Frage> questionBox;

    private JLabel questionLabel;

    private JProgressBar totalProgress;
    private JProgressBar questionProgress;
    private TextButton deferButton;

    private TextButton enterButton;

    /**
     * totalCount is every answer ScoreCache counts; doneCount is how many of them sit in no queue,
     * and it grows by one per successful submit.
     */
    private int totalCount;
    private int doneCount;

    // set when the points field could not be parsed, so the next submit is skipped
    boolean invalidInput;

    /**
     * Shown in the examinee and file labels when there is nothing to show.
     */
    private static String placeholderText = "-";

    public FreeTextScoringPanel(ViewRegistry reg) {
        super(reg);
    }

    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausgetresults.freetextscoring.title"); //$NON-NLS-1$
    }

    @Override
    public String getFinishError() {
        return Messages.getString("klausgetresults.freetextscoring.title"); //$NON-NLS-1$
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("klausgetresults.freetextscoring.title"); //$NON-NLS-1$
    }

    @Override
    public String getIconName() {
        return "rate_freetext_questions";
    }

    @Override
    public String getAction() {
        return null;
    }

    /**
     * What getSurvey returns for the current answer, or null when no answer is shown.
     */
    @Nullable
    private Course getCurrentSheet() {
        if (currentAnswer == null)
            return null;
        return currentAnswer.getSurvey();
    }

    @Override
    protected JComponent createContent() {
        // Both bars start with a maximum of 10; refresh and showCurrentAnswer set the real
        // maximums.
        totalProgress = new JProgressBar(SwingConstants.HORIZONTAL, 0, 10);
        questionProgress = new JProgressBar(SwingConstants.HORIZONTAL, 0, 10);

        questionLabel = GuiFactory.createLabel();

        // Every action on the box re-renders the head of the selected question's queue.
        questionBox = new EmptyAwareComboBox<>(null, null, "<Keine weiteren Fragen zu bewerten>");
        questionBox.setItemFormatter(new QuestionFormatter(this));
        questionBox.addActionListener(e -> showCurrentAnswer());

        idLabel = GuiFactory.createLabel();

        TextAreaPanel2 answerPanel = new TextAreaPanel2("", false);
        answerArea = answerPanel.getTextArea();

        enterButton = new TextButton("eintragen (Strg-\u21B5)");
        enterButton.addActionListener(e -> submitScore());

        deferButton = new TextButton("zur\u00FCckstellen (Strg-U)");
        deferButton.addActionListener(e -> deferCurrent());

        totalPointsLabel = GuiFactory.createLabel2("");

        double maxPoints = KlausApplication.getExamModel().getPointRange().getMaximum();

        // In the order of the ScoreField constructor (min, max, steps, initial): up to the exam's
        // maximum (the step is set per question when an answer is shown).
        pointsField = new ScoreField(this, 0.0, maxPoints, 0.0, 0.0, null);

        pointsField.getSpinner().setPreferredSize(new Dimension(65, 22));
        pointsField.getSpinner().setMinimumSize(new Dimension(65, 22));

        KeyShortcutAdapter kl = new KeyShortcutAdapter(this);

        ScrollablePanel panel = new ScrollablePanel();

        // The answer ID row is added only when SwingHelpers.getSuppressDialogs() is true.
        if (SwingHelpers.getSuppressDialogs()) {
            panel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("ID")), new CC().spanX().split(2));
            panel.add(idLabel);
        }

        panel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("Frage")), new CC().spanX().split(2));
        panel.add(questionBox);

        // The question text sits in a scroll pane capped at 100 px high and 500 px wide, with the
        // progress bars beside it in the same row.
        ScrollablePanel questionPanel = new ScrollablePanel(new LC().wrapAfter(2).alignX("right"));

        JScrollPane qs = GuiFactory.createScrollPane(questionLabel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        qs.setMaximumSize(new Dimension(999, 100));

        questionPanel.add(qs, new CC().maxHeight("100px").maxWidth("500px").minWidth("500px").pushX());

        ScrollablePanel progressPanel = new ScrollablePanel(new LC().wrapAfter(2));

        progressPanel.setMaximumSize(new Dimension(300, 100));

        progressPanel.setMaximumSize(new Dimension(300, 100));

        progressPanel.setPreferredSize(new Dimension(300, 100));

        progressPanel.add(GuiFactory.createLabel3("Fortschritt (gesamt):"), new CC().gapTop("rel"));

        progressPanel.add(totalProgress, new CC().width("150px"));

        progressPanel.add(GuiFactory.createLabel3("Fortschritt (diese Frage):"), new CC().gapTop("rel"));

        progressPanel.add(questionProgress, new CC().width("150px"));

        questionPanel.add(progressPanel);

        panel.add(questionPanel, new CC().wrap().pushX().spanX(2));

        examineeLabel = GuiFactory.createLabel();
        pdfFileLabel = GuiFactory.createLabel();
        openFileButton = new TextButton("Datei \u00F6ffnen");
        // pdfFile is set by showCurrentAnswer, which enables this button only when that file
        // exists in the scan input directory.
        openFileButton.addActionListener(e -> Stuff.openFile(pdfFile.getAbsolutePath()));

        examineeLabel.setText(placeholderText);
        pdfFileLabel.setText(placeholderText);

        ScrollablePanel rightPanel = new ScrollablePanel();

        rightPanel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("Pr\u00FCfling:")), new CC().wrap());
        rightPanel.add(examineeLabel, new CC().wrap());

        rightPanel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("PDF Datei:")), new CC().wrap());
        rightPanel.add(pdfFileLabel, new CC().wrap());
        rightPanel.add(openFileButton, new CC().wrap());

        // The answer text takes most of the space, with grow and push weights of 100 horizontally
        // and 50 vertically; examinee and file details sit in a fixed 150 px column to its right.
        panel.add(GuiFactory.createLabel3(HtmlTags.wrapBold("Antwort")), new CC().spanX().gapTop("unrel").wrap());
        panel.add(answerPanel.getScrollPane(), new CC().grow(100, 50).push(100f, 50f).minHeight("50"));
        panel.add(rightPanel, new CC().wrap().minWidth("150px").maxWidth("150px"));

        // Points row: the spinner, then the question's maximum points in totalPointsLabel.
        panel.add(GuiFactory.createLabel2(Messages.getString("klausresult.freetext.given.points")), new CC().spanX().split(4));
        panel.add(pointsField.getSpinner());
        panel.add(GuiFactory.createLabel2(Messages.getString("klausresult.freetext.total.points")));
        panel.add(totalPointsLabel);

        panel.add(enterButton, new CC().spanX().split(2));
        panel.add(deferButton);

        // The shortcut listener is attached to every component of the panel, so Ctrl+Enter and
        // Ctrl+U work wherever the focus sits.
        SwingHelpers.addKeyListenerRecursive(panel, kl);

        return panel;
    }

    @Override
    public void reload() {
        Application.getDatabase().canEdit();
    }

    /**
     * Shared source for refresh and getLines; both treat every answer in these lists as still to
     * be scored.
     */
    public static Map<Frage, LinkedList<Comment>> getAnswersByQuestion() {
        return ScoreCache.getComments();
    }

    @Override
    public void refresh() {

        // Example: if ScoreCache counts 10 answers and the queues hold 4, doneCount is 6 and the
        // total bar shows 6 of 10.
        totalCount = ScoreCache.countComments();

        answersByQuestion = getAnswersByQuestion();

        int sum = 0;
        answerCounts = new HashMap<>();
        for (List<Comment> list : answersByQuestion.values()) {
            sum += list.size();
            answerCounts.put(list.get(0).getQuestion(), list.size());
        }
        doneCount = totalCount - sum;

        totalProgress.setMaximum(totalCount);
        totalProgress.setValue(doneCount);

        refreshQuestionList();
        super.refresh();
    }

    private boolean hasFreeTextQuestions() {
        for (Frage frage : KlausApplication.getExamModel().getQuestions()) {
            if (frage.isFreetext())
                return true;
        }
        return false;
    }

    @Override
    public String[] getLines() {

        // Returns a fixed message when the exam has no free-text question at all; otherwise it
        // returns one line with the number of answers still to score across all questions.
        if (!hasFreeTextQuestions())
            return new String[]{Messages.getString("klausgetresults.freetextscoring.noquestions")};

        Map<Frage, LinkedList<Comment>> map = getAnswersByQuestion();

        int sum = 0;
        for (Frage k : map.keySet()) {
            sum += map.get(k).size();
        }

        if (sum == 0)
            return new String[]{"keine zu bewerten"};
        return new String[]{sum + " zu bewerten"};
    }

    @Override
    public boolean isEnabled() {
        return KlausApplication.hasPdfFormFirstParticipant();
    }

    /**
     * Lists the questions that have queues, sorted by their position in the exam's question list
     * with later questions first, and selects the first entry.
     */
    private void refreshQuestionList() {
        List<Frage> questions = new ArrayList<>(answersByQuestion.keySet());
        List<Frage> sorted = KlausApplication.getExamModel().getQuestions();

        questions.sort((a, b) -> sorted.indexOf(b) - sorted.indexOf(a));

        questionBox.clearItems();
        questionBox.setItemsList(questions, false);

        if (questionBox.getItemCount() > 0) {
            questionBox.setSelectedIndex(0);
        }
    }

    /**
     * Called after a submit. It keeps the selected question while its queue still has answers.
     * Once that queue is empty, the combo is refilled with the questions that still have answers,
     * in the map's key order, and the first one is selected.
     */
    private void selectNextQuestion() {

        currentAnswers = answersByQuestion.get(questionBox.getSelectedValue());

        // the current question is done: keep only the questions with open answers
        if (currentAnswers == null || currentAnswers.isEmpty()) {

            List<Frage> questions = new ArrayList<>(answersByQuestion.keySet().size());

            for (Frage q : answersByQuestion.keySet()) {
                if (!answersByQuestion.get(q).isEmpty()) {
                    questions.add(q);
                }
            }

            questionBox.setItemsList(questions, false);
            questionBox.setSelectedIndex(0);
        }

        // No question left means everything is scored, so the answer view is blanked.
        if (questionBox.getItemCount() == 0)
            clearDisplay();
    }

    /**
     * Renders the head of the selected question's queue, or clears the display when the queue is
     * missing or empty.
     */
    private void showCurrentAnswer() {

        currentAnswers = answersByQuestion.get(questionBox.getSelectedValue());

        if (currentAnswers == null || currentAnswers.isEmpty()) {
            clearDisplay();
            return;
        }

        currentAnswer = currentAnswers.getFirst();
        // The total bar counts the answer on screen as in progress: with doneCount at 6 of 10 it
        // shows 7, and the tooltip names the 7th of 10.
        totalProgress.setValue(doneCount + 1);
        totalProgress.setToolTipText((doneCount + 1) + ". von " + totalCount + " Antworten");

        // Example: a question had 5 answers at refresh and 3 remain, so the bar shows 2 of 5;
        // deferring does not change the queue size, so the value stays.
        int questionCount = answerCounts.get(currentAnswer.getQuestion());
        int current = questionCount - currentAnswers.size();

        questionProgress.setMaximum(questionCount);
        questionProgress.setValue(current);
        questionProgress.setToolTipText(current + ". von " + questionCount + " Antworten");
        deferButton.setEnabled(true);
        enterButton.setEnabled(true);
        pointsField.setValue((Object) 0.0);
        pointsField.setValue(0.0);

        // Points stay disabled until a course is found and the question is worth more than zero.
        pointsField.setEnabled(false);

        // totalPointsLabel stays blank until a course supplies the question's maximum.
        totalPointsLabel.setText(null);

        // The answer's loaded key goes to the ID label, whose row exists only when dialogs are
        // suppressed.
        idLabel.setText(String.valueOf(currentAnswer.getLoadedKey()));

        String labelText = questionBox.getSelectedValue().getLabel(Language.CANONICAL_LANGUAGE);
        questionLabel.setText(HtmlTags.wrapHtml(MarkupFormatter.toFormattedHtml(labelText)));
        answerArea.setText(currentAnswer.getText());

        Course course = getCurrentSheet();

        if (course != null) {

            // The question weight is converted by ExamCourse.thousandthsToDouble. Only a positive
            // weight enables the spinner, presets it to that maximum and sets its step to the
            // question's points interval.
            double totalPoints = ExamCourse.thousandthsToDouble(questionBox.getSelectedValue().getWeight());

            if (totalPoints > 0) {
                pointsField.setEnabled(true);

                pointsField.setValue(totalPoints);

                pointsField.setStepSize(questionBox.getSelectedValue().getPointsInterval().getValue());
            }
            // The maximum is formatted in the locale from Messages.getLocale2().
            totalPointsLabel.setText(NumberFormat.getInstance(Messages.getLocale2()).format(totalPoints));

            // A stored value of zero leaves the spinner at the maximum preset above.
            Integer given = ScoreCache.getPoints(course, questionBox.getSelectedValue());

            // prefill with the points already stored for this answer
            if (given > 0)
                pointsField.setValue((Object) ExamCourse.thousandthsToDouble(given));

            // Focus goes to the spinner's text editor so points can be typed at once and confirmed
            // with Ctrl+Enter.
            pointsField.getSpinner().getEditor().getComponent(0).requestFocus();

            examineeLabel.setText(course.getLecturer().getDisplayName());

            // A file is offered only when the course has exactly one raw data entry; its file name
            // is looked up in the current scan input directory.
            if (course.getRawDataMap().size() == 1) {
                String fileName = course.getRawDataMap().values().iterator().next().getFileName();
                pdfFileLabel.setText(fileName);
                File scanDir = Application.getScanDirectories().getInputDir();

                pdfFile = new File(scanDir, fileName);

                if (pdfFile.exists()) {
                    openFileButton.setEnabled(true);
                    openFileButton.setToolTipText("Versuche die Datei zu \u00F6ffnen.");
                } else {
                    openFileButton.setEnabled(false);
                    openFileButton.setToolTipText("Diese Datei ist im aktuellen Importverzeichnis nicht vorhanden.");
                }
            } else {
                pdfFileLabel.setText(placeholderText);

                openFileButton.setEnabled(false);
                openFileButton.setToolTipText("keine Datei zum \u00D6ffnen.");
            }
        } else {
            // Without a course there is no examinee or file to show, and the points spinner stays
            // disabled.
            examineeLabel.setText(placeholderText);
            pdfFileLabel.setText(placeholderText);
        }

        Application.refreshAll();
    }

    /**
     * Resets the answer view and disables both buttons; because submitScore and deferCurrent check
     * the buttons, the shortcuts then do nothing either.
     */
    private void clearDisplay() {
        deferButton.setEnabled(false);
        enterButton.setEnabled(false);

        pointsField.setValue((Object) 0.0);
        pointsField.setValue(0.0);

        pointsField.setEnabled(false);

        totalPointsLabel.setText(null);

        questionLabel.setText(null);
        idLabel.setText(null);
        answerArea.setText(null);

        totalProgress.setValue(0);
        totalProgress.setToolTipText(null);
        questionProgress.setValue(0);
        questionProgress.setToolTipText(null);
        pointsField.setValue(0);
    }

    /**
     * Ignored when no answer is on screen or the button is disabled. Example: queue [A, B, C]
     * becomes [B, C, A] and B is shown; with a single answer, the same answer comes back.
     */
    void deferCurrent() {
        if (currentAnswer == null)
            return;
        if (!deferButton.isEnabled())
            return;
        // move the current answer to the end of the queue
        currentAnswers.remove(currentAnswer);
        currentAnswers.addLast(currentAnswer);
        currentAnswer = null;
        showCurrentAnswer();
    }

    /**
     * Runs from the button and from Ctrl+Enter; a parse error flagged by ScoreField swallows
     * exactly one such call.
     */
    void submitScore() {

        if (invalidInput) {
            invalidInput = false;
            return;
        }

        if (!enterButton.isEnabled())
            return;

        boolean changed = false;

        Course course = getCurrentSheet();

        if (course != null) {

            double points = pointsField.getDouble();

            // Points that the question's interval rejects through isMultipleOf produce an error
            // message and leave the answer on screen.
            if (!questionBox.getSelectedValue().getPointsInterval().isMultipleOf(points)) {
                SwingHelpers.showErrorMessage("Dies ist keine g\u00fcltige Punktzahl: " + points + ", " +
                        "f\u00fcr diese Frage sind die Teilpunkzahlen auf " +
                        "" + questionBox.getSelectedValue().getPointsInterval().toString() + " eingestellt.");
                return;
            }

            // The score is stored as the integer from ExamCourse.doubleToThousandths, passed as a
            // string; a result above zero from saveFreeTextScore counts as success.
            int p = ExamCourse.doubleToThousandths(points);

            if (ScoreCache.saveFreeTextScore(course, questionBox.getSelectedValue(), String.valueOf(p),
                    "") > 0)
                changed = true;
        }

        // On success the answer leaves its queue, the next answer or question is shown and the
        // view is updated. With no course or a failed save, an error dialog appears and the answer
        // stays.
        if (changed) {
            doneCount++;
            MessageBus.info("Erfolgreich eingetragen");
            currentAnswers.remove(currentAnswer);
            selectNextQuestion();
            showCurrentAnswer();
            getView().updateIfActive();
        } else
            GuiFactory.showErrorDialog("Das Eintragen ist fehlgeschlagen.");

    }
}
