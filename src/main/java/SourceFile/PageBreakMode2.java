/*
 * Enumerates page-break modes, each with a stored database ID, a display label and a description.
 * fromDbId maps a stored ID back to a mode and falls back to ALL_AT_ONCE. getLabels and getDbIds
 * each build a cached array once, using the same isAvailable filter and declaration order, so
 * index i of one matches index i of the other as long as availability did not change between their
 * first calls. buildHelpHtml renders the same available modes as HTML, and isAvailable always
 * hides NO_STEPS and conditionally hides ONE_BY_ONE_KLOPS.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;

public enum PageBreakMode2 {
    ONE_BY_ONE("one_by_one", "Frage für Frage", "Jede Frage des Fragebogens wird auf einer eigenen Seite dargestellt."),
    ALL_AT_ONCE("all_at_once", "Alle Fragen auf einmal", "Alle Fragen werden auf einer Seite dargestellt."),
    TOPLEVEL_BLOCKWISE("toplevel_blockwise", "Block für Block (erste Ebene)", "Vor und nach jedem Frageblock auf der ersten Ebene " +
            "der Fragenkataloge des Fragebogens wird ein Seitenumbruch eingefügt."),
    BLOCK_BY_BLOCK("block_by_block", "Block für Block (jeder Frageblock)",
            "Vor und nach jedem Frageblock des Fragebogens wird ein Seitenumbruch eingefügt."),
    BLOCK_BY_BLOCK_FINE("block_by_block_fine", "Block für Block (feinstufig)", "Sie stellen im Fragenkatalog detailliert ein, " +
            "an welchen Frageblöcken ein Seitenumbruch eingefügt wird."),
    /**
     * The stored ID of this constant is one_by_one_klaus, so fromDbId matches that string, not the
     * constant name.
     */
    ONE_BY_ONE_KLOPS("one_by_one_klaus", "Eine Aufgabe (Vignette oder Frage) pro Seite.", "Jede Aufgabe wird auf einer eigenen Seite dargestellt (Vignetten bleiben zusammen)."),
    /**
     * NO_STEPS has an empty description, and isAvailable excludes it, so it never appears in
     * labels, IDs or help.
     */
    NO_STEPS("no_steps", "Keine Schritte (keine Filter)", "");

    /**
     * Lazy initialized list of this page mode's labels.
     */
    private static String[] labels;

    /**
     * Lazy initialized list of this page mode's DB IDs.
     */
    private static String[] values;

    /**
     * The canonical form of the page mode (also an unique ID).
     */
    private final String dbId;

    /**
     * The display name of the page mode.
     */
    private final String label;

    /**
     * A description of the page mode, i.e. of *what* it does.
     */
    private final String description;

    PageBreakMode2(String dbId, String label, String description) {
        this.dbId = dbId;
        this.label = label;
        this.description = description;
    }

    public static PageBreakMode2 fromDbId(String dbId) {
        // Matching goes through Messages.equalsCollated rather than plain equals, and the first
        // mode in declaration order that matches wins.
        for (PageBreakMode2 mode : values())
            if (Messages.equalsCollated(mode.dbId, dbId))
                return mode;

        // An ID that matches no mode yields ALL_AT_ONCE instead of an exception.
        return ALL_AT_ONCE;
    }

    public static String getDefault() {
        // The result is the DB ID string, not the constant: TOPLEVEL_BLOCKWISE's ID when
        // isQuestorPro or isKlopsOrKlaus holds, otherwise ALL_AT_ONCE's ID.
        return Initializer.isQuestorPro() || Initializer.isKlopsOrKlaus() ? TOPLEVEL_BLOCKWISE.dbId : ALL_AT_ONCE.dbId;
    }

    public String getDbId() {
        return dbId;
    }

    public static synchronized String[] getLabels() {
        // The array is built on the first call and cached. The method is synchronized so that
        // concurrent first calls build it only once, and availability is read only at that moment.
        if (labels == null) {
            List<String> labelList = new ArrayList<>();
            for (PageBreakMode2 mode : values())
                if (isAvailable(mode))
                    labelList.add(mode.label);

            labels = labelList.toArray(new String[labelList.size()]);
        }

        // A copy is returned so callers cannot alter the cached array.
        return labels.clone();
    }

    public static synchronized String[] getDbIds() {
        // This array is cached separately from labels but filtered and ordered the same way.
        if (values == null) {
            List<String> idList = new ArrayList<>();
            for (PageBreakMode2 mode : values())
                if (isAvailable(mode))
                    idList.add(mode.dbId);

            values = idList.toArray(new String[idList.size()]);
        }

        return values.clone();
    }

    public static String buildHelpHtml() {
        StringBuilder sb = new StringBuilder();

        for (PageBreakMode2 mode : values()) {
            if (!isAvailable(mode))
                continue;

            sb.append("<p>");
            sb.append("<b>").append(mode.label).append(":").append("</b>");
            sb.append("<br/>");
            sb.append(mode.description);
            sb.append("</p>");
        }

        // The note on filtered blocks is appended only in isUnizensusMode and only when
        // FILTER_QUESTIONS is allowed.
        if (Initializer.isUnizensusMode() && Initializer.isFeatureAllowed(Feature.FILTER_QUESTIONS)) {
            sb.append("<p>");
            sb.append(HtmlTags.wrapBold(HtmlTags.wrapItalic("Hinweis zu gefilterten Blöcken:")));
            sb.append("<br/>");
            sb.append("Vor und nach einem gefilterten Frageblock wird unabhängig von dieser Einstellung stets ein Seitenumbruch eingefügt.");
            sb.append("</p>");
        }

        return HtmlTags.wrapHtml(sb.toString());
    }

    /**
     * @param mode a page mode
     * @return whether this page mode is available in the current appearance mode (KLOPS vs. QuestorPro)
     */
    private static boolean isAvailable(PageBreakMode2 mode) {
        // ONE_BY_ONE_KLOPS also needs isInitialized to be true, so before initialization it counts
        // as unavailable regardless of the mode.
        return mode != NO_STEPS && (mode != ONE_BY_ONE_KLOPS || (Initializer.isInitialized() && Initializer.isKlopsOrKlaus()));
    }
}
