/*
 * Works like the published-catalog lookup but for the globalevaluation named
 * CatalogKind.UNPUB.getDbName(). It returns the first matching evaluation id for aFachId. If none
 * exists, it returns what SpecialEvaluationLoader.createSpecialEvaluation yields with
 * CatalogKind.UNPUB.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class UnpublishedEvalLookup extends PropertyConverter {

	UnpublishedEvalLookup(Connection aConnection, SqlDialect aDialect) {
		super(aConnection, aDialect);
	}

	@Override
	protected int findCatalogId(Connection aConnection, SqlDialect aDialect, int aFachId) throws SQLException {
		try (ResultSet es = Migration.executeQuery3(aConnection, aDialect,
				"SELECT e.id FROM evaluation e, globalevaluation ge WHERE ge.id=e.globalevalid AND "
						+ "ge.name='" + CatalogKind.UNPUB.getDbName() + "' AND e.fachid=" + aFachId)) {
			if (es.next()) {
				return es.getInt(1);
			}
		}
		return SpecialEvaluationLoader.createSpecialEvaluation(aConnection, aFachId, CatalogKind.UNPUB);
	}

}
