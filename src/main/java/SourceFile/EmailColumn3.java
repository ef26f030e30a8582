/*
 * Column that shows the email address of the person behind each email-log row, read from the
 * owner's shared entry list by row index.
 */
package SourceFile;

class EmailColumn3 extends TableColumn2 {
    final EmailLogTableModel owner;

    EmailColumn3(EmailLogTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "E-Mail";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        return owner.entries.get(row).getPersonId().getEmail();
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
