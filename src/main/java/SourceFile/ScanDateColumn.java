/*
 * Read-only column of the image comment table that shows each comment's timestamp as the scan
 * date.
 */
package SourceFile;

class ScanDateColumn extends TableColumn2 {
    final ImageCommentTableModel model;

    ScanDateColumn(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<SortKey> getType() {
        return SortKey.class;
    }

    /**
     * Wraps the timestamp in a new SortKey on every call, the same way the blocked-until column
     * wraps its time.
     */
    public SortKey getScanDate(int row) {
        return new SortKey(model.itemAt(row).getTimestamp());
    }


    @Override
    public String getName3() {
        return "Scandatum";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getScanDate(rowIndex);
    }
}
