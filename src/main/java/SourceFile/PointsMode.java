/*
 * Lists the two ways points can be entered, MC and NUMBER. Each has a stored id, and a display
 * name and help text from Messages. buildSummary joins all modes, in declaration order, into one
 * HTML unordered list of "name - help" items.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PointsMode implements Identifiable {
    MC("mc", Messages.getString("exameditor.pointsmode.mc"), Messages.getString("exameditor.pointsmode.mc.help")),
    NUMBER("number", Messages.getString("exameditor.pointsmode.number"), Messages.getString("exameditor.pointsmode.number.help"));

    private final String dbId;
    private final String displayName;
    private final String helpText;

    PointsMode(String dbId, String displayName, String helpText) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.helpText = helpText;
    }

    @Override
    @NotNull
    public String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getHelpText() {
        return helpText;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Each mode becomes one list item, its display name and help text joined by " - ". The items
     * are joined without a separator, wrapped in a list and then in HTML tags.
     */
    public static String buildSummary() {
        return HtmlTags.wrapHtml(HtmlTags.wrapUnorderedList(
                StreamEx.of(PointsMode.values())
                        .map(pm -> HtmlTags.wrapListItem(pm.getDisplayName() + " - " + pm.getHelpText()))
                        .joining()
        ));
    }
}
