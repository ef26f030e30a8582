/*
 * Steps a grader through unscored free-text answers, one question at a time. loadAnswersByQuestion
 * maps each question to a queue of answers that have no score item yet. The combo box picks the
 * question, and displayNextAnswer moves the head of that queue into the answer editor.
 * submitAnswer, deferAnswer and undoStep save the editor, move answers between queues and call
 * displayNextAnswer again. currentQuestion, remainingAnswers and currentAnswer form the shared
 * cursor, lastQuestion and lastAnswer hold the one submission that undo can revert, and
 * ScoringKeyListener's Ctrl shortcuts call the same methods as the buttons.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class FreeTextScoringPanel2 extends AbstractView {

    /**
     * Anzuzeigende ID
     */
    private JLabel idLabel;

    /**
     * An entry is removed once its queue runs empty; undo may add it back.
     */
    private Map<Frage, List<Comment>> remainingAnswersByQuestion;
    private Frage currentQuestion;

    /**
     * The queue of currentQuestion, which is the same list object as in the map, so taking answers
     * from it or adding them here changes the map too.
     */
    private List<Comment> remainingAnswers;
    /**
     * The answer on screen has already been taken off its queue, so it must be submitted or put
     * back before the cursor moves on.
     */
    private Comment currentAnswer;

    private Frage lastQuestion;
    private Comment lastAnswer;

    private EmptyAwareComboBox<Frage> questionComboBox;

    private JProgressBar totalProgressBar;
    private JLabel totalProgressLabel;

    private JProgressBar questionProgressBar;
    private JLabel questionProgressLabel;

    FreeTextResultEditor answerPanel;

    private ScoringButton submitButton, deferButton, undoButton;

    /**
     * totalCount is the number of answers loaded by the last refresh and doneCount the number of
     * submissions since then. questionDoneCount is the 1-based position of the shown answer within
     * its question's queue, counted from when that question was chosen.
     */
    private int totalCount;
    private int doneCount;
    private int questionDoneCount;

    /**
     * False while the code itself changes the combo selection, so the listener does not react;
     * submitAnswer also refuses while it is false, including before the first load that finds
     * answers.
     */
    private boolean userSelectionEnabled;
    @Override
    protected String isShowErrorDialog() {
        return Messages.getString("klausgetresults.freetextscoring.title");
    }

    @Override
    public String getFinishError() {
        return Messages.getString("klausgetresults.freetextscoring.title");
    }

    @Override
    public String getTitleKey() {
        return Messages.getString("klausgetresults.freetextscoring.title");
    }

    @Override
    public String getIconName() {
        return "view_ft_scoring";
    }

    @Override
    public String getAction() {
        return null;
    }

    /**
     * Submit, defer and undo only save the editor when this is non-null.
     */
    @Nullable
    private Course getCurrentAnswerInfo() {
        if (currentAnswer == null) {
            return null;
        } else {
            return currentAnswer.getSurvey();
        }
    }

    @Override
    protected JComponent createContent() {
        totalProgressLabel = ComponentFactory.createLabel();
        totalProgressBar = new JProgressBar(SwingConstants.HORIZONTAL,0,10);
        questionProgressLabel = ComponentFactory.createLabel();
        questionProgressBar = new JProgressBar(SwingConstants.HORIZONTAL,0,10);

        questionComboBox = new EmptyAwareComboBox<>(null, null, "<Keine weiteren Fragen zu bewerten>");
        // Question labels become plain text: markup and line prefixes are stripped, each run of
        // carriage returns, line feeds and pipe characters becomes one space, and the result is
        // cut to 110 characters.
        questionComboBox.setItemFormatter((Formatter) value -> {
            if (value instanceof Frage) {
                return Stuff.abbreviate(MathQuestionEditor.toPlainText(MarkupFormatter.stripLinePrefixes(MarkupFormatter.stripAllMarkup(((Frage)value)
                                .getLabel(Language.CANONICAL_LANGUAGE))), false).replaceAll("[\\r\\n|\\n]+", " "),
                        110);
            } else {
                return value.toString();
            }
        });
        questionComboBox.addActionListener(e -> {
            // Selections made by the code stop here; a pick by the user goes to displayNextAnswer,
            // which first puts any shown answer back into its queue.
            if (!userSelectionEnabled) {
                return;
            }
            displayNextAnswer();
        });

        idLabel = ComponentFactory.createLabel();

        answerPanel = new FreeTextResultEditor();

        submitButton = new ScoringButton("eintragen (Strg-\u21b5)");
        submitButton.addActionListener(e -> submitAnswer());
        deferButton = new ScoringButton("zurückstellen (Strg-U)");
        deferButton.addActionListener(e -> deferAnswer());
        undoButton = new ScoringButton("Ein Schritt zurück (Strg-\u2190)");
        undoButton.addActionListener(e -> undoStep());

        ScoringKeyListener keyListener = new ScoringKeyListener(this);

        // Two columns: labels are right-aligned, and fields are left-aligned and grow. skip(1)
        // places a component in the field column, and split puts a bar and its label in one cell.
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2),
                new AC().align("right").gap("rel").align("left").grow());

        if (SwingHelpers.getSuppressDialogs()) {
            panel.add(ComponentFactory.createLabel2("ID"));
            panel.add(idLabel);
        }
        panel.add(ComponentFactory.createLabel2("Frage"));
        panel.add(questionComboBox);
        panel.add(ComponentFactory.createLabel2("Fortschritt (diese Frage)"), new CC().gapTop("rel"));
        panel.add(questionProgressBar, new CC().width("350px").split(2).gapAfter("rel"));
        panel.add(questionProgressLabel, new CC().growX());
        panel.add(ComponentFactory.createLabel2("Fortschritt (gesamt)"), new CC().gapTop("rel"));
        panel.add(totalProgressBar, new CC().width("350px").split(2).gapAfter("rel"));
        panel.add(totalProgressLabel);
        answerPanel.layoutFreeText(panel);
        panel.add(ComponentFactory.createLabel2("Strg-\u2191 für höhere Punktzahl, Strg-\u2193 für niedrigere Punktzahl"), new CC().skip(1));
        panel.add(submitButton, new CC().skip(1).split(3));
        panel.add(deferButton);
        panel.add(undoButton);

        SwingHelpers.addKeyListenerRecursive(panel, keyListener);
        return panel;
    }

    @Override
    public void reload() {
        // Only the cache and the cursor are reset; the queues are rebuilt by the next refresh,
        // which then goes to displayNextAnswer instead of putting back a held answer.
        Application.getDatabase().reloadCache();
        currentAnswer = null;
        currentQuestion = null;

    }
    public static Map<Frage, List<Comment>> loadAnswersByQuestion() {
        Evaluation evaluation = Application.getDatabase();
        // Load answers for all freetext questions that are not marked as scored in the database
        Map<Frage, List<Comment>> comments = new HashMap<>();
        // A comment counts as scored when the vote whose id equals its number has an item for its
        // question; a comment with no such vote counts as unscored.
        List<Comment> evaluated = Comment.loadForEvaluation(evaluation, DataSourceType.NORMAL);
        Set<Integer> qids = StreamEx.of(evaluated).map(Comment::getQuestionId).toSet();
        List<Integer> rawIds = VoteRepository.findRawIdsWithoutTokenFor(evaluation.getSurveyIds());
        List<SurveyParticipation> votes;
        try (StringsCache stringsCache = new StringsCache()) {
            votes = VoteRepository.loadVotes(stringsCache, rawIds, qids, DataSourceType.NORMAL);
        }
        // When no votes are loaded, no comment is added and the map stays empty.
        if (votes != null && !votes.isEmpty()) {
            for (Comment loadedKommentar : evaluated) {
                boolean scored = false;
                Optional<SurveyParticipation> maybeVote = StreamEx.of(votes).findFirst(v -> v.getId() == loadedKommentar.getNumber());
                if (maybeVote.isPresent()) {
                    scored = StreamEx.of(maybeVote.get().getItems(DataSourceType.NORMAL))
                            .findFirst(v -> v.getQuestionId() == loadedKommentar.getQuestionId()).isPresent();
                }

                if (!scored) {
                    comments.computeIfAbsent(loadedKommentar.getQuestion(), k -> new ArrayList<>()).add(loadedKommentar);
                }
            }
        }
        return comments;
    }

    @Override
    public void refresh() {
        if (!initialized) {
            initView();
        }
        // Counters restart with each load, and totalCount is the sum of the queue sizes; for
        // example, queues of 3 and 5 answers give 8.
        totalCount = 0;
        doneCount = 0;
        remainingAnswersByQuestion = loadAnswersByQuestion();
        for (List<Comment> answers:
                remainingAnswersByQuestion.values()) {
            totalCount += answers.size();
        }
        totalProgressBar.setMaximum(totalCount);
        // HashMap keys have no fixed order, so this first list is unsorted, while
        // refreshQuestionList sorts by the exam's question list.
        questionComboBox.setItemsList(remainingAnswersByQuestion.keySet(), false);
        if (!remainingAnswersByQuestion.keySet().isEmpty()) {
            userSelectionEnabled = false;
            questionComboBox.setSelectedIndex(0);
            userSelectionEnabled = true;
        }
        // An answer still held from before goes back through deferAnswer; currentQuestion is
        // cleared first so the selected question is taken up afresh.
        if (currentAnswer != null) {
            // restore last answer
            currentQuestion = null;
            deferAnswer();
        } else {
            displayNextAnswer();
        }
        answerPanel.setQuestion(currentQuestion);
        answerPanel.setCandidate(getCurrentAnswerInfo());
        lastAnswer = null;
        lastQuestion = null;
    }

    private void displayNextAnswer() {
        // deferAnswer requeues the shown answer and calls back into this method with currentAnswer
        // cleared.
        if (currentAnswer != null) {
            // restore last answer
            deferAnswer();
            return;
        }
        // A question whose queue has run empty leaves the map and the combo list, and the first
        // remaining question becomes selected.
        if (currentQuestion!= null && remainingAnswers != null && remainingAnswers.isEmpty()) {
            remainingAnswersByQuestion.remove(currentQuestion);
            refreshQuestionList();
        }
        Frage selectedQuestion = questionComboBox.getSelectedValue();
        // On a new question, the question bar's maximum is fixed at the queue's size at that
        // moment, and the position restarts at 1.
        if (currentQuestion == null || !currentQuestion.equals(selectedQuestion)) {
            // question has changed
            if (selectedQuestion != null) {
                currentQuestion = selectedQuestion;

                remainingAnswers = remainingAnswersByQuestion.get(currentQuestion);
                questionProgressBar.setMaximum(remainingAnswers.size());
                questionDoneCount = 1;
            } else {
                currentQuestion = null;
                remainingAnswers = null;
            }
        }
        if (remainingAnswers == null || remainingAnswers.isEmpty()) {
            currentAnswer = null;
        } else {
            // update progress
            totalProgressBar.setValue(doneCount + 1);
            totalProgressLabel.setText(
                    Math.round(100. * (doneCount + 1) / totalCount) + "%, "
                            + (doneCount + 1)
                            + " von "
                            + totalCount
                            + " Antworten");
            questionProgressBar.setValue(questionDoneCount);
            questionProgressLabel.setText(
                    Math.round(100. * questionDoneCount / questionProgressBar.getMaximum()) + "%, "
                            + questionDoneCount
                            + " von "
                            + questionProgressBar.getMaximum()
                            + " Antworten");
            currentAnswer = remainingAnswers.remove(0);
        }
        // An answer without a loaded key is dropped; it was already taken off the queue, so it
        // does not come back until answers are loaded again.
        if (currentAnswer != null && currentAnswer.getLoadedKey() == null) {
            currentAnswer = null;
        }
        deferButton.setEnabled(currentAnswer != null);
        submitButton.setEnabled(currentAnswer != null);
        undoButton.setEnabled(lastAnswer != null);

        answerPanel.setQuestion(currentQuestion);
        if (currentAnswer == null) {
            idLabel.setText(null);
            totalProgressBar.setValue(0);
            totalProgressLabel.setText("");
            questionProgressBar.setValue(0);
            questionProgressLabel.setText("");
        } else {
            idLabel.setText(currentAnswer.getLoadedKey().toString());
            Course info = getCurrentAnswerInfo();
            answerPanel.setCandidate(info);
        }
        Application.refreshAll();
    }

    private void refreshQuestionList() {
        List<Frage> questions = new ArrayList<>(remainingAnswersByQuestion.keySet());
        // sort by question list

        questions.sort(Comparator.comparingInt(KlausApplication.getExamModel().getQuestionList()::indexOf));

        questionComboBox.setItemsList(questions, false);
        if (questionComboBox.getItemCount() > 0) {
            userSelectionEnabled = false;
            questionComboBox.setSelectedIndex(0);
            userSelectionEnabled = true;
        }
    }

    void deferAnswer() {
        if (currentAnswer != null && deferButton.isEnabled()) {
            // A failed save aborts and leaves the answer displayed.
            if (getCurrentAnswerInfo() != null && !answerPanel.saveResult()) {
                // cancel
                return;
            }
            // A deferred answer goes to the tail of its queue, so it comes back after all the
            // others; it is not counted as done.
            remainingAnswers.add(currentAnswer);
            currentAnswer = null;
            displayNextAnswer();
        }
    }

    void submitAnswer() {
        if (!userSelectionEnabled) {
            return;
        }
        // An answer without a course, or a failed save, leaves the answer displayed and changes no
        // counters.
        if (submitButton.isEnabled()) {
            // The last question and answer are recorded once saving succeeds, so undo targets the
            // last submitted step.
            if (getCurrentAnswerInfo() != null && answerPanel.saveResult()) {
                lastQuestion = currentQuestion;
                lastAnswer = currentAnswer;
                doneCount++;
                questionDoneCount++;
                MessageBus.info("Erfolgreich eingetragen");
                currentAnswer = null;
                displayNextAnswer();

            }
        }
    }

    void undoStep() {
        // Only one step can be undone, because lastAnswer is cleared below.
        if (lastAnswer != null && undoButton.isEnabled()) {
            if (getCurrentAnswerInfo() != null && !answerPanel.saveResult()) {
                // cancel
                return;
            }
            if (currentAnswer != null) {
                // restore deferred answer
                remainingAnswers.add(0, currentAnswer);
            }
            Frage selectedQuestion = questionComboBox.getSelectedValue();
            if (selectedQuestion != null && selectedQuestion.equals(lastQuestion)) {
                // Both answers are inserted at index 0, so the undone answer comes first, ahead of
                // the one that was on screen.
                remainingAnswers.add(0, lastAnswer);
                questionDoneCount--;
            } else {
                // When the undone question is no longer selected, the undone answer goes to the
                // front of its question's queue, which is created if needed.
                List<Comment> remainingAnswers1 = remainingAnswersByQuestion.computeIfAbsent(lastQuestion, k -> new LinkedList<>());
                remainingAnswers1.add(0, lastAnswer);
                questionDoneCount = 1;
            }
            doneCount--;
            lastAnswer = null;
            lastQuestion = null;
            currentAnswer = null;
            // With currentQuestion cleared, displayNextAnswer treats the selected question as
            // newly chosen: it fetches that question's queue again and restarts the position at 1.
            currentQuestion = null;
            // The first question in sorted order is selected, which need not be the one that was
            // undone.
            refreshQuestionList();
            displayNextAnswer();
        }
    }

}
