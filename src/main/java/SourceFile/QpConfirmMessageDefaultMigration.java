/*
 * Deletes, in one statement, every properties row keyed qp_thankyou_message; evalproperties rows
 * with that key are not touched.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class QpConfirmMessageDefaultMigration extends Migration {
  @Override
  public String getName() { return "qp_confirm_message_fach_default"; }

  @Override
  public Date getDate() {
	  return new GregorianCalendar(2014, Calendar.APRIL, 21, 13, 0).getTime();
  }

	@Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		connection.createStatement().executeUpdate("DELETE FROM properties WHERE keyrep='qp_thankyou_message'");
	}
}
