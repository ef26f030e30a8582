/*
 * Table column of Boolean type that takes, for each row, the course from the survey table model
 * and reports whether it has results for the custom questionnaire mode.
 */
package SourceFile;

/**
 * Shows whether a questionnaire of the user's own design (an imported PDF) is stored for the
 * survey, as the print actions check it.
 */
public class UserDesignedColumn extends TableColumn2 {

    final SurveyTableModel model;

    public UserDesignedColumn(SurveyTableModel model) {
        this.model = model;
    }

    @Override
    public String getName3() {
        return "Eigener Fragebogen";
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    @Override
    public Object getValue(int row) {
        Course c = model.getRowItem(row);
        return c.hasResultsFor(QuestionnaireMode.TYPE_CUSTOM);
    }
}
