/*
 * Renames the three Moodle connection settings in the storage lookup to camel-case keys, each
 * converted as default-language text.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MoodleDefPropsConversion extends EvalResourceMigration {

  @Override
  public String getName() {
    return "convert_defprops_moodle";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2022, Calendar.SEPTEMBER, 26, 13, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    PropertyConverter pc = createStorageLookup(aCon, aDialect);

    pc.convertInDefaultLanguage("moodle.server.url", "moodleUrl");
    pc.convertInDefaultLanguage("moodle.secret", "moodleSecret");
    pc.convertInDefaultLanguage("moodle.wstoken", "moodleWsToken");
  }
}
