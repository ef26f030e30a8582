/*
 * Email-log table model that gathers the mails of every Person returned by getSections() on the
 * area of the evaluation from Application.getDatabase(), sorted by mail date with the oldest
 * first. reload rebuilds the shared entry list and row count and then notifies listeners.
 * getColumns builds its eight columns on the first call and returns the same array afterwards.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Comparator;

public class AllEmailLogTableModel extends EmailLogTableModel {

    public void reload() {
        entries.clear();

        Evaluation evaluation = Application.getDatabase();

        for (Person person : evaluation.getArea().getSections()) {
            entries.addAll(person.getMailsOf(evaluation));
        }

        entries.sort(Comparator.comparing(PersonMailLog::getMailDate));

        // rowCount is kept apart from entries, so it has to be set after each rebuild or the table
        // keeps reporting the old size.
        rowCount = entries.size();

        fireTableDataChanged();
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        if (columnsCache == null) {
            ArrayList<TableColumn2<?>> list = new ArrayList<>();

            list.add(new DateColumn(this));
            list.add(new FirstNameColumn3(this));
            list.add(new LastNameColumn4(this));
            list.add(new AliasColumn2(this));
            list.add(new IdNumberColumn3(this));
            list.add(new EmailColumn3(this));
            list.add(new KlopsTokenColumn(this));
            list.add(new EmailTypeColumn(this));

            columnsCache = list.toArray(new TableColumn2[0]);
        }

        return columnsCache;
    }

    @Override
    public Object getRowObject(int row) {
       return super.getEntry(row);
    }
}
