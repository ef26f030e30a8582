/*
 * Migration that creates the sequence tokenmaillogseq and then the tokenmaillog table, both
 * through the given dialect. Each row records an email address, a token, a send time and an
 * integer parameter. id is the primary key, and token must exist in the token table.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class CreateTokenMailLog extends Migration {

    private static final Logger logger = Logger.getLogger(CreateTokenMailLog.class.getName());


    @Override
    public String getName() {
        return "create_token_mail_log";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, 12, 30, 13, 0 ).getTime();
    }


    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        dialect.createSequenceStartingAtOne(connection,"tokenmaillogseq");
        // emailaddress and token are VARCHAR without a length and every column is NOT NULL, so
        // inserts must supply all five values.
        executeUpdate3(connection,dialect, "CREATE TABLE tokenmaillog ("
                                                           + "  id              INT       NOT NULL,"
                                                           + "  emailaddress    VARCHAR   NOT NULL,"
                                                           + "  token           VARCHAR   NOT NULL,"
                                                           + "  maildate        TIMESTAMP NOT NULL,"
                                                           + "  logparameter    INT       NOT NULL,"
                                                           + "  CONSTRAINT tokenmaillog_token_ref FOREIGN KEY (token) REFERENCES token,"
                                                           + "  CONSTRAINT tokenmaillog_pkey PRIMARY KEY (id))");

    }
}
