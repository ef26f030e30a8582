/*
 * Points every serverjob row whose classname is the FixedDate detail results job factory to the
 * SpecificVa factory class, in one UPDATE.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SendDetailResultsSpecificVaMigration extends Migration {

    @Override
    public String getName() {
        return "send_detail_results_specific_va";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2021, Calendar.APRIL, 22, 19, 20).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        // A plain Statement from the connection is used instead of the inherited helpers, so
        // sqlDialect and context play no part here.
        connection.createStatement().execute("UPDATE serverjob SET classname='de.talvano.zensus.serverjobs.sendresult.SendDetailResultsSpecificVaJobFactory' WHERE classname='de.talvano.zensus.serverjobs.sendresult.SendDetailResultsFixedDateJobFactory'");
    }


}
