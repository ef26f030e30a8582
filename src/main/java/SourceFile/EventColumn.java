/*
 * Read-only column of the image comment table that shows the title of the event each comment
 * belongs to.
 */
package SourceFile;

class EventColumn extends TableColumn2 {
    final ImageCommentTableModel model;

    EventColumn(ImageCommentTableModel model) {
        this.model = model;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    /**
     * Reads the title through the row item's event on every call; nothing is cached.
     */
    public String getEventName(int row) {
        return model.itemAt(row).getEvent().getTitle();
    }

    @Override
    public String getName3() {
        return "Veranstaltung";
    }

    @Override
    public Object getValue(int rowIndex) {
        return getEventName(rowIndex);
    }
}
