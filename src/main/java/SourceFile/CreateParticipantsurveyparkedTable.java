/*
 * Creates participantsurveyparked, which records for a participant and a survey the language, the
 * park time and the number of recognized pages.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CreateParticipantsurveyparkedTable extends Migration {
    @Override
    public String getName() {
        return "create_participantsurveyparked_table";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.JANUARY, 3, 22, 0).getTime();
    }

    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // The primary key (participantid, surveyid) keeps one parked row per participant and
        // survey. surveyid references veranstaltung rather than a separate survey table, and lang
        // holds two characters.
        executeUpdate3(con, dialect, "CREATE TABLE participantsurveyparked (" +
                "   participantid   INT        NOT NULL," +
                "   surveyid        INT        NOT NULL," +
                "   lang            VARCHAR(2) NOT NULL," +
                "  parktime        TIMESTAMP  NOT NULL," +
                "   pagesrecognized INT        NOT NULL," +
                "   CONSTRAINT participantsurveyparked_participant_ref FOREIGN KEY (participantid) REFERENCES participant," +
                "  CONSTRAINT participantsurveyparked_veranstaltung_ref FOREIGN KEY (surveyid) REFERENCES veranstaltung," +
                "  CONSTRAINT participantsurveyparked_pkey PRIMARY KEY (participantid, surveyid))"
        );
    }
}
