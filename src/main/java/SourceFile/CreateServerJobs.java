/*
 * Sets up storage for server jobs: a serverjob table of jobs tied to an evaluation, and a
 * serverjoblog table of log entries tied to a job and optionally to a veranstaltung. Each table is
 * preceded by creating a sequence through the dialect, and the order of the steps is fixed by the
 * foreign keys.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class CreateServerJobs extends Migration {

    public static final Logger LOGGER = Logger.getLogger(CreateServerJobs.class.getName());

    /**
     * {@inheritDoc}
     */
    @NonNls
    @Override
    public String getName() {
    	return "serverjobs";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.OCTOBER, 24, 14, 30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect,
    		MigrationContext context) throws SQLException {

        // createSequenceStartingAtOne is called before each CREATE TABLE; the tables themselves
        // declare id as a plain NOT NULL INT primary key.
        dialect.createSequenceStartingAtOne(connection, "serverjobseq");
        // serverjob must exist before serverjoblog because serverjoblog_serverjob_ref points at
        // it. evalid must match an evaluation row, while nextcollect, lastcollect, interval,
        // config and note may be null.
        executeUpdate3(connection, dialect,
        		"CREATE TABLE serverjob ("
                        + "\n  id            INT             NOT NULL,"
                        + "\n  evalid        INT             NOT NULL,"
                        + "\n  active        INT             NOT NULL,"
                        + "\n  classname     VARCHAR(200)    NOT NULL,"
                        + "\n  nextcollect   TIMESTAMP,"
                        + "\n  lastcollect   TIMESTAMP,"
                        + "\n  interval      INT,"
                        + "\n  config        VARCHAR(MAX),"
                        + "\n  note          VARCHAR(MAX),"
                        + "\n  CONSTRAINT serverjob_pkey PRIMARY KEY (id),"
                        + "\n  CONSTRAINT serverjob_eval_ref FOREIGN KEY (evalid) REFERENCES evaluation"
                        + "\n)");

            dialect.createSequenceStartingAtOne(connection, "serverjoblogseq");
            // vaid is nullable, so a log entry need not name a veranstaltung, but a non-null vaid
            // must match one. jobid must always match a serverjob row.
            executeUpdate3(connection, dialect,
                    "CREATE TABLE serverjoblog ("
                            + "\n  id        INT         NOT NULL,"
                            + "\n  jobid     INT         NOT NULL,"
                            + "\n  state     INT         NOT NULL,"
                            + "\n  vaid      INT,"
                            + "\n  executed  TIMESTAMP,"
                            + "\n  result    VARCHAR(MAX),"
                            + "\n  note      VARCHAR(MAX),"
                            + "\n  CONSTRAINT serverjoblog_pkey PRIMARY KEY (id),"
                            + "\n  CONSTRAINT serverjoblog_serverjob_ref FOREIGN KEY (jobid) REFERENCES serverjob,"
                            + "\n  CONSTRAINT serverjoblog_va_ref FOREIGN KEY (vaid) REFERENCES veranstaltung"
                            + "\n)");
    }
}
