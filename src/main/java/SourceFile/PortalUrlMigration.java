/*
 * Strips a trailing "app" from the portal.url property of fachid 1. This runs only on connections
 * that Initializer reports as unizensus ones, and returns at once for any other database.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PortalUrlMigration extends Migration {
  @Override
  public String getName() {
    return "ready_for_z60";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.DECEMBER, 31, 23, 59).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext ctx) throws SQLException {
    if (!Initializer.isUnizensusConnection(connection)) {
      return;
    }

    PreparedStatement preparedStatement = prepare(connection, sqlDialect,
            "UPDATE properties SET value=? WHERE keyrep='portal.url' AND fachid=1");

    // LIKE '%app' selects only a value that ends in app, and only the first matching row is used.
    ResultSet resultSet = executeQuery3(connection, sqlDialect,
            "SELECT value FROM properties WHERE keyrep='portal.url' AND fachid=1 AND value LIKE '%app'");
    if(resultSet.next()) {
      String url = resultSet.getString(1);
      // The $ anchor removes just the final occurrence at the end, so "portal/app" becomes
      // "portal/" and an earlier "app" inside the value stays.
      url = url.replaceFirst("app$", "");
      preparedStatement.setString(1, url);
      preparedStatement.executeUpdate();
    }
  }
}
