/*
 * Boolean column of a CellModel table telling whether a row's answer state is a KO state. Inactive
 * rows read false and ignore writes. A write adjusts the stored code with the boolean, recomputes
 * the owner's scores and repaints the row.
 */
package SourceFile;

class KoColumn extends TableColumn2 {

    final CellModel owner;

    KoColumn(CellModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return Messages.getString("delementtablemodel.tc.ko");
    }

    @Override
    protected Class<Boolean> getType() {
        return Boolean.class;
    }

    public Boolean isKo(int row) {
        if (!owner.isActiveRow(row)) {
            return false;
        }
        AnswerState a = AnswerState
                .fromCode(owner.entries.get(row).getCount());
        // Only KO_TRUE and KO_FALSE count as KO; every other decoded state gives false.
        return (a == AnswerState.KO_TRUE || a == AnswerState.KO_FALSE);
    }

    protected void setKoAnswer(Boolean value, int row) {
        if (!owner.isActiveRow(row)) {
            return;
        }
        ListEntry entry = owner.entries.get(row);
        // adjustCode derives the new code from the flag and the old code, so the answer part of
        // the code is not set directly here.
        entry.setCount(AnswerState.adjustCode(value.booleanValue(), entry.getCount()));
        owner.updateScores();
        owner.fireTableRowsUpdated(row, row);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected void setValueAt(Object value, int row) {
        setKoAnswer((Boolean) value, row);
    }

    @Override
    public Object getValue(int row) {
        return isKo(row);
    }
}
