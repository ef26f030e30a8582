/*
 * Reads CSV lines held by an ImportData object into records, then hands each accepted record to
 * the subclass. execute resets every column and reads the lines only on the first run or when
 * reimport is set. Unless reimport is set, it then imports the collected values. Reading splits
 * each line and checks every shown, importable column, recording at most one error per rejected
 * line through the importer and adding accepted records to its values. Subclasses supply record
 * creation and import, and may hook the header line, a record check and the steps before and after
 * importing.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CsvImportTask2<S extends ImportData<U, V>, U, V> extends ActionTask {
    private static final Logger log = Logger.getLogger(CsvImportTask2.class.getName());
    /**
     * Sentinel that splitLine returns for a line it cannot split. importLine compares by identity,
     * so no other array, even an empty one, is mistaken for it.
     */
    private static final String[] UNPARSEABLE_LINE = new String[0];
    @Getter(AccessLevel.PROTECTED)
    private final S importer;
    /**
     * True until the first read; after that, lines are read again only when reimport is set.
     */
    private boolean headerPending = true;
    @Setter @Getter
    private boolean reimport;

    public CsvImportTask2(S importer) {
        this.importer = importer;
    }

    @Override
    public void execute() {
        for (ImportColumn column : importer.getColumns()) {
            column.reset();
        }
        // Values and issues are cleared before rereading, so records and errors from an earlier
        // read are not kept.
        if (headerPending || reimport) {
            importer.getValues().clear();
            importer.clearIssues();
            readLines();
            headerPending = false;
        }
        int size = importer.getValues().size();
        log.log(Level.FINE, size + " lines read.");
        log.log(Level.FINE, importer.getErrorCount() + " lines with errors.");
        if (!reimport) {
            // Import progress uses the 50 to 95 range; reading used 0 to 50.
            fireProgress(0, size, 50, 95, getProgressTitle(), "Bereite Daten vor");
            beforeImport();
            int i = 0;
            try {
                for (; i < size; i++) {
                    checkCanceled();
                    fireProgress(i, size, 50, 95, getProgressTitle(), formatImportProgress(i, size));
                    importRecord(importer.getValues().get(i));
                }
            } finally {
                onImportProgress(96, 100, getProgressTitle(), "Bereite Daten nach");
            }
        }
        // Sent both after a read-only reimport and after a full import.
        MessageBus.info(Messages.getString("importcvs.it.successfull.read"));
    }

    protected void readLines() {
        int progressBase = reimport ? 99 : 50;
        List<String> lines = importer.getHeaderNames();
        int n = lines.size();
        List<ImportColumn<U, V>> columns = importer.getColumns();

        for (int i = 0; i < n; i++) {
            checkCanceled();
            String line = lines.get(i);
            // Line numbers start at 1 and count blank lines too, so messages point at the line's
            // real position.
            int lineNo = i + 1;
            fireProgress(lineNo, n, 0, progressBase, getName(), formatReadProgress(lineNo, n));
            // With isSkipBlank set, the first line goes to onHeader instead of being parsed; blank
            // lines are skipped either way.
            if (importer.isSkipBlank() && i == 0) {
                onHeader(line);
            } else if (!Stuff.isBlank(line, true)) {
                importLine(columns, line, lineNo);
                log.log(Level.FINE, lineNo + " lines read");
            }
        }
    }

    /**
     * Builds one record from a line. Hidden or non-importable columns are skipped and do not
     * count, and a missing trailing value reads as null. The first failing check adds an error and
     * drops the whole line, while a truncation only adds a warning and goes on.
     */
    protected void importLine(List<ImportColumn<U, V>> columns, String line, int lineNo) {
        String[] values = splitLine(columns, line, lineNo);
        if (values == UNPARSEABLE_LINE) {
            return;
        }

        V record = createRecord();
        int foundValues = 0;
        for (int i = 0; i < columns.size(); i++) {
            ImportColumn<U, V> column = columns.get(i);
            if (!column.isDisplayed() || !column.isImportable())
                continue;
            String value = i < values.length ? values[i] : null;
            // A derived column rejects a null or blank value.
            if ((value == null || value.isBlank()) && column.isDerived()) {
                importer.addError(column.getTitle() + " darf nicht leer sein", lineNo, line);
                return;
            }
            // An over-long value is cut down with a warning when the column is required; otherwise
            // the line is rejected.
            if (column.exceedsLength(value)) {
                if (column.isRequired()) {
                    value = trimValue(value, column);
                    importer.addWarning(column.getTruncatedMessage(), lineNo, line);
                } else {
                    importer.addError(column.getTooLongMessage(), lineNo, line);
                    return;
                }
            }
            String message = column.validate(value, record, importer.getValues());
            if (message != null) {
                importer.addError(message, lineNo, line);
                return;
            }
            foundValues++;
        }
        // A line where every column was skipped yields no record.
        if (foundValues == 0) {
            importer.addError(Messages.getString("importfile.err.no.data.for.import"), lineNo, line);
            return;
        }
        String message = checkRecord(record);
        if (message != null) {
            importer.addError(message, lineNo, line);
            return;
        }
        importer.addValue(record);
    }

    /**
     * Splits the line with the importer's separator and quote character. A null result means an
     * unclosed quote; it is reported once and the sentinel is returned.
     */
    @NotNull
    protected String[] splitLine(List<ImportColumn<U, V>> columns, String line, int lineNo) {
        String[] values = Stuff.splitCsvLine(line, importer.getSeparator(), importer.getQuoteChar());
        if (values == null) {
            importer.addError("Zeile konnte nicht gelesen werden (Anführungszeichen nicht geschlossen)", lineNo, line);
            return UNPARSEABLE_LINE;
        }
        // Extra parts are only logged. The line still goes on, and importLine reads just the first
        // columns.size() values.
        if (values.length > columns.size()) {
            log.log(Level.SEVERE, String.format("Line %d has %d parts but only %d CsvCols are available.\n" +
                            "maybe forgot to call CsvCol#ensureColumnCount?\n%s\n\n%s",
                    lineNo, values.length, columns.size(), StreamEx.of(columns).map(ImportColumn::getTitle).joining(","), line));
        }
        return values;
    }

    /**
     * Checks a fully read record. The default implementation always returns null.
     *
     * @param record the record to check
     * @return the message or null
     */
    @Nullable
    protected String checkRecord(V record) {
        return null;
    }

    @Override
    public boolean cancelable() {
        return true;
    }

    protected void beforeImport() {
    }

    protected void onImportProgress(int pos, int max, String title, String info) {
    }

    protected void onHeader(String line) {
    }

    protected abstract String getProgressTitle();

    protected String formatImportProgress(int lineNo, int nLines) {
        return String.format("%d von %d importiert", lineNo, nLines);
    }

    protected String formatReadProgress(long lineNo, long nLines) {
        return String.format("Lese Datei... (%d/%d)", lineNo, nLines);
    }

    protected abstract void importRecord(V record);

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * Strips surrounding whitespace, then cuts the value until it fits the column length.
     */
    private String trimValue(String value, ImportColumn<U, V> column) {
        // This repeats the caller's required check, so for a column that is not required the value
        // comes back unchanged.
        if (value == null || !column.isRequired()) {
            return value;
        }
        String trimmed = value.trim();
        // Characters are removed from the end one at a time until exceedsLength is false or the
        // text is empty. For example, if the column allowed 3 characters, " abcde " would become
        // abcde, then abcd, then abc.
        while (!trimmed.isEmpty() && column.exceedsLength(trimmed)) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    protected abstract V createRecord();
}
