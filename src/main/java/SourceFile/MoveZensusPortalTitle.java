/*
 * Deletes the portal.port and portal.title properties for every fachid except 1. Only the entries
 * stored under fachid 1 remain after the migration.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MoveZensusPortalTitle extends Migration {


    @Override
    public String getName() {
        return "movezensusportaltitle";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018,Calendar.OCTOBER,30,12,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(con,dialect,"DELETE FROM properties WHERE fachid!=1 AND (keyrep='portal.port' OR keyrep='portal.title')");
    }
}
