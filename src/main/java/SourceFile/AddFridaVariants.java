/*
 * Creates two tables tied to vatyp: vatyplock, which records a benutzer and an until timestamp per
 * vatyp, and vatypatt, which stores named attribute values per vatyp.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class AddFridaVariants extends Migration {
    @Override
    @NonNls
    public String getName() {
        return "add_frida_variants";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2022,Calendar.DECEMBER,8,12,30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // vatyplock declares no primary key, so the schema does not stop several rows for the same
        // vatyp and user; both foreign keys name the referenced id column explicitly.
        executeUpdate3(connection, dialect,
                """
                        CREATE TABLE vatyplock (
                           vatypid      INT       NOT NULL,
                           benutzerid   INT       NOT NULL,
                           until        TIMESTAMP NOT NULL,
                           CONSTRAINT vatyplock_vatyp_ref FOREIGN KEY (vatypid) REFERENCES vatyp(id),
                           CONSTRAINT vatyplock_benutzer_ref FOREIGN KEY (benutzerid) REFERENCES benutzer(id)
                        );
                        """);
        // As in benutzeratt, the key (id, attid) holds one value of up to 4000 characters per
        // attribute name and vatyp.
        executeUpdate3(connection,dialect,
                """
                        CREATE TABLE vatypatt (
                           id    INT           NOT NULL,
                           attid VARCHAR(20)   NOT NULL,
                           att   VARCHAR(4000) NOT NULL,
                           CONSTRAINT vatypatt_pkey PRIMARY KEY (id, attid),
                           CONSTRAINT vatypatt_vatyp_ref FOREIGN KEY (id) REFERENCES vatyp
                        );
                        """);
    }
}
