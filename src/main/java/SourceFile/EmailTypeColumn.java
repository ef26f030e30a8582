/*
 * Read-only column that shows the label of each email-log row's mail type, with a default width of
 * 80 and a maximum of 120.
 */
package SourceFile;

class EmailTypeColumn extends TableColumn2 {
    final EmailLogTableModel owner;

    EmailTypeColumn(EmailLogTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Typ der E-Mail";
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        return owner.entries.get(row).getMailType().getLabel();
    }

    @Override
    public int getDefaultWidth() {
        return 80;
    }

    @Override
    public int getMaxWidth() {
        return 120;
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
