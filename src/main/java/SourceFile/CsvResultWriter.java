/*
 * Writes a RowTable as delimited text, one line per row, either to a new file via importData or to
 * a caller's PrintWriter via writeLines; separator, line ending and charset are fixed at
 * construction.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

public class CsvResultWriter extends FileDataImporter {
    private static final Logger LOG = Logger.getLogger(CsvResultWriter.class.getName());

    public CsvResultWriter(String separator, Charset charset, LineSeparator2 lineSeparator) {
        this.separator = separator;
        this.charset = charset;
        this.lineSettings = lineSeparator;
    }

    @Override
    public void importData(File directory, String filename, RowTable csvData, ProgressReporter2 reporter) {
        try (PrintWriter writer = Stuff.openPrintWriter(directory, filename, charset)) {
            writeLines(writer, csvData, reporter);
        } catch (FileNotFoundException e) {
            LOG.log(Level.SEVERE, String.format("dir=%s\nfile=%s", directory, filename), e);
            throw new UncheckedIOException(String.format("dir=%s\nfile=%s", directory, filename), e);
        }
    }

    /**
     * Joins each row's cell texts with the separator and ends the row with the configured line
     * separator. Null text becomes empty, and a newline becomes a backslash followed by n, so a
     * cell holding "x", newline, "y" stays on one line. A null reporter skips cancel checks and
     * progress.
     */
    public void writeLines(PrintWriter writer, RowTable csvData, ProgressReporter2 reporter) {
        final List<List<TableCell>> header = csvData.getRows();
        int i = 0;
        for (List<TableCell> cells : header) {
            if (reporter != null) {
                reporter.checkCanceled();
                reporter.fireProgress(i++, cells.size(), "Datei Speichern", String.format("Schreibe zeile %d/%d", i, header.size()));
            }
            String text = StreamEx.of(cells)
                    .map(spaltenwert -> spaltenwert.getText() == null ? "" : spaltenwert.getText().replaceAll("\n", "\\\\n")).joining(separator, "", lineSettings.getSeparator());
            writer.print(text);
        }
    }

    private final String separator;
    private final LineSeparator2 lineSettings;
    private final Charset charset;
}
