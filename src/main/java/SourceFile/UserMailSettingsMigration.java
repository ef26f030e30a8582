/*
 * Links mail settings to users by adding an integer column benutzerid to mailsetting and then a
 * foreign key from it to benutzer. The column has to exist before the constraint can name it.
 * Existing rows get NULL, which the foreign key allows.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserMailSettingsMigration extends Migration {

    @Override
    public String getName() {
        return "addusertomailsettings";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2020,GregorianCalendar.MARCH,17,16,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx) throws SQLException {
        executeUpdate3(con, dialect,"ALTER TABLE mailsetting ADD COLUMN benutzerid INT");

        executeUpdate3(con, dialect,"ALTER TABLE mailsetting ADD CONSTRAINT mailsetting_benutzer_ref FOREIGN KEY (benutzerid) REFERENCES benutzer");
    }
}
