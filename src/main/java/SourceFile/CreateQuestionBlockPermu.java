/*
 * Creates the questionblockpermu table in a single statement, linking a veranstaltung, a
 * questionblock and a frage to an integer reihenfolge.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * creates table questionblockpermu
 */
public class CreateQuestionBlockPermu extends Migration {
    private static final Logger LOGGER = Logger.getLogger(CreateQuestionBlockPermu.class.getName());

    @Override
    public String getName() {
        return "questionblockpermu";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.MAY, 16, 13, 0, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Questionblockpermu enthält die Fragenreihenfolge pro Veranstaltung
        executeUpdate3(connection, dialect,
                "CREATE TABLE questionblockpermu (\n"
                        + "  veranstaltungid INT NOT NULL,\n"
                        + "  questionblockid INT NOT NULL,\n"
                        + "  frageid         INT NOT NULL,\n"
                        + "  reihenfolge     INT NOT NULL,\n"
                        + "  CONSTRAINT questionblockpermu_pkey PRIMARY KEY (veranstaltungid, questionblockid, frageid),\n"
                        + "  CONSTRAINT questionblockpermu_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung,\n"
                        + "  CONSTRAINT questionblockpermu_questionblock_ref FOREIGN KEY (questionblockid) REFERENCES questionblock,\n"
                        + "  CONSTRAINT questionblockpermu_frage_ref FOREIGN KEY (frageid) REFERENCES frage\n"
                        + ")");
    }
}
