/*
 * Strips a trailing colon from web message titles on the Fach, Zeitraum, Home and ZeitraumList
 * pages. It calls the inherited transformMatchingValues once per message key, sharing one test and
 * one rewrite function.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Function;
import java.util.function.Predicate;

public class WebMessageTitlesMigration extends WebmessageMigration {

  @Override
  public String getName() {
    return "change_webmessages_titles"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2018, Calendar.OCTOBER, 11, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    // Values without a trailing colon, the empty string included, fail the test and are left as
    // they are.
    Predicate<String> tester = (value)-> value.endsWith(":"); //$NON-NLS-1$
    // Drops exactly one character per run. "Preview:" becomes "Preview" and "Preview::" becomes
    // "Preview:". Because the test passed, the length is at least 1 and the end index is never
    // negative.
    Function<String, String> transformer = (value)-> value.substring(0, value.length()-1);

    transformMatchingValues(aCon, aDialect, "FachPage.preview.of.future", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "FachPage.results.of.finished", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "FachPage.runningevals.heading", tester, transformer); //$NON-NLS-1$

    transformMatchingValues(aCon, aDialect, "ZeitraumPage.preview.of.future", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "ZeitraumPage.results.of.finished", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "ZeitraumPage.runningevals.heading", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "ZeitraumPage.analyzing", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "ZeitraumPage.currently.analyzing.evals", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "ZeitraumPage.new.evals", tester, transformer); //$NON-NLS-1$
    transformMatchingValues(aCon, aDialect, "ZeitraumPage.results.of.evals", tester, transformer); //$NON-NLS-1$
    
    // The Home and ZeitraumList keys get the same single-colon trim as the page keys above.
    transformMatchingValues(aCon, aDialect, "Home.preview.of.future", tester, transformer); //$NON-NLS-1$    
    transformMatchingValues(aCon, aDialect, "Home.results.of.finished", tester, transformer); //$NON-NLS-1$    
    transformMatchingValues(aCon, aDialect, "Home.runningevals.heading", tester, transformer); //$NON-NLS-1$    
    transformMatchingValues(aCon, aDialect, "Home.available.panels", tester, transformer); //$NON-NLS-1$    
    transformMatchingValues(aCon, aDialect, "Home.available.periods", tester, transformer); //$NON-NLS-1$    

    transformMatchingValues(aCon, aDialect, "ZeitraumList.choose.period", tester, transformer); //$NON-NLS-1$    
  }

}
