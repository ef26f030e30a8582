/*
 * Collects mail log rows from a result set. Each added row becomes a new PersonMailLog filled from
 * that row, and entries are kept in insertion order until clear is called.
 */
package SourceFile;

import java.util.LinkedList;
import java.util.List;

public class MailLogRows implements RowCollector
{
    /**
     * Package-visible so that PersonMailLog2 can copy the collected entries when it loads.
     */
    final List<PersonMailLog> entries = new LinkedList<>();


    protected MailLogRows()
    {
    }


    @Override
    public void clear()
    {
        entries.clear();
    }


    @Override
    public void addRow(ResultSetWrapper row)
    {
        PersonMailLog entry = new PersonMailLog();
        entry.fillFromRow(row);
        entries.add(entry);
    }
}
