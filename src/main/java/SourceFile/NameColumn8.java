/*
 * String column headed "Name" that looks up each row's ReturnRateTarget in the
 * SurveyResponseTableModel and shows the label stored on it. Nothing here writes back.
 */
package SourceFile;

/**
 * Shows each target's label, which is the course name copied when the row was created.
 */
class NameColumn8 extends TableColumn2 {

    final SurveyResponseTableModel model;

    NameColumn8(SurveyResponseTableModel model) {
        this.model = model;
    }

    @Override
    public String getName3() {
        return "Name";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Returns the stored label, not the course's current name.
     */
    public String getValue(int row) {
        ReturnRateTarget target = model.getTargetAt(row);
        return target.getLabel();
    }
}
