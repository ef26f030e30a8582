/*
 * Table column that shows, for each email-log row, the code of the person the logged mail belongs
 * to, read from the owner's shared entry list by row index.
 */
package SourceFile;

class AliasColumn2 extends TableColumn2 {
    final EmailLogTableModel owner;

    AliasColumn2(EmailLogTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return Messages.getString("participantstable.tc.alias", new Object[0]);
    }

    public String getText(int row) {
        return owner.entries.get(row).getPersonId().getCode();
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
