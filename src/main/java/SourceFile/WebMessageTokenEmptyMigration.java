/*
 * Rewrites the empty-password validation message to speak of a token, but only on connections that
 * Initializer.isUnizensusConnection accepts. Otherwise it returns without changes.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebMessageTokenEmptyMigration extends WebmessageMigration {

  @Override
  public String getName() {
    return "change_webmessages_token_empty"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2019, Calendar.AUGUST, 28, 14, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    if(!Initializer.isUnizensusConnection(aCon))
    {
      return;
    }

    // After the key, the German texts come first and then the English ones. Within each language
    // the password wording precedes the token wording.
    setLanguageValues(aCon, aDialect, "Validator.password.NonEmptyStringValidator", //$NON-NLS-1$
      "Das Kennwort darf nicht leer sein", "Das Token darf nicht leer sein", //$NON-NLS-1$ //$NON-NLS-2$
      "The password must not be empty.", "The token must not be empty."); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
