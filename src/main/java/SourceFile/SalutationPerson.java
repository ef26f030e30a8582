/*
 * Adds a VARCHAR(100) salutation column to person through dialect.addColumnWithDefault, passing
 * the column type and a default value; getName and getDate supply this migration's identifier and
 * timestamp.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * add column person.salutation
 */
public class SalutationPerson extends Migration {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "salutation_person";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2020, 12, 19, 19, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect,
			MigrationContext context) throws SQLException {

		dialect.addColumnWithDefault(connection, "person", "salutation",
				"VARCHAR(100)", "");
	}
}
