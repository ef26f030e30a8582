/*
 * Lists three ways of showing date and time. Each has an identifier to store and a German label,
 * both read through Identifiable.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Display mode for date and time.
 */
public enum DateDisplayMode implements Identifiable {

    NONE("none","Nicht anzeigen"),
    ONLY_DATE("date","Datum anzeigen"),
    DATE_TIME("datetime","Datum und Uhrzeit anzeigen");

    /**
     * The value that gets stored, such as "datetime" for DATE_TIME. displayName is text for the
     * user only.
     */
    private final String dbId;
    private final String displayName;

    DateDisplayMode(String dbId, String displayName) {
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
}
