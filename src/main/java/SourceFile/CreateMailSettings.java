/*
 * Creates the mailsetting table and its sequence, then gives serverjob a nullable mailsettingid
 * column that points to one mail setting through a foreign key.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class CreateMailSettings extends Migration
{
    @NonNls
    @Override
    public String getName()
    {
        return "mailsettings";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2019, Calendar.OCTOBER, 30, 15, 30).getTime();
    }

    @Override
    public void migrate(Connection conn, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // The id column gets no default in the DDL below, so this sequence is not tied to it
        // there.
        sqlDialect.createSequenceStartingAtOne(conn, "mailsettingseq");
        // REFERENCES fach and the later REFERENCES mailsetting name no column, so in standard SQL
        // each points at the referenced table's primary key.
        executeUpdate3(conn, sqlDialect, "CREATE TABLE mailsetting (\n" +
                "  id                INT             NOT NULL,\n" +
                "  fachid            INT             NOT NULL,\n" +
                "  name              VARCHAR(200)    NOT NULL,\n" +
                "  lastsuccessful    TIMESTAMP,\n" +
                "  lastchanged       TIMESTAMP,\n" +
                "  config            VARCHAR(MAX),\n" +
                "  note              VARCHAR(MAX),\n" +
                "  CONSTRAINT mailsetting_pkey PRIMARY KEY (id),\n" +
                "  CONSTRAINT mailsetting_fach_ref FOREIGN KEY (fachid) REFERENCES fach\n" +
                ");");
        // The column is added before its foreign key. Existing serverjob rows hold NULL there,
        // which the foreign key accepts.
        executeUpdate3(conn, sqlDialect, "ALTER TABLE serverjob ADD COLUMN mailsettingid INT");
        executeUpdate3(conn, sqlDialect, "ALTER TABLE serverjob ADD CONSTRAINT serverjob_mailsetting_ref FOREIGN KEY (mailsettingid) REFERENCES mailsetting");
    }
}
