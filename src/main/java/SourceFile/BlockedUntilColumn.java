/*
 * Read-only column of the image comment table that shows each row's transcription start time,
 * wrapped in a SortKey, and is excluded from search.
 */
package SourceFile;

class BlockedUntilColumn extends TableColumn2 {
    final ImageCommentTableModel model;

    BlockedUntilColumn(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<SortKey> getType() {
        return SortKey.class;
    }

    /**
     * Wraps getTranscribeStarted in a new SortKey on every call; the header labels this time as
     * blocked-until.
     */
    public SortKey getBlockedUntil(int row) {
        return new SortKey(model.itemAt(row).getTranscribeStarted());
    }

    protected boolean isSearchable() {
        return false;
    }

    @Override
    public String getName3() {
        return "gesperrt bis";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getBlockedUntil(rowIndex);
    }
}
