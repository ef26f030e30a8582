/*
 * For evaluations that show a confirmation and have the PDF flag set to ja, replaces the
 * questConfirmPdf setting with a qpWebSummaryMessage result parameter whose value holds the PDF
 * link and HTML receipt placeholders. Nothing happens unless Initializer.isQuestorProConnection
 * returns true for the connection. The insert and delete statements are prepared once, with text
 * and timestamp bound before the loop, so only the evalid is rebound for each selected evaluation.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class PdfReceiptToVarMigration extends Migration {
    @Override
    public @NonNls String getName() {
        return "convert_pdfreceipt_to_var";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.JANUARY, 13, 12, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        if(!Initializer.isQuestorProConnection(connection)) {
            return;
        }

        PreparedStatement insert = prepare(connection, dialect, "INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified)\n" +
                "VALUES ('qpWebSummaryMessage', '--', 0, ?, ?, ?)\n");
        insert.setString(1, "$$pdfquittungslink$$\n$$htmlquittung$$");
        // One timestamp taken here serves as lastmodified for every inserted row.
        insert.setTimestamp(3, Timestamp.from(Instant.now()));

        PreparedStatement delete = prepare(connection, dialect, "DELETE FROM resultparam WHERE keyrep = 'questConfirmPdf' AND evalid =?\n");

        // Selects evaluations that have a confirmation enabled (value not none) and the PDF flag
        // set to ja; each evalid appears only once even if it has several questConfirm rows.
        try(ResultSet rs = executeQuery3(connection, dialect, "SELECT DISTINCT evalid FROM resultparam WHERE keyrep = 'questConfirm' AND value != 'none'\n" +
                "AND evalid IN (SELECT evalid FROM resultparam WHERE keyrep = 'questConfirmPdf' AND value = 'ja')\n")) {
            while (rs.next()) {
                int evalid = rs.getInt(1);
                insert.setInt(2, evalid);
                insert.executeUpdate();
                // The delete drops every questConfirmPdf row of the evaluation, whatever its
                // value.
                delete.setInt(1, evalid);
                delete.executeUpdate();
            }
        }
    }
}
