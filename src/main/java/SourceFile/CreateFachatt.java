/*
 * Creates fachatt, a table of named attribute values attached to rows of fach.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

@SuppressWarnings("unused")
public class CreateFachatt extends Migration {

    public static final Logger logger = Logger.getLogger(CreateFachatt.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "create_fachatt";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021, Calendar.MAY, 26, 11, 30).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // The primary key (id, attid) allows one value per attribute name and fach, and the
        // foreign key rejects ids not present in fach; attid holds up to 20 characters while att
        // is declared VARCHAR(MAX).
        executeUpdate3(con, dialect, "CREATE TABLE fachatt (" +
                "   id    INT           NOT NULL," +
                "   attid VARCHAR(20)   NOT NULL," +
                "   att   VARCHAR(MAX) NOT NULL," +
                "   CONSTRAINT fachatt_pkey PRIMARY KEY (id, attid)," +
                "   CONSTRAINT fachatt_fach_ref FOREIGN KEY (id) REFERENCES fach (id));"
        );

    }
}
