/*
 * Holds the wizard state for one file import: the chosen file, the parser settings, the headers,
 * the column mapping, the parsed entities, and the errors and warnings. The parser settings are
 * stored as boxed values, where null means not set, and their getters fill in defaults on first
 * read. reset returns everything to that unset state, clearIssues clears only the issues, and the
 * report getters render the stored issues as HTML tables.
 */
package SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringJoiner;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic model for parsed data from an input file.
 *
 * @param <S> the type of the file-based entities.
 * @param <R> the type of the resulting entities.
 */
public class ImportData<S, R> implements WizardModel {

    /**
     * clearHeaders empties both the headers and the values, but leaves the columns and the issues
     * alone.
     */
    private final List<String> headers = new ArrayList<>();
    private final List<R> values = new ArrayList<>();


    /**
     * At most 100 errors are stored while errorCount counts all of them; warnings are stored
     * without a limit.
     */
    private final List<ImportIssue> errors = new LinkedList<>();
    private final List<ImportIssue> warnings = new LinkedList<>();

    private final List<ImportColumn<S, R>> columns = new ArrayList<>();
    private File file;
    /**
     * Null means not set. The getters then default skipBlank to false, separator to ';' and
     * quoteChar to '"', and store that default.
     */
    private Boolean skipBlank;
    private Character separator;
    private Character quoteChar;
    private Character escapeChar;
    private int errorCount = 0;
    private int warningCount = 0;

    @NotNull
    public final String qualifiedKey(String key) {
        return String.format("%s.%s", getKeyPrefix(), key);
    }

    protected @NotNull String getKeyPrefix() {
        // Lowercases the simple class name and drops every character outside a to z. For example,
        // StudentImportData2 becomes studentimportdata, and qualifiedKey("x") then gives
        // studentimportdata.x.
        return getClass().getSimpleName().toLowerCase().replaceAll("[^a-z]", "");
    }

    public File getFile() {
        return file;
    }


    public void setFile(File file) {
        this.file = file;
    }

    public List<String> getHeaderNames() {
        return headers;
    }


    public void addHeader(String header) {
        headers.add(header);
    }


    public void clearHeaders() {
        headers.clear();

        values.clear();
    }

    public List<ImportColumn<S, R>> getColumns() {
        return columns;
    }

    /**
     * Copies the entries into the internal list, so later changes to the argument list do not
     * affect the model.
     */
    public void setColumns(List<ImportColumn<S, R>> columns) {
        this.columns.clear();
        this.columns.addAll(columns);
    }

    public List<R> getValues() {
        return values;
    }

    public void addValue(R value) {
        this.values.add(value);
    }

    public void setSkipBlank(boolean skip) {
        this.skipBlank = skip;
    }

    public boolean isSkipBlank() {
        if (skipBlank == null) {
            skipBlank = false;
        }
        return skipBlank;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public char getSeparator() {
        if (separator == null) {
            separator = ';';
        }
        return separator;
    }


    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    public char getQuoteChar() {
        if (quoteChar == null) {
            quoteChar = '"';
        }
        return quoteChar;
    }

    public void setEscapeChar(char escapeChar) {
        this.escapeChar = escapeChar;
    }


    public void addError(String message, Integer line, String content) {
        // The count goes up even when the list is full. For example, with 150 errors, errorCount
        // is 150 and the list holds the first 100.
        errorCount++;
        if (errors.size() < 100) {
            errors.add(ImportIssue.of(line, message, content));
        }
    }

    public void addWarning(String message, int line, String content) {
        warnings.add(ImportIssue.of(line, message, content));
        warningCount++;
    }

    public void clearIssues() {
        errorCount = 0;
        errors.clear();
        warningCount = 0;
        warnings.clear();
    }


    public void reset() {
        file = null;
        headers.clear();
        columns.clear();
        // skipBlank is set to false rather than null, which reads the same through isSkipBlank.
        skipBlank = false;
        separator = null;
        quoteChar = null;
        escapeChar = null;

        values.clear();
        clearIssues();
    }


    public String getErrorReport() {
        return formatIssues(errors);
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public String getWarningReport() {
        return formatIssues(warnings);
    }


    /**
     * Renders at most 100 issues as table rows, each with its line number left-padded to 5
     * characters and printed as "null" when missing. The error list never exceeds 100 entries, so
     * the truncation paragraph can only appear for warnings.
     */
    protected static String formatIssues(List<ImportIssue> issues) {
        if (issues.isEmpty()) {
            return "";
        }

        StringJoiner builder = new StringJoiner("");

        if (issues.size() > 100) {
            builder.add(String.format("<p>(Es werden nur die ersten %d von %d Fehlern angezeigt)</p>", 100, issues.size()));
        }

        builder.add("<table>");
        builder.add("<tr><th>Zeile</th><th>Fehler</th><th>Inhalt</th></tr>");

        StreamEx.of(issues).limit(100)
                .map(issue -> String.format("<tr><td>%s</td><td>%s</td><td>%s</td></tr>", StringUtils.leftPad(String.valueOf(issue.line), 5, ' '), issue.message, issue.content))
                .forEach(builder::add);

        builder.add("</table>");
        return builder.toString();
    }

    public @Nullable String getNote() {
        return null;
    }
}
