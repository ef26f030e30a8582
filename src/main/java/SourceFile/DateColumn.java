/*
 * Read-only email-log column that holds each row's mail date, with a default width of 80 and a
 * maximum of 120.
 */
package SourceFile;

class DateColumn extends TableColumn2 {
    final EmailLogTableModel owner;

    DateColumn(EmailLogTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Datum";
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    protected Class<SortKey> getType() {
        return SortKey.class;
    }

    public SortKey getDate(int row) {
        // Each call wraps the entry's mail date in a new SortKey, which matches the type that
        // getType reports.
        return new SortKey(owner.entries.get(row).getMailDate());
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
        return getDate(i);
    }
}
