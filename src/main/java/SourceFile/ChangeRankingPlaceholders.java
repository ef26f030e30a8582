/*
 * Runs two UPDATEs on the phRPP rows of resultparam, and their order matters.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Surrounds the phRPP result parameter with the ranking placeholders $$ranking$$ and
 * $$platz$$ and rewrites the German default text.
 */
public class ChangeRankingPlaceholders extends Migration {
	@Override
	public String getName() {
		return "change_dbparam_phRPP";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2015, Calendar.MARCH, 17, 15, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, 
			SqlDialect sqlDialect, 
			MigrationContext context) throws SQLException {
		// Every phRPP row in every language is rewritten. For example, a value ", Platz:" becomes
		// "$$ranking$$, Platz: $$platz$$" through the dialect's concatenation.
		PreparedStatement prep = prepare(connection, sqlDialect, "UPDATE resultparam SET value=" + sqlDialect.concatSql("'$$ranking$$'", "value", "' $$platz$$'") + " WHERE keyrep=?");
		prep.setString(1, "phRPP");
		prep.executeUpdate();
		
		// This has to follow the first update. It only matches the German value the first update
		// produces from ", Platz:", turning it into "$$ranking$$; $$platz$$. Platz".
		prep = prepare(connection, sqlDialect, "UPDATE resultparam SET value='$$ranking$$; $$platz$$. Platz' WHERE keyrep=? AND lang='de' AND value='$$ranking$$, Platz: $$platz$$'");
		prep.setString(1, "phRPP");
		prep.executeUpdate();
	}
}
