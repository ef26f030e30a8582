/*
 * Adds BIGINT minval and maxval columns to frage and replaces the frage_typ_valid check. The new
 * check fixes, per question type, which of gewicht, antwortrangeid, publicrep, minval and maxval
 * must be set or empty. The constraint is dropped if present before the columns are added, and it
 * is recreated last, because its check refers to minval and maxval, which must exist by then.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Maximalvalue der Fragen ist jetzt ein Bigint
 *
 */
public class ChangeFrageMaxvalBigint extends Migration {

	@Override
	public String getName() {
		return "change_frage_maxval_bigint";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2024, Calendar.MARCH, 6, 14, 42).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		sqlDialect.dropConstraintIfExists(connection, "frage", "frage_typ_valid");
		sqlDialect.addColumn(connection, "frage", "minval", "BIGINT");
		sqlDialect.addColumn(connection, "frage", "maxval", "BIGINT");
		// A typ 2 row with gewicht set, publicrep null, minval 0, maxval 10 and an antwortrangeid
		// passes, since antwortrangeid is only allowed there when minval=0 and maxval<=12; with
		// maxval 13 the same row fails. Type 0 requires maxval empty but leaves minval free, and
		// types 1 and 6 leave gewicht, minval and maxval free. A typ of 10 matches no branch and
		// is rejected.
		sqlDialect.addConstraint(connection, "frage", "frage_typ_valid", 
				"""
				CHECK (
				    ((typ = 0)
				     AND (gewicht IS NOT NULL)
				     AND (antwortrangeid IS NULL)
				     AND (publicrep IS NULL)
				     AND (maxval IS NULL))
				    OR ((typ = 1)
				        AND (antwortrangeid IS NULL)
				        AND (publicrep IS NOT NULL))
				    OR ((typ = 2) -- zahlenwertfrage
				        AND (gewicht IS NOT NULL)
				        AND (antwortrangeid IS NULL OR (minval=0 AND maxval<=12))
				        AND (publicrep IS NULL)
				        AND (minval IS NOT NULL)
				        AND (maxval IS NOT NULL))
				    OR ((typ = 3)
				        AND (antwortrangeid IS NOT NULL)
				        AND (gewicht IS NOT NULL)
				        AND (publicrep IS NULL)
				        AND (minval IS NULL)
				        AND (maxval IS NULL))
				    OR ((typ = 4 OR typ = 5)
				        AND (gewicht IS NULL)
				        AND (antwortrangeid IS NULL)
				        AND (publicrep IS NULL)
				        AND (minval IS NULL)
				        AND (maxval IS NULL))
				    OR ((typ = 6)
				        AND (antwortrangeid IS NULL)
				        AND (publicrep IS NULL))
				    OR ((typ = 7)
				        AND (antwortrangeid IS NULL)
				        AND (publicrep IS NULL)
				        AND (minval IS NULL)
				        AND (maxval IS NULL))
				    OR ((typ = 8)
				        AND (antwortrangeid IS NULL)
				        AND (publicrep IS NULL)
				        AND (minval IS NULL)
				        AND (maxval IS NULL))
				    OR ((typ = 9)
				        AND (gewicht IS NULL)
				        AND (antwortrangeid IS NULL)
				        AND (publicrep IS NULL)
				        AND (minval IS NULL)
				        AND (maxval IS NULL))
				  )""");
	}
}
