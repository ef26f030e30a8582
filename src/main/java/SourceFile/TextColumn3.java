/*
 * Raw-typed table column over an image comment model; each cell is the transcription of the
 * model's item at that row, read fresh on every call.
 */
package SourceFile;

/**
 * Read-only column showing the transcription text of each comment.
 */
class TextColumn3 extends TableColumn2 {

    final ImageCommentTableModel model;

    TextColumn3(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getTranscription(int row) {
        return model.itemAt(row).getTranscription();
    }

    @Override
    public String getName3() {
        return "Text";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getTranscription(rowIndex);
    }
}
