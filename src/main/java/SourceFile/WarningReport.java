/*
 * Extends MatchReport with warnings for course and participant pairs whose page set lacks pages.
 * addWarning stores the page set under its pair and builds that pair's HTML warning at once.
 * hasWarnings, getWarningText and getAssignments read this stored state.
 */
package SourceFile;

import com.google.common.base.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * Adds warnings about incomplete page sets of {@link Course}s to a {@link MatchReport}.
 */
@SuppressWarnings("WeakerAccess")
public class WarningReport extends MatchReport {
  private Map<Pair<Course, Participant>, PageFileSet> entriesByPair = new HashMap<>();
  private List<String> warnings = new ArrayList<>();

  /**
   * A repeated pair replaces its map entry but appends a second warning text.
   */
  void addWarning(final Pair<Course, Participant> warningPair, final PageFileSet pageFileSet) {
    entriesByPair.put(warningPair, pageFileSet);
    warnings.add(buildWarningHtml(warningPair.getLeft(), warningPair.getRight(), pageFileSet));
  }

  public boolean hasWarnings() {
    // This tests the map, so it agrees with getAssignments rather than with the warning list.
    return !entriesByPair.isEmpty();
  }

  public String getWarningText() {
    return HtmlUtils.bulletList("Warnungen", warnings);
  }

  @NotNull
  private static String buildWarningHtml(final Course c, final Participant p, final PageFileSet pf) {
    final String missingPages;
    String pages = " fehlen die Seiten ";
    // Exactly one missing page gives "fehlt die Seite 3". Otherwise the plural is used, such as
    // "fehlen die Seiten 3,5", since the joiner uses a comma without a space.
    if (pf.getMissingPageNumbers().size() == 1) {
      pages = " fehlt die Seite ";
    }
    missingPages = Joiner.on(",").join(pf.getMissingPageNumbers());
    StringBuilder report = new StringBuilder(
        "F\u00fcr das Pseudoym " + HtmlUtils.wrapBold(p.getPseudonym().getTextrep())
            + " und " + Course.getTermName() + " " + HtmlUtils.wrapBold(c.getName15())
            + pages + missingPages + " des Fragebogens. "
            + "Folgende Seiten konnten zugeordnet werden:<br/>");
    report.append("<ul>");
    // Lists the image files that were assigned, one list item each.
    for (File file : pf.getImageFiles()) {
      report.append(HtmlUtils.wrapListItem(file.getName()));
    }
    report.append("</ul>");
    return report.toString();
  }

  public Collection<PageFileSet> getAssignments() {
    // Returns the map's values view, one page set per distinct pair.
    return entriesByPair.values();
  }

}
