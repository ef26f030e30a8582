/*
 * Replaces the userlog table with a new audit log. It creates auditlogvas and auditlog, renames
 * the retention property key, and copies every userlog row through AuditLog.insertEntry. Only then
 * does it drop userlog and its sequence, so a failed copy leaves the old table in place.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CreateAuditlog extends Migration {
    @Override
    public String getName() {
        return "create_auditlog";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2016, Calendar.APRIL, 11, 17, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        executeUpdate3(con, dialect, "CREATE TABLE auditlogvas (" + "timestmp TIMESTAMP NOT NULL," + "eventtype INT NOT NULL," + "benutzerid INT," +
                                             "reihenfolge INT NOT NULL," + "vaid INT NOT NULL," + "vaname VARCHAR(4000) NOT NULL)");
        executeUpdate3(con, dialect, "CREATE TABLE auditlog (" + "timestmp TIMESTAMP NOT NULL," + "eventtype INT NOT NULL," + "benutzerid INT," +
                                             "benutzername VARCHAR(20)," + "fachid INT," + "fachname VARCHAR(50)," + "evalid INT," + "evalname VARCHAR(300)," +
                                             "details VARCHAR(4000) NOT NULL)");
        // Zeitdauer für das Speichern der Log-Daten
        final PreparedStatement stmt = prepare(con, dialect, "UPDATE properties SET keyrep=? WHERE keyrep=?");
        // Only the key changes, so the stored month count keeps its value; if no row has the old
        // key, nothing is updated and no error is raised.
        stmt.setString(1, "auditlog.logmonths");
        stmt.setString(2, "userlog.expire.months");
        stmt.executeUpdate();
        // Such die Einträge im Userlog
        final ResultSet userlogResult = executeQuery3(con, dialect, "SELECT * FROM userlog");
        // All rows are read before any audit entry is written, so the userlog result set is fully
        // consumed before inserts run on the same connection.
        final List<UserLogEntry> userlogSubList = new ArrayList<>();
        while (userlogResult.next()) {
            // getInt returns 0 for SQL NULL, so a row without evalid, fachid or userid carries 0
            // into the audit entry.
            userlogSubList.add(new UserLogEntry(userlogResult.getInt("id"), userlogResult.getTimestamp("timestmp"), userlogResult.getInt
                    ("eventtype"), userlogResult.getInt("evalid"), userlogResult.getInt("fachid"), userlogResult.getInt("userid"), userlogResult.getString("username")));
        }
        // Und schreibt sie in den Auditlog
        for (final UserLogEntry currentUserLogEntry : userlogSubList) {
            final AuditEventType type;
            // Codes 1, 2 and 3 map to opening an evaluation, closing it and viewing the user log;
            // any other code throws and stops the migration before userlog is dropped.
            if (currentUserLogEntry.eventType == 1) {
                type = AuditEventType.OPEN_EVAL;
            } else if (currentUserLogEntry.eventType == 2) {
                type = AuditEventType.CLOSE_EVAL;
            } else if (currentUserLogEntry.eventType == 3) {
                type = AuditEventType.VIEW_USER_LOG;
            } else {
                throw new IllegalStateException("unknown user log event " + currentUserLogEntry.eventType);
            }
            AuditLog.insertEntry(con, currentUserLogEntry.timestamp, type, currentUserLogEntry.userId, currentUserLogEntry.userName, currentUserLogEntry.fachId,
                                        "", currentUserLogEntry.evalId, "", "");
        }
        dialect.dropTable(con, "userlog");
        dialect.dropSequence(con, "userlogseq");
    }
}
