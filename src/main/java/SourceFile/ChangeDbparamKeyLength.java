/*
 * Widens resultparam.keyrep to VARCHAR(100). The primary key and the keyrep index are removed
 * before the column is rebuilt with addColumnWithCopy, and both are created again afterwards. The
 * restored primary key spans (keyrep, evalid, lang, idx).
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

/**
 * This migration increases the maximum length of keyrep to 100 characters.
 */
public class ChangeDbparamKeyLength extends Migration {

	@Override
	@NonNls
	public String getName() {
		return "change_dbparam_key_length";
	}

	@Override
	public Date getDate() {
		Calendar cal = new GregorianCalendar( 2013, 12, 27, 16, 0);

		return cal.getTime();
	}

	@Override
	public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext )
			throws SQLException {
		d.dropConstraint( c, "resultparam", "resultparam_pkey");
		d.dropIndex( c, "resultparam_keyrep_evalid_idx", "resultparam", null, null);

		d.addColumnWithCopy( c, "resultparam", "keyrep", "VARCHAR(100)", true);
		d.createIndex( c, "resultparam", "keyrep", "VARCHAR(100)");
		executeUpdate3( c, d, "ALTER TABLE resultparam ADD CONSTRAINT resultparam_pkey PRIMARY KEY(keyrep, evalid, lang, idx)");
		d.setColumnDefaultImpl( c, "resultparam_keyrep_evalid_idx", "resultparam", "keyrep,evalid", null);
	}

}
