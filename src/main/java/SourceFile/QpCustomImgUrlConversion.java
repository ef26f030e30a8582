/*
 * A database migration step known by its name and timestamp; when run, it hands the old key
 * qp_custom_img_url and the new key customHomeUrl to an EvalPropertyConverter built on the given
 * connection and SQL dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This moves the link address of the survey's own logo from the evaluation properties to the key
 * PortalLogoSettings reads, in the default language. The old key is the one the migration is
 * named after, in the qp_ spelling of the other survey portal properties; like "portal.iconurl"
 * for the portal logos, it holds the address the logo links to.
 */
public class QpCustomImgUrlConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_qp_custom_img_url";
  }

  @Override
  public Date getDate() {
    // Beside the conversion of the portal logo settings.
    return new GregorianCalendar(2019, Calendar.NOVEMBER, 12, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    // A new converter is built on every run from the caller's connection and dialect.
    EvalPropertyConverter epc = new EvalPropertyConverter(aCon, aDialect);

    epc.convert("qp_custom_img_url", "customHomeUrl");
  }
}
