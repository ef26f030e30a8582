package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Contains the available choices of answer rows per answer cell.
 */
public enum RowCountOption implements DbEnum {
    /**
     * The question cells contain 5 answer rows.
     */
    FIVE_ROWS(Messages.getString("generic.num.rows", 5), 5, "numOfRows5"),
    TEN_ROWS(Messages.getString("generic.num.rows", 10), 10, "numOfRows10");

    private final int rowCount;
    private final String displayName;
    private final String dbId;


    RowCountOption(final String displayName, final int rowCount, final String dbId) {
        this.displayName = displayName;
        this.rowCount = rowCount;
        this.dbId = dbId;
    }


    /**
     * @return The corresponding row count.
     */
    public int getRowCount() {
        return this.rowCount;
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    @NotNull
    @Override
    public String getDbId() {
        return this.dbId;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return this.displayName;
    }
}
