/*
 * Column that shows the first name of the person behind each email-log row, under a localized
 * header taken from Messages.
 */
package SourceFile;

class FirstNameColumn3 extends TableColumn2 {
    final EmailLogTableModel owner;

    FirstNameColumn3(EmailLogTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return Messages.getString("participantstable.tc.first.name", new Object[0]);
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        return owner.entries.get(row).getPersonId().getFirstName();
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
