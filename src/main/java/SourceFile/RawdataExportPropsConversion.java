/*
 * Migration that uses EvalPropertyConverter to copy each evaluation's property from the key
 * export.format to exportFormat. The migration is identified by its name and a fixed timestamp.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This moves the raw data export format of each evaluation from the evaluation properties, where
 * ChangeDecodeIdsExportFormat left it under "export.format", to the key RawDataExportOptions reads.
 */
public class RawdataExportPropsConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_rawdata_export_props";
  }

  @Override
  public Date getDate() {
    // The timestamp is built from constants, so it is the same on every run.
    return new GregorianCalendar(2022, Calendar.DECEMBER, 20, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext aContext) {
    // The converter works on the connection and dialect that migrate receives.
    EvalPropertyConverter epc = new EvalPropertyConverter(aCon, aDialect);

    // The values already are RawDataExportFormat database ids, so they are copied as they are.
    epc.convert("export.format", "exportFormat");
  }
}
