/*
 * Moves two per-event attributes from vaatt into new questionnare columns, matched on event id and
 * language. Rows with attid '8' fill pagecount and rows with attid '9' fill printdate. Both
 * columns are created first. Each copy then runs its own select and update statement. The source
 * attribute rows are deleted only after both copies have run.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class AddPrintDateToQuestionnaire extends Migration {
    private static final Logger logger = Logger.getLogger(AddPrintDateToQuestionnaire.class.getName());

    @Override
    public @NonNls
    String getName() {
        return "printdatetoquestionnaire";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.OCTOBER, 25, 12, 00).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        executeUpdate3(con, dialect, "ALTER TABLE questionnare ADD COLUMN printdate TIMESTAMP");
        executeUpdate3(con, dialect, "ALTER TABLE questionnare ADD COLUMN pagecount INT");
        ResultSet rs;

        //Seitenanzahl übertragen
        rs = executeQuery3(con, dialect, "SELECT q.id, vt.att FROM vaatt vt, questionnare q WHERE vt.attid='8' AND vt.id=q.veranstaltungid AND q.lang=vt.lang");
        PreparedStatement ust = prepare(con, dialect, "UPDATE questionnare SET pagecount=? WHERE id=?");
        String pc;
        int pcf;
        while (rs.next()) {
            pc = rs.getString(2);
            try {
                // Values that are not plain integers are skipped. For example, "12" writes 12,
                // while "12 Seiten" leaves pagecount empty for that questionnaire.
                pcf = Integer.parseInt(pc);
            } catch (NumberFormatException e) {
                continue;
            }
            ust.setInt(1, pcf);
            ust.setInt(2, rs.getInt(1));
            // Each match is written at once. If several vaatt rows match the same questionnaire
            // id, the last one read wins.
            ust.executeUpdate();
        }

        //Erstelldatum übertragen
        rs = executeQuery3(con, dialect, "SELECT q.id, vt.att FROM vaatt vt, questionnare q WHERE vt.attid='9' AND vt.id=q.veranstaltungid AND q.lang=vt.lang");
        ust = prepare(con, dialect, "UPDATE questionnare SET printdate=? WHERE id=?");
        Date d;
        while (rs.next()) {
            // A null result from Stuff.parseDate skips the row and leaves printdate empty. The
            // attribute is still deleted at the end.
            d = Stuff.parseDate(rs.getString(2));
            if (d == null) {
                continue;
            }
            ust.setTimestamp(1, new Timestamp(d.getTime()));
            ust.setInt(2, rs.getInt(1));
            ust.executeUpdate();
        }

        //alte veranstaltungsattribute löschen
        executeUpdate3(con, dialect, "DELETE FROM vaatt WHERE attid='8' OR attid='9'");
    }
}
