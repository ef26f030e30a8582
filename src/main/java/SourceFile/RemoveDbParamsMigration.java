/*
 * Deletes every resultparam row whose keyrep is one of the keys a subclass supplies, in a single
 * DELETE.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Logik zum Entfernen von 1-n Obsoleten DB-Parameter.
 */
public abstract class RemoveDbParamsMigration extends Migration
{
	@Override
	public String getName()
	{
		return "remove_dbparams_" + getParamsSuffix();
	}

	@NonNls
	protected abstract String getParamsSuffix();

	@NonNls
	protected abstract List<String> getParamKeys();

	@Override
	public final void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		List<String> keys = getParamKeys();

		// An empty key list returns early, since IN () is not valid SQL.
		if(keys.isEmpty()) {
			return;
		}

		// The placeholder list must hold one marker per key, because the loop binds the keys at
		// positions 1 to n in list order.
		try(PreparedStatement ps = prepare(connection,dialect,"DELETE FROM resultparam WHERE keyrep IN (" + Stuff.placeholders(keys) + ")")) {
			int i = 1;
			for(String key : keys) {
				ps.setString(i++,key);
			}

			ps.executeUpdate();
		}
	}
}
