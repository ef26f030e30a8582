/*
 * Column showing each course's online start date as a dated message, or the text manuell when no
 * start date is set.
 */
package SourceFile;

import java.util.Date;

public class SurveyStartDateColumn extends TableColumn2 {

    private boolean editable;
    final SurveyTableModel model;

    public SurveyStartDateColumn(SurveyTableModel model) {
        this(model, true);
    }

    public SurveyStartDateColumn(SurveyTableModel model, boolean editable) {
        this.model = model;
        this.editable = editable;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelsurvey.colname.startdate");
    }

    @Override
    protected Class<DatedMessage> getType() {
        return DatedMessage.class;
    }

    @Override
    public boolean isResizable() {
        // Resizability follows the editable flag, which the one-argument constructor sets to true.
        return editable;
    }

    public DatedMessage getValue(int row) {
        Date start = model.getRowItem(row).getOnlineStartDate();
        // Both branches use the same flag and differ only in the date and pattern; a null start
        // date pairs with the fixed text.
        return (start != null) ? new DatedMessage(start, "{0}", true) : new DatedMessage(null, "manuell", true);
    }

}
