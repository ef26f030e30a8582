/*
 * Writes rows supplied by a subclass to a CSV file. execute opens the file in the subclass's
 * encoding and writes an optional header line that starts with #. It then asks for the row count
 * and fetches each row by index, quoting only the columns the subclass marks and reporting
 * progress every tenth row. Separator and quote default to a semicolon and a double quote and can
 * be changed with the setters before execute. Any write failure, including one the PrintWriter
 * only flags, surfaces as a DataException.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

import lombok.Setter;

public abstract class CsvExportTask2 extends ActionTask {

    @Setter
    private File file;
    private String separator = ";";
    private String quote = "\"";

    @Override
    public void execute() throws DataException {
        try (
                Writer writer = new OutputStreamWriter(new FileOutputStream(file), getEncoding().getCharsetName());
                PrintWriter out = new PrintWriter(writer)
        ) {
            String[] header = getHeader();
            if (header != null) {
                out.print("#");
                writeRow(header, out);
            }
            int nRows = getRowCount();
            for (int i = 0; i < nRows; i++) {
                writeRow(getRow(i), out);
                // Progress fires on rows 0, 10, 20 and so on, not on every row.
                if (i % 10 == 0) {
                    fireProgress(i, nRows, getName(), "Exportiere...");
                }
            }
            // PrintWriter swallows IOExceptions, so its error flag is checked here and turned into
            // an exception that the catch below wraps.
            if (out.checkError()) {
                throw new IOException("Fehler beim Schreiben der Datei");
            }
        } catch (IOException e) {
            throw new DataException("Fehler beim Export", e);
        }
    }

    protected TextEncoding getEncoding() {
        return TextEncoding.getDefault();
    }

    private void writeRow(String[] row, PrintWriter out) {
        for (int row_pos = 0; row_pos < row.length; row_pos++) {
            // Null cells are written as empty text.
            String value = row[row_pos] == null ? "" : row[row_pos];
            if (isQuotedColumn(row_pos)) {
                out.print(quoteValue(value, isForceQuoted(row_pos)));
            } else {
                out.print(value);
            }
            // The separator follows every cell including the last, so the row a, b is written as
            // a;b; followed by a newline.
            out.print(separator);

        }
        out.print("\n");
    }

    /**
     * Only consulted for columns where isQuotedColumn is true; it is then passed on to
     * quoteCsvValue.
     */
    protected boolean isForceQuoted(int column) {
        return false;
    }

    private String quoteValue(String value, boolean forceQuote) {
        return Stuff.quoteCsvValue(separator, quote, value, forceQuote);
    }

    @Override
    public abstract String getName();

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    protected abstract String[] getHeader();

    protected abstract int getRowCount();

    protected abstract boolean isQuotedColumn(int col);

    protected abstract String[] getRow(int row);

    public void setSeparator(char separator) {
        this.separator = String.valueOf(separator);
    }

    public void setQuote(char quote) {
        this.quote = String.valueOf(quote);
    }
}
