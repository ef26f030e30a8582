/*
 * Adds a participantid column to questionnare and sets it to 0 on existing rows. It then gives the
 * column a zero default and makes the pair (id, participantid) unique.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ParticipantQuests extends Migration{
    @Override
    public String getName() {
        return "participantquests";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018,Calendar.NOVEMBER,23,16,00).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(con, dialect, "ALTER TABLE questionnare ADD COLUMN participantid INT");
        // ADD COLUMN leaves existing rows without a value, so they are filled explicitly. The
        // default set next covers rows inserted later.
        executeUpdate3(con, dialect, "UPDATE questionnare SET participantid=0");
        dialect.setDefaultZero(con, "questionnare", "participantid", "INT");
        executeUpdate3(con, dialect, "ALTER TABLE questionnare ADD CONSTRAINT questionnare_id_parti_unique UNIQUE (id, participantid)");
    }
}
