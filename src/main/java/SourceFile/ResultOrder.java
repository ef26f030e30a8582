/*
 * Sort orders for the stack distribution entries, each with a storage key and a German label that
 * toString returns. The help text of StackDiagramSettings.orderOption describes how each order
 * ranks the groups.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum ResultOrder implements Identifiable {

    ORDER_BY_ALPHABET("alphabetical","Alphabetisch"),
    ORDER_BY_RESULT("byResult","Ergebnis"),
    ORDER_BY_GREEN("byGreen","Anteil bester Wert"),
    ORDER_BY_RED("byRed","Anteil schlechtester Wert");

    private final String dbId;
    private final String displayName;

    ResultOrder(String dbId, String displayName){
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

    @Override
    public String toString() {
    	return getDisplayName();
    }
}
