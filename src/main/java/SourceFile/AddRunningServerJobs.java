/*
 * Creates the runningserverjobs table, which holds a server job's last message and records whether
 * and by whom it was canceled.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class AddRunningServerJobs extends Migration {

    /**
     * {@inheritDoc}
     */
    @NonNls
    @Override
    public String getName() {
        return "addrunningserverjobs";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2022, Calendar.DECEMBER, 15, 12, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
    // Because jobid is both the primary key and a foreign key to serverjob, a job can have at most
    // one row here, and only jobs that exist in serverjob can appear. The canceled column must
    // always be given, while lastmessage and canceledby may be null.
    executeUpdate3(connection, dialect, "CREATE TABLE runningserverjobs\n" +
                    "(\n" +
                    "    jobid          INT NOT NULL,\n" +
                    "    lastmessage    VARCHAR(MAX),\n" +
                    "    canceled       BOOLEAN NOT NULL,\n" +
                    "    canceledby     VARCHAR(MAX),\n" +
                    "    CONSTRAINT runningserverjobs_serverjob_ref FOREIGN KEY (jobid) REFERENCES serverjob,\n" +
                    "    CONSTRAINT runningserverjobs_pkey PRIMARY KEY (jobid)\n" +
                    ");\n");
    }
}
