/*
 * Creates the sequence personmaillogseq, starting at one, and the table personmaillog for
 * sent-mail records.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class CreatePersonMailLog extends Migration {
    @SuppressWarnings("StaticVariableOfConcreteClass")
    private static final Logger logger = Logger.getLogger(CreatePersonMailLog.class.getName());

    @Override
    public String getName() {
        return "create_person_mail_log";
    }

    @Override
    public Date getDate() {
        // month index 12 rolls over into January 2014
        return new GregorianCalendar(2013, 12, 11, 12, 4).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // Für das Protokoll der verschickten Mails
        dialect.createSequenceStartingAtOne(con, "personmaillogseq");
        // Every row needs a person, a mail type and a mail date. veranstaltungid and logparameter
        // may be NULL, so an entry need not belong to a veranstaltung. Any veranstaltungid that is
        // set must exist in veranstaltung, and personid must exist in person.
        executeUpdate3(con, dialect, "CREATE TABLE personmaillog (" + "id INT NOT NULL,personid INT NOT NULL,veranstaltungid INT,mailtype SMALLINT NOT NULL," +
                                             "maildate TIMESTAMP NOT NULL,logparameter INT," + "CONSTRAINT personmaillog_person_ref FOREIGN KEY(personid) REFERENCES person," +
                                             "CONSTRAINT personmaillog_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung," +
                                             "CONSTRAINT personmaillog_pkey PRIMARY KEY (id))");
    }
}
