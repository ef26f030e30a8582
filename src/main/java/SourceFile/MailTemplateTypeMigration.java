/*
 * Adds an INT type column to mailtemplate and then passes that column to the dialect's
 * setDefaultZero.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MailTemplateTypeMigration extends Migration {
  @Override
  public String getName() {
    return "addemailtemplatetype";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2022, Calendar.MAY, 20, 12, 50).getTime();
  }

  @Override
  public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx)
      throws SQLException {
    executeUpdate3(db, dialect, "ALTER TABLE mailtemplate ADD COLUMN type INT");
    // This runs only after the ALTER, because the column has to exist before the dialect can
    // change it.
    dialect.setDefaultZero(db, "mailtemplate", "type", "INT");
  }
}
