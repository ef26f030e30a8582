package SourceFile;

import java.util.List;

/**
 * The panel for displaying and modifying questions.
 */
public class QuestionPanel extends ElementPanel {


    private final StringListTableModel model;

    /** the table of the questions with its toolbar */
    private final ScrollablePanel panel;

    public QuestionPanel(StringListTableModel model) {
        super(model);
        this.model = model;
        // the toolbar is built before anything refreshes it
        panel = createToolbar();
    }

    /**
     * The table of the questions with its toolbar.
     */
    public ScrollablePanel getPanel() {
        return panel;
    }

    /**
     * Commits the current edit and returns the questions that have a text.
     */
    public List<String> getValues() {
        return getElementNames();
    }

    /**
     * Removes all questions.
     */
    public void clear() {
        clearElements();
    }

    /**
     * Like the other editors, the flag is handed on as it is.
     */
    public void setEditable(boolean editable) {
        updateState(editable);
    }

    /**
     * Checks the toolbar again after the maximum number of questions changed.
     */
    public void updateLayout() {
        refresh();
    }

    @Override
    protected String getReadOnlyMessage() {
        return Messages.getString("dquestionpanel.question.not.editable");
    }

    @Override
    protected String getLabel() {
        return Messages.getString("dquestionpanel.title");
    }

    @Override
    protected String getNumericSortLabel() {
        return Messages.getString("dquestionpanel.question.sort.numerical");
    }

    @Override
    protected String getEnlargeLabel() {
        // Reuses the answer panel's message key for the "large table" label.
        return Messages.getString("danswerpanel.show.large.table");
    }

    @Override
    protected String getAddElementLabel() {
        return Messages.getString("dquestionpanel.insert.empty.question");
    }

    @Override
    protected StringListTableModel getModel() {
        return model;
    }

    @Override
    protected String getAlphaSortLabel() {
        return Messages.getString("dquestionpanel.question.sort.alphabetical");
    }

    @Override
    protected String getDeleteLabel() {
        return Messages.getString("dquestionpanel.questions.delete");
    }

    @Override
    protected String getInsertTenLabel() {
        return Messages.getString("dquestionpanel.questions.insert.empty.ten");
    }

    @Override
    protected String getInsertEmptyLabel() {
        return Messages.getString("dquestionpanel.questions.insert.empty");
    }


    /**
     * Loads the questions into the model, replacing its rows; colorLeft is passed on to
     * updateState.
     */
    public void setQuestions(List<String> questions, boolean colorLeft) {
        StringListTableModel model = getModel();
        model.reset();
        for (String question : questions) {
            model.insertEntry(-1, question, 0);
        }
        updateState(colorLeft);
    }

}
