/*
 * Renames the dotted campusnet.* settings to camel-case keys in the lookup from
 * createStorageLookup. Connection and authentication values are converted as default-language
 * text, and the two use/import flags are converted through convertBoolean.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CampusNetSettingsConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_campus_net_settings";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2023, Calendar.JANUARY, 3, 13, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    // Uses the storage lookup, unlike the campus net conversion of the cnimp.selroles key, which
    // works on the unpublished lookup.
    PropertyConverter pc = createStorageLookup(aCon, aDialect);

    pc.convertInDefaultLanguage("campusnet.url", "campusnetUrl");
    pc.convertInDefaultLanguage("campusnet.authtype", "campusnetAuthtype");
    pc.convertInDefaultLanguage("campusnet.user", "campusnetUser");
    pc.convertInDefaultLanguage("campusnet.pass", "campusnetPass");
    pc.convertInDefaultLanguage("campusnet.domain", "campusnetDomain");
    pc.convertInDefaultLanguage("campusnet.degree.src", "campusnetDegreeSrc");
    pc.convertInDefaultLanguage("campusnet.cat.type.switch", "campusnetCatTypeSwitch");
    pc.convertInDefaultLanguage("campusnet.comm.types", "campusnetCommTypes");
    pc.convertBoolean("campusnet.use.dsf", "campusnetUseDsf");
    pc.convertBoolean("campusnet.users.can.import", "campusnetUsersCanImport");
  }
}
