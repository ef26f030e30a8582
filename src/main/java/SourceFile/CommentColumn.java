/*
 * Edits an entry's text through the comment column. Nothing is stored in a read-only model. The
 * text of the only correct answer cannot be cleared; an error dialog is shown instead. Otherwise
 * the text is stored, scores are recomputed and the row is repainted.
 */
package SourceFile;

import de.talvano.common.Stuff;

class CommentColumn extends EntryColumn {

    final CellModel owner;

    public CommentColumn(CellModel owner, String name) {
        super(owner, name);
        this.owner = owner;
    }

    @Override
    protected void storeValue(String value, int row) {
        if (owner.readOnly) {
            return;
        }
        // Blank text makes a row inactive, and inactive rows are not counted. So clearing the sole
        // correct row would drop the correct count from 1 to 0.
        if (Stuff.isEmpty(value, true) && owner.countCorrectAnswers() == 1
                && AnswerState.fromCode(owner.entries.get(row).getCount()).matches(true)) {
            GuiFactory.showErrorDialog(Messages.getString("exammceditor.er.minonecorrect"));
            return;
        }
        owner.entries.get(row).setValue(value);
        owner.updateScores();
        owner.fireTableRowsUpdated(row, row);
    }

    @Override
    protected void setValueAt(Object value, int row) {
        storeValue((String) value, row);
    }

}
