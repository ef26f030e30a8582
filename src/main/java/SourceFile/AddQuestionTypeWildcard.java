/*
 * Extends the frage check constraints to typ values 0 through 9 and restates the per-typ rule set.
 * It adds a branch for typ 9 and allows an answer range on typ 2 within a bounded minval/maxval
 * window. Each named constraint is dropped before being re-created under the same name with
 * executeUpdate3.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * insert wildcard question type
 */
public class AddQuestionTypeWildcard extends Migration {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "add_questiontype_wildcard";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2017, Calendar.FEBRUARY, 23, 18, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect,
			            MigrationContext context) throws SQLException {
		// The range check is dropped first since the replacement keeps the name frage_typ; rows
		// with typ 9 are only accepted once the new upper bound of 9 is in place.
		executeUpdate3(connection, dialect,
				"ALTER TABLE frage DROP CONSTRAINT frage_typ");
		executeUpdate3(connection, dialect,
				"ALTER TABLE frage ADD CONSTRAINT frage_typ CHECK (((typ >= 0) AND (typ <= 9)))");

		executeUpdate3(connection, dialect,
				"ALTER TABLE frage DROP CONSTRAINT frage_typ_valid");
		// For typ 2, antwortrangeid may be non-null only when minval=0 and maxval<=12, so minval=0
		// and maxval=12 with an answer range passes, but maxval=13 fails. Typ 9 requires gewicht,
		// antwortrangeid, publicrep, minval and maxval all to be null, the same as typ 4 and 5.
		// Typ 8 leaves gewicht unconstrained.
		executeUpdate3(connection,
				dialect,
				"ALTER TABLE frage ADD CONSTRAINT frage_typ_valid CHECK ("
						+ "\n    ((typ = 0)"
						+ "\n     AND (gewicht IS NOT NULL)"
						+ "\n     AND (antwortrangeid IS NULL)"
						+ "\n     AND (publicrep IS NULL)"
						+ "\n     AND (maxval IS NULL))"
						+ "\n    OR ((typ = 1)"
						+ "\n        AND (antwortrangeid IS NULL)"
						+ "\n        AND (publicrep IS NOT NULL))"
						+ "\n    OR ((typ = 2)"
						+ "\n        AND (gewicht IS NOT NULL)"
						+ "\n        AND (antwortrangeid IS NULL OR (minval=0 AND maxval<=12))"
						+ "\n        AND (publicrep IS NULL)"
						+ "\n        AND (minval IS NOT NULL)"
						+ "\n        AND (maxval IS NOT NULL))"
						+ "\n    OR ((typ = 3)"
						+ "\n        AND (antwortrangeid IS NOT NULL)"
						+ "\n        AND (gewicht IS NOT NULL)"
						+ "\n        AND (publicrep IS NULL)"
						+ "\n        AND (minval IS NULL)"
						+ "\n        AND (maxval IS NULL))"
						+ "\n    OR ((typ = 4 OR typ = 5)"
						+ "\n        AND (gewicht IS NULL)"
						+ "\n        AND (antwortrangeid IS NULL)"
						+ "\n        AND (publicrep IS NULL)"
						+ "\n        AND (minval IS NULL)"
						+ "\n        AND (maxval IS NULL))"
						+ "\n    OR ((typ = 6)"
						+ "\n        AND (antwortrangeid IS NULL)"
						+ "\n        AND (publicrep IS NULL))"
						+ "\n    OR ((typ = 7)"
						+ "\n        AND (antwortrangeid IS NULL)"
						+ "\n        AND (publicrep IS NULL)"
						+ "\n        AND (minval IS NULL)"
						+ "\n        AND (maxval IS NULL))"
						+ "\n    OR ((typ = 8)"
						+ "\n        AND (antwortrangeid IS NULL)"
						+ "\n        AND (publicrep IS NULL)"
						+ "\n        AND (minval IS NULL)"
						+ "\n        AND (maxval IS NULL))"
						+ "\n    OR ((typ = 9)"
						+ "\n        AND (gewicht IS NULL)"
						+ "\n        AND (antwortrangeid IS NULL)"
						+ "\n        AND (publicrep IS NULL)"
						+ "\n        AND (minval IS NULL)"
						+ "\n        AND (maxval IS NULL))"
						+ "\n)");
	}

}
