/*
 * For each evalproperties row keyed qp_thankyou_message, appends whichever of two placeholders is
 * missing, each on a new line, and writes the value back.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class QpConfirmMessageMigration extends Migration {
	public QpConfirmMessageMigration() {
	  super();
  }
	
  @Override
  public String getName() { return "qp_confirm_message"; }

  @Override
  public Date getDate() {
	  return new GregorianCalendar(2014, Calendar.MARCH, 28, 20, 0).getTime();
  }

	@Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		ResultSet rs = executeQuery3(connection, dialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_thankyou_message'");		
		PreparedStatement update = prepare(connection, dialect, "UPDATE evalproperties set value=? WHERE keyrep='qp_thankyou_message' AND evalid=?");
		
		while(rs.next()) {
			int evalId = rs.getInt(1);
			String value = rs.getString(2);

			// Each placeholder is checked on its own. For example, Danke becomes Danke, newline,
			// $$weiterebefragungen$$, newline, $$beenden$$. A value already holding both is
			// rewritten unchanged.
			if (!value.contains("$$weiterebefragungen$$")) {
				value += "\n$$weiterebefragungen$$";
			}
			
			if (!value.contains("$$beenden$$")) {
				value += "\n$$beenden$$";
			}

			update.setInt(2, evalId);
			update.setString(1, value);
			update.executeUpdate();
		}

	}
}
