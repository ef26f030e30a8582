/*
 * Rewrites two old display texts of the dkCompSc result parameter to new wording. One prepared
 * UPDATE is run twice.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Ersetzt zwei Werte des Parameters dkCompSc im Dekanatsbericht.
 */
public class ChangeDekanatsDbParams extends Migration {
	private final static Logger LOG = Logger.getLogger(ChangeDekanatsDbParams.class.getName());
	
	@Override
	public String getName() {
		return "change_dekanats_dbparams";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2015, Calendar.OCTOBER, 16, 17, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		final String from1 = "ganzer Evaluation";
		final String to1 = "Mittelwert aus dieser Evaluation";
		final String from2 = "nur gewählten Veranstaltungen";
		final String to2 = "Mittelwert aus gewählten Veranstaltungen";
		
		// Parameter 2, the key, stays bound across both runs, and only the new value and the
		// matched old value are rebound. Rows whose value equals neither old text keep their
		// value.
		try (PreparedStatement update = connection.prepareStatement("UPDATE resultparam SET value=? WHERE keyrep=? AND value=?")) {
			update.setString(2, "dkCompSc");
			update.setString(1, to1);
			update.setString(3, from1);
			update.executeUpdate();
			
			update.setString(1, to2);
			update.setString(3, from2);
			update.executeUpdate();
		}
	}
}
