/*
 * Error log column holding each entry's Timestamp as the raw cell value, while its renderer turns
 * that value into display text with Stuff.formatTimestamp.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Timestamp;

class TimestampColumn
extends TableColumn2 {
    final ErrorLogTableModel table;

    TimestampColumn(ErrorLogTableModel model) {
        this.table = model;
    }

    @Override
    public String getName3() {
        return "Zeitstempel";
    }

    public Timestamp getTimestamp(int row) {
        return this.table.getRow(row).getTimestamp();
    }

    @Override
    protected Class<Timestamp> getType() {
        return Timestamp.class;
    }

    @Override
    public Formatter getCustomRenderer() {
        // The formatter casts its argument, so it expects the Timestamp values returned by
        // getValue.
        return object -> Stuff.formatTimestamp((Timestamp)object);
    }

    @Override
    public Object getValue(int row) {
        return this.getTimestamp(row);
    }
}
