/*
 * Column showing, per row, the participation status of the overview dialog's selected participant
 * for that row's object.
 */
package SourceFile;

public class ParticipationStatusColumn extends TableColumn2 {

    final ValuationDetailModel owner;

    /**
     * Creates an instance of ParticipationStatusColumn.
     */
    protected ParticipationStatusColumn(ValuationDetailModel owner) {
        this.owner = owner;
    }


    public DatedLabel getStatus(int row) {
        // The model maps the row index to its row object, and getSelected takes the first entry of
        // the dialog's value list, so that list must hold at least one participant.
        return owner.owner.getSelected().getStatus(owner.getRowObject(row));
    }

    @Override
    public String getName3() {
        return "Teilnahmestatus";
    }

    @Override
    protected Class<DatedLabel> getType() {
        return DatedLabel.class;
    }

    @Override
    protected int getDefaultWidth() {
        return 100;
    }

    @Override
    public Object getValue(int i) {
        return getStatus(i);
    }
}
