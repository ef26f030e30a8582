package SourceFile;

import java.util.List;

/**
 * The panel for displaying and modifying questions.
 */
public class QuestionPanel extends ElementPanel {


    private final StringListTableModel model;

    public QuestionPanel(StringListTableModel model) {
        super(model);
        this.model = model;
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
     * Only column widths are taken from the list. The questions are not loaded into the model
     * here, and colorLeft is passed on to updateState.
     */
    public void setQuestions(List<String> questions, boolean colorLeft) {
        getModel().applyColumnWidths(questions);
        updateState(colorLeft);
    }

}
