/*
 * Table column showing the raw data id of the model's item at each row, typed Integer and marked
 * as not searchable.
 */
package SourceFile;

/**
 * Read-only Integer column of raw data ids, excluded from text search.
 */
class RawDataIdColumn3 extends TableColumn2 {
    final ImageCommentTableModel model;

    RawDataIdColumn3(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<Integer> getType() {
        return Integer.class;
    }

    public Integer getRawDataId(int row) {
        // The value is read from the row's item on every call; nothing is cached.
        return model.itemAt(row).getRawDataId();
    }

    protected boolean isSearchable() {
        return false;
    }

    @Override
    public String getName3() {
        return "Rohdaten-ID";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getRawDataId(rowIndex);
    }
}
