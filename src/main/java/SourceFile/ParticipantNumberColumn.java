/*
 * Column that shows, for each row, the display value of the return-rate target the response table
 * model holds at that index; it has no edit handling.
 */
package SourceFile;

class ParticipantNumberColumn extends TableColumn2 {

    final SurveyResponseTableModel model;

    ParticipantNumberColumn(SurveyResponseTableModel model) {
        this.model = model;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelveranstaltung.colname.parti.num");
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getValue(int row) {
        ReturnRateTarget target = model.getTargetAt(row);
        return target.getDisplayValue();
    }
}
