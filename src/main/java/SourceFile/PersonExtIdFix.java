/*
 * Recreates the person_extid_unique constraint so that each (extid, fachid) pair may occur only
 * once in person. The dialect drops any existing constraint of that name, and ALTER TABLE then
 * adds it again.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Fügt den UNIQUE-Index auf extid fachid entgültig mal hinzu.
 */
public class PersonExtIdFix extends Migration {

	public static final Logger logger = Logger.getLogger(PersonExtIdFix.class.getName());


	@Override
	public String getName() {
		return "fix_person_ext_id";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.MAY, 28, 15, 30).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		// Dropping first lets the same statement sequence run whether or not the constraint
		// already exists. Adding it fails if duplicate pairs are present at that point.
		dialect.dropConstraintIfExists(connection, "person", "person_extid_unique");
		executeUpdate3(connection, dialect, "ALTER TABLE person ADD CONSTRAINT person_extid_unique UNIQUE (extid, fachid)");
	}
}
