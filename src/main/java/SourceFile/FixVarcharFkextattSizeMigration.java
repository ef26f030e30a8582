/*
 * Widens fragenkatalogatt.att again, handing the dialect VARCHAR(MAX) where fix_varchar_size
 * passes VARCHAR(4000) for the same column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class FixVarcharFkextattSizeMigration extends Migration {

	@SuppressWarnings("unused")
	public static final Logger LOG = Logger.getLogger(FixVarcharFkextattSizeMigration.class.getName());

	@Override
	public String getName() {
		return "fix_varchar_fkextatt_size";
	}

	@Override
	public Date getDate() {
		// The date only orders this migration against the others.
		return new GregorianCalendar(2021, Calendar.FEBRUARY, 25, 17, 2).getTime();
	}

	@Override
	public void migrate(Connection conn, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
		// The step is a single dialect call; no key or constraint is dropped here, so nothing has
		// to be removed or restored around it.
		dialect.addColumn(conn, "fragenkatalogatt", "att", "VARCHAR(MAX)");
	}

}
