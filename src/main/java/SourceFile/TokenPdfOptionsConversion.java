/*
 * Copies each token PDF option from the evaluation properties into resultparam under the same key,
 * all through one converter. Only the QR code flag is normalized on the way.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.function.Function;

/**
 * This moves the options of the token PDF from the evaluation properties to the resultparam rows
 * that TokenPdfOptions reads. The keys stay as they are: TokenPdfOptions keeps them as they were
 * stored, the misspelt ones included, so saved values are found under the same names.
 */
public class TokenPdfOptionsConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_token_pdf_options";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2022, Calendar.DECEMBER, 21, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    // One converter, bound to this connection and dialect, does every copy below.
    EvalPropertyConverter epc = new EvalPropertyConverter(aCon, aDialect);

    // "ja" or "true", in any letter case, give "ja"; any other value gives "nein".
    Function<String, String> yesNo = v -> v.equalsIgnoreCase("ja") || v.equalsIgnoreCase(String.valueOf(true)) ? "ja" : "nein";

    // Source and target key are the same on every line, so only the storage changes, not the name.
    epc.convert("qpPdftokenTitle", "qpPdftokenTitle");
    epc.convert("qpPdftokenSubtitle", "qpPdftokenSubtitle");
    epc.convert("qpPdftokenText", "qpPdftokenText");
    epc.convert("qpPdftokeFooter", "qpPdftokeFooter");
    // Only the QR code flag goes through yesNo. For example "TRUE" or "Ja" become "ja", while
    // "yes", "1" or an empty value become "nein". The other options are copied as they are.
    epc.convert("qpPdftokenQrcode", "qpPdftokenQrcode", yesNo);
    epc.convert("qpPdftokeQrsize", "qpPdftokeQrsize");
  }
}
