/*
 * Adds a countryshort text column to participant. It also gives each evaluation that already has
 * rows in evaluationatt a partcol_15 attribute with the value 'false'.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * adds a countryshort column to participant and sets the evaluation attribute "partcol_15" to <code>false</code>
 * for every evaluation that has attributes
 */
public class ParticipantCountryShortMigration extends Migration {

	@Override
	public String getName() {
		return "addcountryshortname2participants";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2015,Calendar.JULY,15,10,30).getTime();
	}

	@Override
	public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx) throws SQLException {
		executeUpdate3(db, dialect,"ALTER TABLE participant ADD COLUMN countryshort VARCHAR");
		final PreparedStatement ps = prepare(db, dialect,"INSERT INTO evaluationatt(id,attid,att) VALUES(?,?,'false')");
		// DISTINCT yields each evaluation id once, so exactly one row is inserted per evaluation.
		// Evaluations that have no attribute rows get none.
		for(ResultSet rs = executeQuery3(db, dialect,"SELECT DISTINCT(id) FROM evaluationatt");rs.next();){
			ps.setInt(1, rs.getInt(1));
			ps.setString(2, "partcol_15");
			ps.executeUpdate();
		}		
	}

}
