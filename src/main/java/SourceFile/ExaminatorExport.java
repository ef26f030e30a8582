/*
 * Sets up the CSV export task for a fixed scan-mode format: a point as decimal separator, a
 * semicolon between columns and a double quote as text delimiter. It uses the compact layout with
 * scan files and images, no custom fields and no online portal. The extra column holds the current
 * date, formatted anew on each call to getExtraColumn.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class ExaminatorExport extends CsvExportTask
{
 @Override
protected boolean showScanFiles() { return true; }

 @Override
protected String getExtraColumn() { return Stuff.formatDate(new Date()); }

 @Override
protected boolean hasCustomFields() { return false; }

 @NotNull
 @Override
protected String getDecimalSeparator() { return "."; }

 @Override
public String getTextDelimiter() { return "\""; }

 @Override
public String getColumnDelimiter() { return ";"; }

 @Override
boolean isCompact() { return true; }

 @Override
protected boolean isScanMode() { return true; }


 @Override
protected boolean isOnlinePortal() { return false; }

 @Override
boolean hasImages() { return true; }

 @Override
public String getName() { return Messages.getString("klausexport.in.exporting.examinator", new Object[0]); }

 @Override
String getTimeColumnTitle() { return Messages.getString("klausresult.tc.scantime", new Object[0]); }

}
