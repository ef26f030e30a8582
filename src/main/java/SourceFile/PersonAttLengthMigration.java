/*
 * Redefines the att column of the personatt table as VARCHAR(MAX) when migrate is called. getName
 * and getDate give this step its fixed name and timestamp, and all dialect-specific SQL is left to
 * SqlDialect.addColumnWithCopy, which receives the table, column, new type and a trailing true
 * unchanged.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class PersonAttLengthMigration
        extends Migration {
    public static final Logger LOGGER = Logger.getLogger(PersonAttLengthMigration.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "change_personAtt_length";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2020, Calendar.APRIL, 15, 14, 0).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        sqlDialect.addColumnWithCopy(connection, "personatt", "att", "VARCHAR(MAX)", true);
    }
}
