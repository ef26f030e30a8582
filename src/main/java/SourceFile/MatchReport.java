/*
 * Collects the page file sets that were matched and the error texts found during matching, and
 * renders both as HTML. toHtml builds a one-column table from the entries, and getErrorText turns
 * the errors into a bullet list. The package-private add methods fill the two lists.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Contains descriptions of errors and entries found while matching REC/IMG files.
 */
public class MatchReport {
  private final List<PageFileSet> entries = new ArrayList<>();
  private final List<String> errors = new ArrayList<>();

  public String toHtml() {
    return buildTableHtml(getEntries());
  }

  @NotNull
  private static String buildTableHtml(final List<PageFileSet> entries) {
    StringBuilder report = new StringBuilder();
    report.append("<table cellpadding=\"8\" border=\"1\">");
    // table heading
    report.append(
        HtmlTags.wrapTableRow(
            HtmlTags.wrapTableHeader("Erfolgreich zugeordnete Scan-Dateien")));
    // one row for each entry
    for (PageFileSet pageFileSet : entries) {
      @SuppressWarnings("StringBufferReplaceableByString")
      StringBuilder row = new StringBuilder();
      row.append("<tr>");
      row.append("<td>");
      // The flag puts the line break only between pages, never before the first one.
      boolean first = true;
      for (Map.Entry<Integer, ImgRecPair> pagePair : pageFileSet.getEntries()) {
        if (first) {
          first = false;
        } else {
          row.append("<br/>");
        }
        row.append(pagePair.getValue().getImageFile().getName())
            .append(" (Seite ").append(pagePair.getKey()).append(")");
      }
      row.append("</td>");
      row.append("</tr>");
      report.append(row);
    }
    report.append("</table>");
    return report.toString();
  }

  void addEntry(final PageFileSet pageFileSet) {
    entries.add(pageFileSet);
  }

  void addError(final String description) {
    errors.add(description);
  }

  /**
   * Returns the field itself, not a copy, so changes made by a caller change the report.
   */
  public List<PageFileSet> getEntries() {
    return entries;
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }

  public String getErrorText() {
    return HtmlTags.bulletList("Fehler beim Heften", errors);
  }

}
