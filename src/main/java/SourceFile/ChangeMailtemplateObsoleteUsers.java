/*
 * Registers a named, timestamped migration step that calls the inherited updateMailTemplate for
 * the task mail that reports inactive accounts. The two bodies it passes differ only in a heading
 * line before the $$kontonameldap$$ placeholder.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeMailtemplateObsoleteUsers extends MailTemplateUpdateStep
{
  @Override
  public String getName()
  {
    return "change_mailtemplate_obsoleteusers";
  }

  @Override
  public Date getDate()
  {
    // The time is built in the JVM's default time zone, and the Calendar month constant avoids the
    // zero-based month off-by-one.
    return new GregorianCalendar(2021, Calendar.NOVEMBER, 3, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException
  {
    updateMailTemplate(con, dialect, "Aufgaben: Inaktive Konten melden",
        "Die folgenden Konten waren seit mehr als $$monate$$ Monaten nicht mehr angemeldet:\n"
            + "\n$$kontomitlogin$$\n\n$$kontonameldap$$",
        "Die folgenden Konten waren seit mehr als $$monate$$ Monaten nicht mehr angemeldet:\n"
            + "\n$$kontomitlogin$$\n\nDie folgenden LDAP-Konten sind im LDAP nicht mehr vorhanden:\n"
            + "\n$$kontonameldap$$");
  }
}
