/*
 * Creates the storage for fridaexam records: a sequence starting at one, a fridaexam table tied to
 * an evaluation and a vatyp, and a fridaexamexport table that keeps an export timestamp per exam
 * and vatyp. The steps run in a fixed order because each later table refers to an earlier one.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class AddFridaExam extends Migration {

    public static final Logger LOGGER = Logger.getLogger(AddFridaExam.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "add_fridaexam";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.JUNE, 1, 9,30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // The sequence comes from the dialect helper instead of a literal statement, which leaves
        // the database-specific syntax to SqlDialect.
        dialect.createSequenceStartingAtOne(connection, "fridaexamseq");

        executeUpdate3(connection,dialect, //language=SQL
                """
                CREATE TABLE fridaexam (
                   id           INT          NOT NULL,
                   evaluationid INT          NOT NULL,
                   name         VARCHAR(120) NOT NULL,
                   vatypid      INT          NOT NULL,
                   CONSTRAINT exam_pkey PRIMARY KEY (id),
                   CONSTRAINT exam_evaluation_ref FOREIGN KEY (evaluationid) REFERENCES evaluation,
                   CONSTRAINT exam_vatyp_ref FOREIGN KEY (vatypid) REFERENCES vatyp
                );
                """);
        // fridaexamexport has to be created after fridaexam, since its examid foreign key
        // references that table; the composite key (examid, vatypid) allows one export timestamp
        // per exam and vatyp pair.
        executeUpdate3(connection,dialect, //language=SQL
                """
                CREATE TABLE fridaexamexport (
                   examid        INT        NOT NULL,
                   vatypid       INT        NOT NULL,
                   exportdate    TIMESTAMP  NOT NULL,
                   CONSTRAINT fridaexamexport_pkey PRIMARY KEY (examid, vatypid),
                   CONSTRAINT fridaexamexport_exam_ref FOREIGN KEY (examid) REFERENCES fridaexam,
                   CONSTRAINT fridaexamexport_vatyp_ref FOREIGN KEY (vatypid) REFERENCES vatyp
                );
                """);
    }
}
