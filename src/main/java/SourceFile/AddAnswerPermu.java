/*
 * Creates the answerpermu table, which holds an ordered list of answer texts of up to 4000
 * characters for each question and veranstaltung.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class AddAnswerPermu extends Migration
{
	private final static Logger logger = Logger.getLogger(AddAnswerPermu.class.getName());

	@Override
	public String getName()
	{
		return "add_answerpermu";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2023,Calendar.JUNE,1,16,0,0).getTime();
	}

	@Override
	public void migrate(Connection c, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		// The primary key over frageid, veranstaltungid and reihenfolge allows many rows per
		// question and veranstaltung but only one per position, and both ids must match existing
		// frage and veranstaltung rows.
		executeUpdate3(c,dialect,
			"CREATE TABLE answerpermu(\n"
				+ "  frageid         INT           NOT NULL,\n"
				+ "  veranstaltungid INT           NOT NULL,\n"
				+ "  antwort         VARCHAR(4000) NOT NULL,\n"
				+ "  reihenfolge     INT           NOT NULL,\n"
				+ "  CONSTRAINT answerpermu_pkey PRIMARY KEY (frageid, veranstaltungid, reihenfolge),\n"
				+ "  CONSTRAINT answerpermu_frage_ref FOREIGN KEY (frageid) REFERENCES frage,\n"
				+ "  CONSTRAINT answerpermu_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung\n"
				+ ")");
	}
}
