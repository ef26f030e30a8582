/*
 * Rebuilds the bewertung primary key so that layer is part of it, letting rows that differ only in
 * layer exist side by side.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class AddLayerToBewertung extends Migration {
    public static final Logger logger = Logger.getLogger(AddLayerToBewertung.class.getName());

    @NonNls
    @Override
    public String getName() {
        return "add_layer_to_bewertung";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.JUNE, 3, 17, 0).getTime();
    }

    @Override
    public void migrate(Connection conn, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException {
        // The IfExists form lets this step run whether or not a key of that name is present. The
        // new five-column key is added afterwards under the same name.
        sqlDialect.dropConstraintIfExists(conn, "bewertung", "bewertung_pkey");
        sqlDialect.addConstraint(conn, "bewertung", "bewertung_pkey", "PRIMARY KEY (veranstaltungid, personid, antwort, klickfrageid, layer)");
    }
}
