/*
 * Lists three horizontal alignments, each with a stored identifier, a German label and a position
 * index. The Identifiable getters return the identifier and the label.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum Alignment implements Identifiable {

    LEFT("posL", "links", 0),
    CENTER("posC", "mittig", 1),
    RIGHT("posR", "rechts", 2);

    private final String dbId;
    private final String displayName;
    /**
     * Positions 0, 1 and 2 follow the declaration order, so for these constants the index equals
     * ordinal().
     */
    private final int index;

    Alignment(String dbId, String displayName, int index) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.index = index;
    }

    @NotNull
    @Override
    public String getDbId() {
        return dbId;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return displayName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Same as {@link #getIndex()}: the position from 0 (left) to 2 (right).
     */
    public int getValue() {
        return index;
    }
}
