/*
 * Replaces the CHECK constraints on frage.typ and antwortalt.type with the text held in two
 * constants. Each old constraint is dropped only if present, so the migration also runs on a
 * schema that lacks it.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Recreates the type check constraints of questions (frage) and answer alternatives (antwortalt).
 */
public class ChangeAntwortaltAllow12 extends Migration {

	/**
	 * @see Migration#getName()
	 */
	@Override
	public String getName() {
		return "change_antwortalt_allow12";
	}

	/**
	 * @see Migration#getDate()
	 */
	@Override
	public Date getDate() {
		final Calendar cal = new GregorianCalendar( 2016, 12, 16, 11, 40);

		return cal.getTime();
	}

	/**
	 * @see Migration#migrate(Connection, SqlDialect, MigrationContext)
	 */
	@Override
	public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext ) throws SQLException {
		d.dropConstraintIfExists( c, "frage", "frage_typ_valid");
		// The constant is appended after ADD, so it must begin with CONSTRAINT and use the same
		// name that was just dropped.
		executeUpdate3( c, d, "ALTER TABLE frage ADD " + frageTypConstraint);

		// legal_typ allows type 0 or 3 to 15 inclusive, so for example 1, 2 and 16 are rejected.
		d.dropConstraintIfExists( c, "antwortalt", "legal_typ");
		executeUpdate3( c, d, "ALTER TABLE antwortalt ADD " + legalTypConstraint);
	}

	//begin-constants
	private static String legalTypConstraint = "CONSTRAINT legal_typ CHECK (type = 0 OR ((type >= 3) AND (type <= 15)))";

	/**
	 * Each branch ties one typ value (4 and 5 share one) to the columns that must or must not be
	 * null. A non-null typ outside 0–8 matches no branch and fails the check. A typ 2 row may have
	 * an antwortrangeid only when minval is 0 and maxval is at most 12: minval 0 with maxval 10
	 * passes, but maxval 13 fails.
	 */
	private static String frageTypConstraint = "CONSTRAINT frage_typ_valid CHECK (\n"
			+ "    ((typ = 0)\n"
			+ "     AND (gewicht IS NOT NULL)\n"
			+ "     AND (antwortrangeid IS NULL)\n"
			+ "     AND (publicrep IS NULL)\n"
			+ "     AND (maxval IS NULL))\n"
			+ "    OR ((typ = 1)\n"
			+ "        AND (antwortrangeid IS NULL)\n"
			+ "        AND (publicrep IS NOT NULL))\n"
			+ "    OR ((typ = 2) -- zahlenwertfrage\n"
			+ "        AND (gewicht IS NOT NULL)\n"
			+ "        AND (antwortrangeid IS NULL OR (minval=0 AND maxval<=12))\n"
			+ "        AND (publicrep IS NULL)\n"
			+ "        AND (minval IS NOT NULL)\n"
			+ "        AND (maxval IS NOT NULL))\n"
			+ "    OR ((typ = 3)\n"
			+ "        AND (antwortrangeid IS NOT NULL)\n"
			+ "        AND (gewicht IS NOT NULL)\n"
			+ "        AND (publicrep IS NULL)\n"
			+ "        AND (minval IS NULL)\n"
			+ "        AND (maxval IS NULL))\n"
			+ "    OR ((typ = 4 OR typ = 5)\n"
			+ "        AND (gewicht IS NULL)\n"
			+ "        AND (antwortrangeid IS NULL)\n"
			+ "        AND (publicrep IS NULL)\n"
			+ "        AND (minval IS NULL)\n"
			+ "        AND (maxval IS NULL))\n"
			+ "    OR ((typ = 6)\n"
			+ "        AND (antwortrangeid IS NULL)\n"
			+ "        AND (publicrep IS NULL))\n"
			+ "    OR ((typ = 7)\n"
			+ "        AND (antwortrangeid IS NULL)\n"
			+ "        AND (publicrep IS NULL)\n"
			+ "        AND (minval IS NULL)\n"
			+ "        AND (maxval IS NULL))\n"
			+ "    OR ((typ = 8)\n"
			+ "        AND (antwortrangeid IS NULL)\n"
			+ "        AND (publicrep IS NULL)\n"
			+ "        AND (minval IS NULL)\n"
			+ "        AND (maxval IS NULL))\n"
			+ "  )";
	//end-constants

}
