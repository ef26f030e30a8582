/*
 * Writes delimited text for a list of column definitions: one header line from the titles, then
 * one line per element from either the line-based formatValue (printRow) or the one without a line
 * (printRecord). Hidden columns are skipped by all three methods, and a first flag puts the
 * separator only between written fields. Line breaks in fields are collapsed by normalize, and
 * text fields are wrapped in the quote string with quotes inside doubled. The writer is neither
 * flushed nor closed here.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.List;

public class CsvWriter<T>
{
    private List<ColumnDefinition<T>> columns;
    private String separator;
    private String quote;
    private PrintWriter writer;
    private DecimalFormat format;

    public CsvWriter(List<ColumnDefinition<T>> columns, String separator, String quote, DecimalFormat format, PrintWriter writer)
    {
        this.columns = columns;
        this.separator = separator;
        // After this the quote is never null, and an empty quote turns quoting off in printRow and
        // printRecord.
        this.quote = Stuff.nullToEmpty(quote);
        this.format = format;
        this.writer = writer;
    }

    public void printHeader()
    {
        boolean first = true;

        for (ColumnDefinition<T> column : columns)
        {
            if (!column.isShown())
                continue;

            String field = column.getTitle();

            // A null title drops the column from the header with no separator; printRecord skips
            // the same columns, while printRow skips a column only when its value is null.
            if (field == null)
                continue;

            // avoid line breaks in headers
            field = normalize(field);

            if (first)
                first = false;
            else
                writer.print(separator);

            writer.print(quote);
            // Titles are quoted even for numeric columns: with quote " the title A"B is written as
            // "A""B".
            String escaped = Stuff.replace(field, quote, quote + quote);
            writer.print(escaped);
            writer.print(quote);
        }

        writer.println();
    }

    public void printRow(T element, int line)
    {
        boolean first = true;

        for (ColumnDefinition<T> column : columns)
        {
            if (!column.isShown())
                continue;

            String field = column.formatValue(element, line, format);

            // A null value drops both the field and its separator, so such a row has fewer fields
            // than the header.
            if (field == null)
                continue;

            // avoid unexpected line breaks in field content
            field = normalize(field);

            if (first)
                first = false;
            else
                writer.print(separator);

            // Numeric and empty fields are written bare; with quote " the text x"y becomes "x""y"
            // while 2.5 in a numeric column stays 2.5.
            boolean escape = !quote.isEmpty() && !column.isNumeric() && !Stuff.isEmpty(field);

            if (escape)
            {
                writer.print(quote);
                field = Stuff.replace(field, quote, quote + quote);
            }

            writer.print(field);

            if (escape)
                writer.print(quote);
        }

        writer.println();
    }

    private static String normalize(String text)
    {
        // Each run of CR and LF becomes one " - " and each literal [br] becomes a space:
        // "a\r\nb[br]c" gives "a - b c".
        return text.replaceAll("[\\r\\n]+", " - ").replaceAll("\\[br\\]", " ");
    }

    public void printRecord(T element)
    {
        boolean first = true;

        for (ColumnDefinition<T> column : columns)
        {
            // Skips exactly the columns the header skips, and a null value becomes an empty field,
            // so every record lines up with the header.
            if (!column.isShown() || column.getTitle() == null)
                continue;

            String field = Stuff.nullToEmpty(column.formatValue(element));

            // avoid unexpected line breaks in field content
            field = normalize(field);

            if (first)
                first = false;
            else
                writer.print(separator);

            boolean escape = !quote.isEmpty() && !column.isNumeric() && !Stuff.isEmpty(field);

            if (escape)
            {
                writer.print(quote);
                field = Stuff.replace(field, quote, quote + quote);
            }

            writer.print(field);

            if (escape)
                writer.print(quote);
        }

        writer.println();
    }
}
