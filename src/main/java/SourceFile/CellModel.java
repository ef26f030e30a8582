/*
 * Table model for the answer entries of a multiple-choice question, with a comment column, a
 * correct-answer column and, when enabled, a KO column. It keeps the marking flag, which allows a
 * third neutral state, and pushes it to every cached renderer. Only active rows, whose text is not
 * blank, count toward neutral and correct answers. The column array is built once and cached;
 * toggling the KO column clears it and fires a structure change.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class CellModel extends DAnswerTableModel {

    private static final Logger LOGGER = Logger.getLogger(CellModel.class.getName());

    /**
     * Per-row renderers keyed by row index, filled lazily by the answer column; a single editor
     * instance serves every row.
     */
    Map<Integer, ItemCellRenderer2> renderers = new HashMap<>();
    ItemCellEditor cellEditor = new ItemCellEditor(this);

    private boolean markingEnabled;

    private boolean koColumnShown;


    public CellModel(ValueChangeListener editor) {
        super(editor);
    }

    @Override
    public void createItemUpdate(MultipleChoiceQuestion item, boolean deep) {
        super.createItemUpdate(item, deep);
        // Marking is on only when the catalog's getFontSize is true and the item does not disable
        // marking. Existing renderers are updated so cells already on screen follow the new
        // setting.
        markingEnabled = item.getCatalog().getFontSize() && !item.isMarkingDisabled();
        for (ItemCellRenderer2 rc : this.renderers.values()) {
            rc.setMarkingEnabled(markingEnabled);
        }
    }

    @Override
    public TableColumn2<?>[] createColumns() {
        // A null array means the columns must be built; the comment column comes first, then the
        // answer column, then the optional KO column.
        if (this.columns == null) {
            if (koColumnShown) {
                this.columns = new TableColumn2[]{new CommentColumn(this, resetColumnsTitle()), new AnswerColumn3(this), new KoColumn(this)};
            } else {
                this.columns = new TableColumn2[]{new CommentColumn(this, resetColumnsTitle()), new AnswerColumn3(this)};
            }
        }
        return this.columns;
    }

    public void setKoColumnShown(boolean value) {
        // An unchanged value returns early, so no needless structure change reaches the table.
        if (this.koColumnShown == value) {
            return;
        }
        this.koColumnShown = value;
        // Clearing the cache makes the next createColumns build the array with or without the KO
        // column.
        columns = null;
        resetColumns();
        fireTableStructureChanged();
    }

    /**
     * If true then a third 'neutral' gradation is available, false 2 gradations
     * are possible.
     */
    public void setMarkingEnabled(boolean markingEnabled) {
        this.markingEnabled = markingEnabled;
        // Rows with empty text and rows holding the NEUTRAL code are reset to the FALSE code; other
        // rows with text keep whatever code they store.
        if (!markingEnabled) {
            for (int i = 0; i < this.entries.size(); i++) {
                ListEntry entry = this.entries.get(i);
                if (Stuff.isEmpty(entry.getValue(), true) || Integer.valueOf(AnswerState.NEUTRAL.getCode()).equals(entry.getCount())) {
                    entry.setCount(AnswerState.FALSE.getCode());
                }
            }
            // Data changed is fired only on this branch, because only turning marking off can
            // rewrite stored codes.
            fireTableDataChanged();
        }
        for (ItemCellRenderer2 rc : this.renderers.values()) {
            rc.setMarkingEnabled(markingEnabled);
        }
    }

    public boolean isMarkingEnabled() {
        return markingEnabled;
    }

    /**
     * Same as {@link #isMarkingEnabled()}: whether a space key flip may pass through the neutral
     * state.
     */
    public boolean getCurrentOption() {
        return isMarkingEnabled();
    }

    /**
     * Same as {@link #setMarkingEnabled(boolean)}.
     */
    public void setMarked(boolean marked) {
        setMarkingEnabled(marked);
    }

    /**
     * Same as {@link #setKoColumnShown(boolean)}: the KO column is shown while the catalog holds
     * knock-out answers.
     */
    public void setChecked(boolean checked) {
        setKoColumnShown(checked);
    }

    public boolean hasNeutralAnswer() {
        for (int i = 0; i < this.entries.size(); i++) {
            // Returns at the first active row holding the NEUTRAL code; inactive rows are skipped
            // even if they store it.
            if (isActiveRow(i) && this.entries.get(i).getCount().equals(AnswerState.NEUTRAL.getCode())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int countCorrectAnswers() {
        int count = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            // Example: rows TRUE with text, FALSE with text, and TRUE with blank text give 1,
            // because the blank row is inactive.
            if (isActiveRow(i) && AnswerState.fromCode(this.entries.get(i).getCount()).matches(true)) {
                count++;
            }
        }
        return count;
    }

    boolean isActiveRow(int i) {
        // A row is active when its index is below the entry count, its entry is non-null and its
        // text is not blank.
        return i < this.entries.size() && this.entries.get(i) != null && !Stuff.isEmpty(this.entries.get(i).getValue(), true);
    }

}
