/*
 * Table model that lists ImageComment records, one per row, with a fixed set of nine columns.
 * setItems copies the given list into the model and records its size. Columns read their row
 * through itemAt, and getRowObject returns the record itself to the FilteredTableModel base. The
 * column array is built on the first request and reused after that.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class ImageCommentTableModel extends FilteredTableModel {
    private List<ImageComment> items = new ArrayList<>();

    /**
     * Kept apart from items and set only in setItems, so changing the list any other way would not
     * change the reported row count.
     */
    private int rowCount;

    private TableColumn2<?>[] columns;

    @Override
    protected List<ImageComment> getItems() {
        return items;
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelImageComment";
    }

    /**
     * Takes a raw List whose elements itemAt hands out as ImageComment objects. Clearing first
     * means each call replaces the previous rows.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        this.rowCount = items.size();
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        if (columns == null) {
            ArrayList<TableColumn2> tableColumnList = new ArrayList<>();

            tableColumnList.add(new StatusColumn3(this));
            tableColumnList.add(new RawDataIdColumn3(this));
            tableColumnList.add(new EventColumn(this));
            tableColumnList.add(new TextColumn3(this));
            tableColumnList.add(new BlockedUntilColumn(this));
            tableColumnList.add(new QuestionTextColumn2(this));
            tableColumnList.add(new QuestionTypeColumn3(this));
            tableColumnList.add(new ImageFileColumn(this));
            tableColumnList.add(new ScanDateColumn(this));

            // The order of the adds above is the column order shown.
            columns = tableColumnList.toArray(new TableColumn2[tableColumnList.size()]);
        }
        return columns;
    }

    public ImageComment getItem(int row) {
        return itemAt(row);
    }

    ImageComment itemAt(int row) {
        return items.get(row);
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public Object getRowObject(int rowIndex) {
        return getItem(rowIndex);
    }
}
