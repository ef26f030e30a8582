/*
 * Lists five sort orders, each with an identifier to store and a German label. toString returns
 * the label.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Sort orders.
 */
public enum SortOrder2 implements Identifiable {

    BY_FIRST_COL("firstCol", "Erste Spalte"),
    BY_TOTAL_VALUE("totalValue", "Gesamtwert"),
    BY_FIRST_INDICATOR("firstIndi", "Wert des ersten Indikators"),
    /**
     * The date direction is part of the constant. evalDateDesc and evalDateAsc are stored as
     * separate identifiers.
     */
    BY_EVAL_DATE_DESC("evalDateDesc", "Enddatum der Evaluation (absteigend)"),
    BY_EVAL_DATE_ASC("evalDateAsc", "Enddatum der Evaluation (aufsteigend)");

    private final String dbId;
    private final String displayName;

    SortOrder2(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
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

    @Override
    public String toString() {
        // Returns the German label instead of the constant name, for example "Gesamtwert" for
        // BY_TOTAL_VALUE.
        return getDisplayName();
    }
}
