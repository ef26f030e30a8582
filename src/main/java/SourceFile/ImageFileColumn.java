/*
 * Read-only column of the image comment table that shows each comment's image file name.
 */
package SourceFile;

class ImageFileColumn extends TableColumn2 {
    final ImageCommentTableModel model;

    ImageFileColumn(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Reads the name from the row item on every call, without caching.
     */
    public String getFileName(int row) {
        return model.itemAt(row).getFileName();
    }

    @Override
    public String getName3() {
        return "Bilddatei";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getFileName(rowIndex);
    }
}
