/*
 * Redefines the title and suffixtitle columns of the person table as VARCHAR(100), with one
 * SqlDialect.addColumnWithCopy call per column. The two calls touch separate columns, run in the
 * order shown and pass the same trailing true flag.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PersonTitleMaxLengthMigration
        extends Migration {

    @Override
    public String getName() {
        return "change_persontitle_maxlength";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.FEBRUARY, 19, 12, 47).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        sqlDialect.addColumnWithCopy(connection, "person", "title", "VARCHAR(100)", true);
        sqlDialect.addColumnWithCopy(connection, "person", "suffixtitle", "VARCHAR(100)", true);
    }
}
