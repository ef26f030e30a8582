package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;
import java.util.function.Function;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a definition of the data model for data to be imported from an input file.
 *
 * @param <S> the type of the file-based entities.
 * @param <R> the type of the resulting, validated entity to create.
 */
@SuppressWarnings("unchecked")
public abstract class ImportColumn<S, R> implements Comparable<ImportColumn<S, R>> {

    private final static Logger logger = Logger.getLogger(ImportColumn.class.getName());

    /**
     * Returns the unformatted (plain) string value of this column within the given source
     * entity (= data row from the file).
     */
    public abstract String formatSource(S source);

    /**
     * Validates the string extracted from the file, including the entity it is contained within, and
     * and returns a human-readable error message, if validation failed, or {@code null}, if validation
     * succeeded.
     *
     * @param value  the string extracted from the file corresponding to this column.
     * @param entity the created (not yet persisted) entity.
     * @param values the list of (other, already imported) entities.
     * @return the error message or {@code null}.
     */
    public abstract @NonNls String validate(String value, R entity, List<R> values);

    // === Table Render Methods ===

    /**
     * Renders the value of this column corresponding to the given entity.
     */
    public String renderCell(R currentEntity) {
        String s = formatValue(currentEntity);

        // A blank value is rendered as non-breaking spaces, which keeps the cell from collapsing
        // in the HTML table.
        if (Stuff.isBlank(s, true)) {
            return HtmlTags.wrapTableCell("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        // The value is truncated before it is escaped, so the length limit applies to the raw text
        // and not to the entities.
        return HtmlTags.wrapTableCell(StringEscapeUtils.escapeHtml4(Stuff.truncate(s, getMaxLength(), isRequired())));
    }


    /**
     * Renders the difference between the new and the old value of this column.
     */
    public String renderDifference(R currentEntity, R newEntity) {
        return HtmlTags.wrapTableCell(renderDiffValues(formatValue(currentEntity), formatValue(newEntity)));
    }

    /**
     * Renders the difference between the new and the old value of this column, based on the source entity.
     */
    public String renderChange(S source, R currentEntity) {
        return HtmlTags.wrapTableCell(renderDiffValues(formatSource(source), formatValue(currentEntity)));
    }


    private final static String emptyMarker = HtmlTags.wrapItalic(StringEscapeUtils.escapeHtml4("<leer>"));

    @Nullable
    private String renderDiffValues(String originalValue, String newValue) {
        // When both sides are blank, the result is the filler spaces with no strike-through.
        if (Stuff.isBlank(originalValue, true) && Stuff.isBlank(newValue, true)) {
            return "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        }

        String original = Stuff.truncate(originalValue, getMaxLength(), isRequired());
        String newV = Stuff.truncate(newValue, getMaxLength(), isRequired());

        // Values that are equal after truncation count as unchanged under collation, and only the
        // original is shown.
        if (Messages.equalsCollated(original, newV)) {
            return StringEscapeUtils.escapeHtml4(original);
        }

        String v1;
        if (Stuff.isBlank(original, true)) {
            v1 = emptyMarker;
        }
        else {
            v1 = StringEscapeUtils.escapeHtml4(original);
        }

        String v2;
        if (Stuff.isBlank(newV, true)) {
            v2 = emptyMarker;
        }
        else {
            v2 = StringEscapeUtils.escapeHtml4(newV);
        }

        // If the old value was empty, it is shown as the plain marker rather than struck through,
        // followed by a line break and the new value.
        if (emptyMarker.equals(v1)) {
            return emptyMarker + "<br/>" + v2;
        }
        return HtmlTags.wrapStrikethrough(v1) + "<br/>" + v2;
    }

    /**
     * Returns the used 'template' of this column. This method is used to minimize the
     * number of columns in the import reports.
     */
    public ImportColumn<S, R> copy() {
        // The default returns this same instance. distinctColumns de-duplicates on the result
        // through equals, which compares titles.
        return this;
    }

    /**
     * Returns the maximum character length of the string representation of the field
     * corresponding to this column.
     *
     * @return the max length or 0 if any length is allowed.
     */
    protected int getMaxLength() {
        return 0;
    }


    /**
     * Returns whether the value represented by this column is required or optional.
     */
    public boolean isRequired() {
        return true;
    }


    /**
     * Returns a string representation of the value contained in this column within the
     * given entity to import.
     */
    public abstract String formatValue(R entity);

    /**
     * Returns the name of the column, as presented to the user. Should be a translated
     * short name.
     */
    public abstract String getTitle();

    /**
     * Indicates if this column is editable, e.g. by double clicking a cell.
     */
    public boolean isEditable() {
        return true;
    }


    /**
     * Indicates if this column contains a value that can be imported to the database.
     */
    public boolean isImportable() {
        return true;
    }


    /**
     * Indicates if this column can overwrite the value of an existing entity: it must be
     * importable and not derived from other columns.
     */
    public boolean isUpdatable() {
        return isImportable() && !isDerived();
    }

    /**
     * Indicates if this column can be used at all. Only should return {@code false}
     * for the 'fake' columns for dumy values not imported.
     */
    public boolean isUsable() {
        return true;
    }

    /**
     * Indicates if this column should be displayed at the preview (and other
     * views). For example, for a hidden master-data-id.
     */
    public boolean isDisplayed() {
        return true;
    }


    /**
     * Compares this column with another column by their titles (via
     * {@link Messages#compareLoosely(String, String)}).
     */
    public int compareByTitle(@NotNull ImportColumn<S, R> other) {
        return Messages.compareLoosely(getTitle(), other.getTitle());
    }

    @Override
    public int hashCode() {
        // The hash is based on the title, to stay consistent with equals. Collation-equal titles
        // with different characters could still hash differently.
        return getTitle().hashCode();
    }

    /**
     * Equals over column name. IMPORTANT: This method does not ensure that classes and generics
     * match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact runtime classes must match. A subclass instance with the same title is not equal.
        if (!obj.getClass().equals(getClass())) {
            return false;
        }

        ImportColumn otherCol = (ImportColumn) obj;
        return Messages.equalsCollated(getTitle(), otherCol.getTitle());
    }


    public boolean isMultiValued() {
        return false;
    }


    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Default implementation: do nothing.
     */
    public void reset() {
    }


    public boolean matchesName(String name) {
        // Only the given name is trimmed. name must not be null.
        return getAliases().stream().anyMatch(alias -> Messages.equalsLoosely(alias, name.trim()));
    }

    /**
     * Returns a list of alternative names, also matching this column. The default
     * implementation returns a singleton list of the name of the column.
     */
    protected @NonNls List<String> getAliases() {
        return List.of(getTitle());
    }

    /**
     * Creates a dummy column for unused values.
     *
     * @param <U> the type of the file-based entities.
     * @param <V> the type of the resulting entities.
     */
    public static <U, V> ImportColumn<U, V> unused() {
        return new UnusedColumn<>();
    }


    /**
     * Adjust the number of the columns to correspond to the maximum number of fields
     * in the rows.
     *
     * @param columns the columns to adjust and to modify.
     * @param rows    the lines and fields in the imported file.
     * @param <M>     the type of the file-based entities.
     * @param <R>     the type of the resulting entities.
     */
    public static <M, R> void adjustColumns(List<ImportColumn<M, R>> columns, List<String[]> rows) {
        // One shared UnusedColumn instance is appended for each extra field.
        final ImportColumn<M, R> unused = unused();
        // With no rows, the current size is the default, so diff is 0 and columns stays unchanged.
        // Example: rows of widths 3 and 5 against 4 columns append one unused column, while 2
        // columns against width 5 append three.
        int n1 = maxColumnCount(rows, columns.size());
        int n2 = columns.size();

        int diff = n1 - n2;
        int diffAbs = Math.abs(diff);
        for (int i = 0; i < diffAbs; i++) {
            if (diff > 0) {
                columns.add(unused);
            }
            else {
                // When the list is shorter than the widest row, trailing columns are removed from
                // the end.
                columns.remove(columns.size() - 1);
            }
        }
    }

    /**
     * Returns the maximal number of fields in the given rows.
     *
     * @param rows          the rows.
     * @param defaultReturn the default return value in case of an empty {@code rows} list.
     */
    public static int maxColumnCount(List<String[]> rows, int defaultReturn) {
        return StreamEx.of(rows)
                .mapToInt(row -> row.length)
                .max().orElse(defaultReturn);
    }

    /**
     * Tries to match the column names in the header of the file and the some presetted column
     * descriptions. Fallback: {@link #unused()}.
     *
     * @param header  the extracted headers from the input file.
     * @param columns the set of supported data columns, from which the right semantics
     *                can be derived by comparing the names of the headers.
     * @return the list of matched ImportColumns, or an empty list if no header matched.
     * @see #matchesName(String)
     */
    public static <R, S> List<ImportColumn<R, S>> matchColumns(String[] header, List<ImportColumn<R, S>> columns) {
        ImportColumn unused = unused();

        // Each header gets the first column whose aliases match, so the order of columns decides
        // between ambiguous matches. A header with no match maps to the shared unused instance.
        Function<String, ImportColumn> map = name -> StreamEx.of(columns)
                .findFirst(column -> column.matchesName(name))
                .orElse(unused);

        List result = StreamEx.of(header).sequential().map(map).toList();

        // If no header matched, an empty list is returned instead of a list of only unused
        // columns. An empty header array also gives an empty list.
        if (result.stream().allMatch(unused::equals)) {
            return List.of();
        }
        return result;
    }

    public boolean isDerived() {
        return false;
    }

    public boolean exceedsLength(String str) {
        // A max length of 0 means unlimited, so nothing ever exceeds it.
        return str != null && getMaxLength() > 0 && str.length() > getMaxLength();
    }

    public String getTruncatedMessage() {
        return String.format("%s auf %d Zeichen gekürzt", getTitle(), getMaxLength());
    }

    public String getTooLongMessage() {
        return String.format("%s zu lang, maximal %d Zeichen erlaubt", getTitle(), getMaxLength());
    }

    /**
     * Returns a short note for GUIs about this column.
     */
    public @NotNull String getHint() {
        return "";
    }


    @Override
    public int compareTo(@NotNull ImportColumn<S, R> o) {
        return compareByTitle(o);
    }
}
