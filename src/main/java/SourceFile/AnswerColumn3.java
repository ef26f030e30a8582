/*
 * Serves the correct-answer column of a CellModel table, turning each row's stored count code into
 * an AnswerState and back. Rows whose entry text is blank are inactive: they read as FALSE and
 * ignore writes. A write merges the chosen state into the entry's existing code, recomputes the
 * owner's scores and repaints the row. Renderers are created per row on first use and cached in
 * the owner's map, where the shared cell editor looks them up.
 */
package SourceFile;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class AnswerColumn3 extends TableColumn2 {

    final CellModel owner;

    AnswerColumn3(CellModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return Messages.getString("delementtablemodel.tc.correct");
    }

    @Override
    protected Class<AnswerState> getType() {
        return AnswerState.class;
    }

    public AnswerState getAnswer(int row) {
        // Inactive rows report FALSE instead of decoding their code, so empty rows never show as
        // answered.
        if (!owner.isActiveRow(row)) {
            return AnswerState.FALSE;
        }
        return AnswerState.fromCode(owner.entries.get(row).getCount());
    }

    @Override
    public TableCellRenderer getRenderer(int row) {
        // The renderer is created and cached on first request for a row. The editor reads the same
        // map by row, so it depends on that row's renderer already existing.
        if (owner.renderers.get(row) == null) {
            owner.renderers.put(row, new ItemCellRenderer2(owner));
        }
        return owner.renderers.get(row);
    }

    @Override
    public TableCellEditor getEditor(int row) {
        return owner.cellEditor;
    }

    protected void setAnswer(AnswerState a, int row) {
        if (!owner.isActiveRow(row)) {
            return;
        }
        ListEntry entry = owner.entries.get(row);
        // The new state is merged with the old code through mergeCode rather than replacing it.
        entry.setCount(AnswerState.mergeCode(a, entry.getCount()));
        // Scores are recomputed before the update event, so listeners repaint with current totals.
        owner.updateScores();
        owner.fireTableRowsUpdated(row, row);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected void setValueAt(Object value, int row) {
        setAnswer((AnswerState) value, row);
    }

    @Override
    public Object getValue(int row) {
        return getAnswer(row);
    }

}
