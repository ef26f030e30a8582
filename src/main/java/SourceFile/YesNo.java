/*
 * Represents a yes-or-no choice by a stored ID and a localized display name.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * This enum constitutes a 'yes or no' choice.
 */
public enum YesNo implements Identifiable {
    /**
     * The display names are fetched from Messages once, when the enum class initializes, and the
     * same strings are returned afterwards.
     */
    YES("ja", Messages.getString("generic.yes")),
    NO("nein", Messages.getString("generic.no"));

    private final String dbId;

    private final String displayName;

    YesNo(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    public @NotNull String getDbId() {
        return dbId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // The display name is returned, so the constant appears as that text wherever it is
        // converted to a string.
        return getDisplayName();
    }
}
