/*
 * Column that shows the last name of the person behind each email-log row, under a localized
 * header taken from Messages.
 */
package SourceFile;

class LastNameColumn4 extends TableColumn2 {
    final EmailLogTableModel owner;

    LastNameColumn4(EmailLogTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return Messages.getString("participants.last.name", new Object[0]);
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        return owner.entries.get(row).getPersonId().getLastName();
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
