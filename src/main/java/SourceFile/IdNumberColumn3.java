/*
 * Column that shows getKvvId() of the Course attached to each email-log entry.
 */
package SourceFile;

class IdNumberColumn3 extends TableColumn2 {
    final EmailLogTableModel owner;

    IdNumberColumn3(EmailLogTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return Messages.getString("participantstable.tc.idnumber", new Object[0]);
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        Course course = owner.entries.get(row).getEventId();

        // Entries without a course, where getEventId() returns null, show a dash.
        if (course == null) {
            return "-";
        }

        return course.getKvvId();
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
