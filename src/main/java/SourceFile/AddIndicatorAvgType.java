/*
 * Adds an avgtype column to indikatorvalue, sets it to 'question' on every existing row and
 * rebuilds the primary key so that it includes the new column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddIndicatorAvgType extends Migration {

    @Override
    public String getName() {
        return "addindicatoravgtype";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2017,Calendar.JUNE,29,14,00).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        executeUpdate3(connection,dialect,"ALTER TABLE indikatorvalue ADD COLUMN avgtype VARCHAR(20)");
        // The fill has to come before the new key, because primary key columns may not hold NULL
        // and the column was just added empty.
        executeUpdate3(connection,dialect,"UPDATE indikatorvalue SET avgtype='question'");
        dialect.createIndex(connection,"indikatorvalue","avgtype","VARCHAR(20)");
        // The old key is dropped so that the name indikatorvalue_pkey is free for the four-column
        // key added next.
        dialect.dropConstraint(connection,"indikatorvalue","indikatorvalue_pkey");
        executeUpdate3(connection,dialect,"ALTER TABLE indikatorvalue ADD CONSTRAINT indikatorvalue_pkey PRIMARY KEY (indikatorid, veranstaltungid, dozentid, avgtype)");
    }
}
