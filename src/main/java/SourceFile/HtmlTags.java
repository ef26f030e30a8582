/*
 * Static helpers that wrap text in HTML tags for labels and help texts. Each helper inserts its
 * arguments verbatim, so any markup in them is kept. The class is abstract and has only static
 * members, and bulletList combines wrapH2 and wrapListItem into a list with a caption.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public abstract class HtmlTags {

    public static String wrapH1(String string) {
        return "<h1>" + string + "</h1>";
    }

    public static String wrapH2(String string) {
        return "<h2>" + string + "</h2>";
    }

    public static String wrapH3(@NonNls String string) {
        return "<h3>" + string + "</h3>";
    }

    public static String wrapH4(String string) {
        return "<h4>" + string + "</h4>";
    }

    public static String wrapHtml(String string) {
        return "<html>" + string + "</html>";
    }

    public static String wrapListItem(String string) {
        return "<li>" + string + "</li>";
    }

    public static String wrapUnorderedList(String string) {
        return "<ul>" + string + "</ul>";
    }

    public static String wrapUnderline(String string) {
        return "<u>" + string + "</u>";
    }

    public static String wrapBold(String string) {
        return "<b>" + string + "</b>";
    }

    /**
     * Gives the same output as wrapBold.
     */
    public static String bold(String string) {
        return wrapBold(string);
    }

    /**
     * Prepares a fragment for a Swing label, which renders markup only inside {@code <html>}.
     */
    public static String formatText(String string) {
        return wrapHtml(string);
    }

    public static String wrapTableHeader(String string) {
        return "<th>" + string + "</th>";
    }

    public static String wrapTableRow(String string) {
        return "<tr>" + string + "</tr>";
    }

    public static String wrapTableCell(String string) {
        return "<td>" + string + "</td>";
    }

    public static String link(String href, String title) {
        return "<a href=\"" + href + "\">" + title + "</a>";
    }

    public static String anchor(String name, String title) {
        return "<a name=\"" + name + "\">" + title + "</a>";
    }

    public static String wrapParagraph(String string) {
        return "<p>" + string + "</p>";
    }

    public static String centerDiv(String string) {
        return "<div align=\"center\">" + string + "</div>";
    }

    public static String wrapItalic(String str) {
        return "<i>" + str + "</i>";
    }

    /**
     * Removes HTML tags from the input string
     *
     * @param text HTML-formatted text
     * @return plain text without HTML tags
     */
    public static String stripTags(String text) {
        // The lazy .*? ends each tag at the nearest >, e.g. <b>a</b> gives a. A < with no later >
        // stays in the text, and since . does not match line breaks, a tag spanning lines stays
        // too.
        return text.replaceAll("\\<.*?\\>", "");
    }

    public static String wrapStrikethrough(String string) {
        return "<s>" + string + "</s>";
    }

    public static String wrapStrong(String string) {
        return "<strong>" + string + "</strong>";
    }

    public static String wrapDivWidth(@NonNls String width, @NonNls String string) {
        return "<div style='width:" + width + "'>" + string + "</div>";
    }

    public static String wrapTableHeaderAligned(@NonNls String alignment, String string) {
        return "<th style='text-align: " + alignment + "'>" + string + "</th>";
    }

    public static String wrapTableCellAligned(@NonNls String alignment, String string) {
        return "<td style='text-align: " + alignment + "'>" + string + "</td>";
    }

    public static String wrapDiv(String string) {
        return "<div>" + string + "</div>";
    }

    public
    @NotNull
    static String bulletList(String caption, List<String> entries) {
        // An empty list gives an empty string even when a caption is given, so no heading appears
        // without items.
        if (entries.isEmpty())
            return "";
        StringBuilder b = new StringBuilder();
        // The caption becomes an h2 heading only when it is neither null nor empty.
        if (!Stuff.isNullOrEmpty(caption))
            b.append(HtmlTags.wrapH2(caption));
        b.append("<ul>");
        for (String s : entries) {
            b.append(HtmlTags.wrapListItem(s));
        }
        b.append("</ul>");
        return b.toString();
    }
}
