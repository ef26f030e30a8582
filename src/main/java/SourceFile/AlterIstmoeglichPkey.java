/*
 * Replaces the primary key of table istmoeglich with one over (frageid, reihenfolge, lang), using
 * SqlDialect calls so each database gets its own DDL. The old key and the unique constraint and
 * index on reihenfolge are removed first, because the new key is added only after them.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AlterIstmoeglichPkey extends Migration {

	@Override
	public String getName() {
		return "alter_istmoeglich_pkey";
	}

	@Override
	public Date getDate() {
		Calendar cal = new GregorianCalendar(2020, Calendar.JULY, 14, 0, 0);

		return cal.getTime();
	}

	@Override
	public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext )
			throws SQLException {

	    d.dropConstraint( c, "istmoeglich", "istmoeglich_pkey");
	    d.dropConstraintIfExists( c, "istmoeglich", "istmoeglich_reihenfolge_unique");
	    d.dropIndex( c, "istmoeglich_reihenfolge_unique", "istmoeglich", null, null);
	    d.addPrimaryKey( c, "istmoeglich", "istmoeglich_pkey", "(frageid, reihenfolge, lang)");
	}

}
