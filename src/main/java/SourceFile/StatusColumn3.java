/*
 * A one-column adapter that shows, for each table row, the label of its item's state, fetched from
 * the model on every read.
 */
package SourceFile;

/**
 * Read-only column showing the label of the comment's state.
 */
class StatusColumn3 extends TableColumn2 {
    final ImageCommentTableModel model;

    StatusColumn3(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getStatus(int row) {
        // Reads through the model on every call, so a changed state shows at the next read without
        // any caching here.
        return model.itemAt(row).getState().getLabel();
    }

    @Override
    public String getName3() {
        return "Status";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getStatus(rowIndex);
    }
}
