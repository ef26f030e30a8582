/*
 * Column that shows, for each row, the dated message from that row's return-rate target, which it
 * fetches from the response table model.
 */
package SourceFile;

class LastRatingColumn extends TableColumn2 {

    final SurveyResponseTableModel model;

    LastRatingColumn(SurveyResponseTableModel model) {
        this.model = model;
    }

    @Override
    public String getName3() {
        return "Zeitpunkt und Art der letzten Bewertung";
    }

    @Override
    protected Class<DatedMessage> getType() {
        return DatedMessage.class;
    }

    public DatedMessage getValue(int row) {
        ReturnRateTarget target = model.getTargetAt(row);
        return target.getDataFilter();
    }
}
