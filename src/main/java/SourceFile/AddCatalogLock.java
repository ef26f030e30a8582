/*
 * Creates the fragenkataloglock table, in which each row records that a user holds a lock on a
 * question catalog until the stored timestamp.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class AddCatalogLock extends Migration
{
	@Override
	@NonNls
	public String getName()
	{
		return "add_catalog_lock";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2022,Calendar.NOVEMBER,25,14,30).getTime();
	}

	@Override
	public void migrate(Connection c, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		// The table has no primary key or unique constraint, so the schema allows several lock
		// rows for one catalog; both ids must reference existing rows.
		executeUpdate3(c, dialect,
			"""
				CREATE TABLE fragenkataloglock (
				  fragenkatalogid INT       NOT NULL,
				  benutzerid      INT       NOT NULL,
				  until           TIMESTAMP NOT NULL,
				  CONSTRAINT fragenkataloglock_katalog_ref FOREIGN KEY (fragenkatalogid) REFERENCES fragenkatalog(id),
				  CONSTRAINT fragenkataloglock_benutzer_ref FOREIGN KEY (benutzerid) REFERENCES benutzer(id)
				);
				"""
		);
	}
}
