/*
 * Creates benutzeratt, a key-value table that holds named attributes per benutzer row.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class AddFridaUserAtt extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "add_frida_useratt";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.JUNE, 27, 12,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // The primary key (id, attid) allows one value per attribute name and user; attid is
        // limited to 20 characters and att to 4000, and the foreign key requires the id to exist
        // in benutzer.
        executeUpdate3(connection, dialect, //language=SQL
                """
                        CREATE TABLE benutzeratt (
                           id    INT           NOT NULL,
                           attid VARCHAR(20)   NOT NULL,
                           att   VARCHAR(4000) NOT NULL,
                           CONSTRAINT benutzeratt_pkey PRIMARY KEY (id, attid),
                           CONSTRAINT benutzeratt_benutzer_ref FOREIGN KEY (id) REFERENCES benutzer
                        );
                        """);
    }
}
