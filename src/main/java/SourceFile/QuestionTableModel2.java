/*
 * Table model over a list of questions. setItems copies the given collection and caches its size
 * as the row count, and the column classes map each row index to a question through getItemAt.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;

public abstract class QuestionTableModel2 extends AbstractDataTableModel {

    private ArrayList<AbstractQuestion<?>> items = new ArrayList<>(30);
    private int rowCount;
    protected boolean flag;

    protected QuestionTableModel2(final Collection<AbstractQuestion<?>> items, final boolean flag) {
        setItems(items, flag);
    }

    /**
     * Replaces the contents with a copy. Later changes to the passed collection are not seen, and
     * rowCount changes only here. An empty collection gives zero rows.
     */
    public void setItems(final Collection<AbstractQuestion<?>> items, final boolean flag) {
        this.flag = flag;
        this.items.clear();
        this.items.addAll(items);
        rowCount = this.items.size();
    }

    public AbstractQuestion<?> getItem(final int row) {
        return getItemAt(row);
    }

    /**
     * Throws IndexOutOfBoundsException for a row outside 0 to rowCount-1.
     */
    protected AbstractQuestion<?> getItemAt(final int row) {
        return items.get(row);
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public Object getRowObject(final int row) {
        return getItem(row);
    }
}
