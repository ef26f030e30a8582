/*
 * Lists the ways a content block can be shown: not at all, as a graph, as a table, or as both.
 * Each constant carries a storage id and a German display label.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum ContentDisplayMode implements Identifiable {
    NONE("none", "nicht einblenden"), GRAPH("graph", "Grafik"),
    TABLE("table", "Tabelle"), GRAPH_TABLE("graph_table", "Grafik und Tabelle");
    private final String dbId;
    private final String displayName;

    ContentDisplayMode(@NonNls String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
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

    /**
     * GRAPH_TABLE is the only mode for which both showsGraph and showsTable hold.
     */
    public boolean showsGraph() {
        return this == GRAPH || this == GRAPH_TABLE;
    }

    public boolean showsTable() {
        return this == TABLE || this == GRAPH_TABLE;
    }
}
