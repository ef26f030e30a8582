/*
 * A wizard summary step that builds one HTML page from the shared ImportData. The page shows the
 * error section and the warning section, each only when its count is positive, and then always a
 * preview table of the parsed values. The columns are filtered to those that are displayed and
 * importable, and duplicates are removed before each value is rendered as a row through
 * renderCell.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * A generic implementation of a preview step displaying the parsed data and error / warning messages
 * which will be extracted from the file for further imports.
 *
 * @param <S> the type of the (wizard) model holding the intermediate data.
 */
public class ImportPreviewReport<S extends ImportData<M, R>, M, R> extends AbstractSummaryStep<S> {

    @Override
    public String getSummaryText() {
        // UnusedColumn reports itself as not importable, so placeholder columns never reach the
        // preview.
        List<ImportColumn<M, R>> columns = StreamEx.of(data.getColumns())
                .filter(ImportColumn::isDisplayed)
                .filter(ImportColumn::isImportable)
                .toList();

        StringBuilder text = new StringBuilder();

        text.append("<html>");

        if (data.getErrorCount() > 0) {
            String note = data.getNote();
            // The model's note is shown only when there are errors, placed above the error
            // heading.
            if (note != null) {
                text.append(HtmlTags.wrapParagraph(HtmlTags.wrapItalic(note)));
            }
            text.append(HtmlTags.wrapH4(Messages.getString("importfile.it.error.lines", data.getErrorCount())));
            text.append(data.getErrorReport());
        }

        if (data.getWarningCount() > 0) {
            text.append(HtmlTags.wrapH4(Messages.getString("importfile.it.warning.data", data.getWarningCount())));
            text.append(data.getWarningReport());
        }
        // The preview table is added even when there are errors.
        appendTable(text, distinctColumns(columns), data.getValues());

        text.append("</html>");
        return text.toString();
    }


    protected void appendTable(StringBuilder text, List<ImportColumn<M, R>> columns, List<R> values) {
        text.append(HtmlTags.wrapH3(Messages.getString("importfile.it.will.import")));

        if (values.isEmpty()) {
            text.append(HtmlTags.wrapParagraph(HtmlTags.wrapItalic(Messages.getString("importfile.err.no.data.for.import"))));
        }
        else {
            text.append("<table border=\"1\">");
            appendHeader(columns, text);

            // Only the first 100 values are rendered, and nothing on the page says when rows were
            // left out.
            final int limit = 100;

            Consumer<R> action = value -> appendRow(text, value, columns);
            StreamEx.of(values).sequential().limit(limit).forEach(action);

            text.append("</table>");
        }
    }


    protected static <U, V> void appendRow(StringBuilder text, V value, List<ImportColumn<U, V>> columns) {
        text.append("<tr>");

        StreamEx.of(columns)
                .map(column -> column.renderCell(value))
                .forEach(text::append);

        text.append("</tr>");
    }

    protected static <U, V> void appendHeader(List<ImportColumn<U, V>> columns, StringBuilder text) {
        text.append("<tr>");
        for (ImportColumn<U, V> column : columns) {
            text.append("<th>");
            text.append(column.getTitle());
            text.append("</th>");
        }
        text.append("</tr>");
    }


    /**
     * Renders one row comparing a source entity with an existing entity through renderChange, in
     * column order.
     */
    protected static <U, V> void appendChangeRow(U value1, V value2, List<ImportColumn<U, V>> columns, StringBuilder text) {
        text.append("<tr>");

        StreamEx.of(columns)
                .map(column -> column.renderChange(value1, value2))
                .forEachOrdered(text::append);

        text.append("</tr>");
    }

    @NotNull
    private static <U, V> List<ImportColumn<U, V>> distinctColumns(List<ImportColumn<U, V>> columns) {
        List<ImportColumn<U, V>> result = new ArrayList<>(columns.size());

        // ImportColumn.equals matches on the same class and a collated title, so columns that
        // share a class and title collapse to their first occurrence, and the original order is
        // kept.
        for (ImportColumn<U, V> column : columns) {
            ImportColumn<U, V> anon = column.copy();
            if (result.contains(anon)) {
                continue;
            }
            result.add(anon);
        }
        return result;
    }

}
