/*
 * Drops every column default in the main schema, then gives frage.reihenfolge and
 * istmoeglich.reihenfolge a default of 0 again. SQL Server keeps defaults as named constraints, so
 * the code looks up each constraint name and drops it. It also drops a unique constraint on
 * istmoeglich there and re-adds it at the end. PostgreSQL and HSQLDB drop each default per column.
 * Other dialects skip the drop step but still receive the two new defaults.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class RemoveDefaultConstraintsMigration extends Migration {
  private static final Logger logger = Logger.getLogger(RemoveDefaultConstraintsMigration.class.getName());

  @Override
  public @NonNls String getName() {
    return "remove_default_constraints";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.APRIL, 10, 11, 0).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext ctx) throws SQLException {
    if (dialect instanceof SqlServerDialect) {
      // Joins every column to its default constraint and keeps dbo columns whose
      // information-schema default is set. The result is pairs of table name and constraint name.
      ResultSet rs = connection.createStatement().executeQuery("" +
              "SELECT t.name AS table_name, dc.name AS constraint_name " +
              " FROM sys.all_columns c " +
              "   JOIN sys.tables t ON c.object_id = t.object_id " +
              "   JOIN sys.schemas s ON t.schema_id = s.schema_id " +
              "   LEFT JOIN sys.default_constraints dc ON c.default_object_id = dc.object_id " +
              "   LEFT JOIN INFORMATION_SCHEMA.COLUMNS SC ON (SC.TABLE_NAME = t.name AND SC.COLUMN_NAME = c.name) " +
              " WHERE SC.COLUMN_DEFAULT IS NOT NULL " +
              "   AND s.name='dbo'"
      );
      while(rs.next()) {
        connection.createStatement()
                .executeUpdate("ALTER TABLE [dbo].[" + rs.getString("table_name") + "] DROP CONSTRAINT " + rs.getString("constraint_name"));
      }

      // This unique constraint is dropped here and added again only after reihenfolge has its new
      // default.
      dialect.dropConstraintIfExists(connection, "istmoeglich", "istmoeglich_reihenfolge_unique");
      // Only the SQL Server branch commits explicitly after its drops.
      connection.commit();
    } else if (dialect instanceof PostgresDialect) {
      // PostgreSQL reports the schema as lower-case public, while the HSQLDB branch below matches
      // upper-case PUBLIC. That difference is the only distinction between the two branches.
      ResultSet rs = connection.createStatement().executeQuery("SELECT table_name, column_name FROM information_schema.columns " +
              " WHERE table_schema='public' AND column_default IS NOT NULL");
      while(rs.next()) {
        connection.createStatement()
                .executeUpdate("ALTER TABLE " + rs.getString("table_name") + " ALTER " + rs.getString("column_name") + " DROP DEFAULT");
      }
    } else if(dialect instanceof HsqldbDialect) {
      ResultSet rs = connection.createStatement().executeQuery("SELECT table_name, column_name FROM information_schema.columns " +
              " WHERE table_schema='PUBLIC' AND column_default IS NOT NULL");
      while(rs.next()) {
        connection.createStatement()
                .executeUpdate("ALTER TABLE " + rs.getString("table_name") + " ALTER " + rs.getString("column_name") + " DROP DEFAULT");
      }
    }

    // Runs for every dialect, including those matched by none of the branches above.
    dialect.setColumnDefault(connection, "frage", "reihenfolge", "INT", 0);
    dialect.setColumnDefault(connection, "istmoeglich", "reihenfolge", "INT", 0);

    if(dialect instanceof SqlServerDialect) {
      dialect.addConstraint(connection, "istmoeglich", "istmoeglich_reihenfolge_unique", "UNIQUE (frageid, lang, reihenfolge)");
    }
  }
}
