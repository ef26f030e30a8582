/*
 * Holds one table line: a name, the text in plain and HTML form, an overall count and two group
 * counts. toStrings lays these out to match the column headers of Table2.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Eine Zeile in einer Tabelle.
 */
class TableRow {
    String name;
    String htmlText;
    String text;
    int count;
    int firstCount;
    int secondCount;

    protected TableRow(ResultAggregator aggregator, String name, String text, int count) {
        this.name = name;

        // Hyphen tags are removed and the text is HTML-escaped before it is normalized and
        // wrapped; text keeps the unescaped value for plain output.
        String normalized = QuestionPanel4.normalizeText(StringEscapeUtils.escapeHtml4(MarkupFormatter.removeHyphenTags(text)));
        this.text = text;
        this.htmlText = HtmlTags.wrapHtml(normalized);

        this.count = count;
    }

    /**
     * Column order is the name if shown, then the text, then zero, one or two counts depending on
     * the mode.
     */
    protected String[] toStrings(boolean isHTML, boolean showAbbreviation, ColumnMode columns) {
        List<String> str = new ArrayList<>();
        if (showAbbreviation)
            str.add(name);
        if (isHTML)
            str.add(htmlText);
        else
            str.add(text);
        switch (columns) {
            case NONE:
                break;
            case ONE_COLUMN:
                str.add(String.valueOf(count));
                break;
            case TWO_COLUMNS:
                str.add(String.valueOf(firstCount));
                str.add(String.valueOf(secondCount));
        }
        return str.toArray(new String[0]);
    }

    protected void setFirstCount(int firstCount) {
        this.firstCount = firstCount;
    }

    protected void setSecondCount(int secondCount) {
        this.secondCount = secondCount;
    }
}
