/*
 * Widens the frage check constraints so typ may range over 0 through 7, and gives each typ value
 * its own null/not-null rule for gewicht, antwortrangeid, publicrep, minval and maxval. Both
 * constraints are dropped and re-added under their existing names via executeUpdate3.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * insert ranking question type
 */
public class AddQuestionTypeRanking extends Migration {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "add_questiontype_ranking";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.JULY, 22, 14, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		// Dropping first frees the name frage_typ for the re-created range check.
		executeUpdate3(connection, dialect, "ALTER TABLE frage DROP CONSTRAINT frage_typ");
		executeUpdate3(connection, dialect, "ALTER TABLE frage ADD CONSTRAINT frage_typ CHECK (((typ >= 0) AND (typ <= 7)))");

		executeUpdate3(connection, dialect, "ALTER TABLE frage DROP CONSTRAINT frage_typ_valid");
		// A row satisfies the check when the branch for its typ holds. Here typ 2 must have
		// antwortrangeid null and both minval and maxval set, typ 3 is the only type that requires
		// antwortrangeid, and typ 7 requires the four columns other than gewicht to be null while
		// leaving gewicht free.
		executeUpdate3(connection, dialect, "ALTER TABLE frage ADD CONSTRAINT frage_typ_valid CHECK ("
				+ "\n  ((typ = 0)"
				+ "\n    AND (gewicht IS NOT NULL)"
				+ "\n    AND (antwortrangeid IS NULL)"
				+ "\n    AND (publicrep IS NULL)"
				+ "\n    AND (maxval IS NULL))"

				+ "\n  OR ((typ = 1)"
				+ "\n    AND (antwortrangeid IS NULL)"
				+ "\n    AND (publicrep IS NOT NULL))"

				+ "\n  OR ((typ = 2)"
				+ "\n    AND (gewicht IS NOT NULL)"
				+ "\n    AND (antwortrangeid IS NULL)"
				+ "\n    AND (publicrep IS NULL)"
				+ "\n    AND (minval IS NOT NULL)"
				+ "\n    AND (maxval IS NOT NULL))"

				+ "\n  OR ((typ = 3)"
				+ "\n    AND (antwortrangeid IS NOT NULL)"
				+ "\n    AND (gewicht IS NOT NULL)"
				+ "\n    AND (publicrep IS NULL)"
				+ "\n    AND (minval IS NULL)"
				+ "\n    AND (maxval IS NULL))"

				+ "\n  OR ((typ = 4 OR typ = 5)"
				+ "\n    AND (gewicht IS NULL)"
				+ "\n    AND (antwortrangeid IS NULL)"
				+ "\n    AND (publicrep IS NULL)"
				+ "\n    AND (minval IS NULL)"
				+ "\n    AND (maxval IS NULL))"

				+ "\n  OR ((typ = 6)"
				+ "\n      AND (antwortrangeid IS NULL)"
				+ "\n      AND (publicrep IS NULL))"

				+ "\n  OR ((typ = 7)"
				+ "\n    AND (antwortrangeid IS NULL)"
				+ "\n    AND (publicrep IS NULL)"
				+ "\n    AND (minval IS NULL)"
				+ "\n    AND (maxval IS NULL))"

				+ "\n)");
	}

}
