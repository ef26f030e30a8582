/*
 * Creates participantseq, starting at the next value drawn from benutzerseq.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CreateParticipantSeq extends Migration {
    @Override
    public String getName() {
        return "create_participant_seq";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, Calendar.JUNE, 7, 15, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // A value of 0 is treated as a failed fetch and aborts the migration before the new
        // sequence is created.
        final int value = dialect.nextSequenceValue("benutzerseq");
        if (value == 0) {
            throw new SQLException("Error fetching nextval for benutzerseq");
        }
        dialect.createSequence(con, "participantseq", value);
    }
}
