/*
 * Creates a single-column index on rawdata.processed through the shared executeUpdate3 helper,
 * passing the dialect along with the statement; getName and getDate supply the fixed identifier
 * and timestamp for this step.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * add index on rawdata.processed
 */
public class AddProcessedIndex extends Migration {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "addprocessedindex";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2013, Calendar.NOVEMBER, 21, 16, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		executeUpdate3(connection, dialect, "CREATE INDEX rawdata_processed_index ON rawdata (processed)");
	}
}
