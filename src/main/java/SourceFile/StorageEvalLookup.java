/*
 * Resolves every fachid to the same evaluation: the lowest-id one named storage with fachid 1 and
 * no globalevalid, so aFachId does not affect the result. If no such row exists, it throws
 * IllegalStateException.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class StorageEvalLookup extends PropertyConverter {
	StorageEvalLookup(Connection aConnection, SqlDialect aDialect) {
		super(aConnection, aDialect);
	}

	@Override
	protected int findCatalogId(Connection aConnection, SqlDialect aDialect, int aFachId) throws SQLException {
		try (ResultSet es = Migration.executeQuery3(aConnection, aDialect,
				"SELECT id FROM evaluation WHERE name='storage' AND fachid=1 AND globalevalid IS NULL ORDER BY id")) {
			if (es.next()) {
				return es.getInt(1);
			}
		}
		throw new IllegalStateException("no global storage eval found ?!?");
	}
}
