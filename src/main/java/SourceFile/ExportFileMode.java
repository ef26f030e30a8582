/*
 * Two ways to write an export: one file for all courses or one file each. Each has a stored id and
 * a display text whose %s is filled with the plural course term on every call.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum ExportFileMode
        implements Identifiable {
    ONE_FILE("one_file", "Alle %s gemeinsam exportieren"),
    MULTI_FILES("multi_files", "Die %s einzeln exportieren");

    private final String dbId;
    private final String displayNameFormat;

    ExportFileMode(String dbId, String displayNameFormat) {
        this.dbId = dbId;
        this.displayNameFormat = displayNameFormat;
    }

    @Override
    public @NotNull String getDbId() {
        return this.dbId;
    }

    @Override
    public @NotNull String getDisplayName() {
        return this.displayNameFormat.formatted(Course.getTermNamePlural());
    }
}
