/*
 * Column showing each course's online finish date as a dated message, or the text manuell when no
 * finish date is set.
 */
package SourceFile;

import java.util.Date;

public class SurveyEndDateColumn extends TableColumn2 {

    private boolean editable;
    final SurveyTableModel model;

    public SurveyEndDateColumn(SurveyTableModel model) {
        this(model, true);
    }

    public SurveyEndDateColumn(SurveyTableModel model, boolean editable) {
        this.model = model;
        this.editable = editable;
    }

    @Override
    public String getName3() {
        return Messages.getString("tablemodelsurvey.colname.enddate");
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
        Date finish = model.getRowItem(row).getOnlineFinishDate();
        // Both branches use the same flag and differ only in the date and pattern; a null date
        // pairs with the fixed text.
        return (finish != null) ? new DatedMessage(finish, "{0}", true) : new DatedMessage(null, "manuell", true);
    }

}
