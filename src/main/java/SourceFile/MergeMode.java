/*
 * Two choices for where exports go, each with the id from getDbId and the text from
 * getDisplayName.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum MergeMode implements Identifiable {
    ONE_DIR("one_directory", "Gemeinsam exportieren"), SUBDIRS("subdirectories", "Einzeln in Unterverzeichnisse exportieren");

    private final String dbId;

    private final String displayName;

    /**
     * Unlike the label-first export mode enums, the id comes first here.
     */
    MergeMode(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    public @NotNull String getDbId() {
        return dbId;
    }

    @Override
    public @NotNull String getDisplayName() {
        return displayName;
    }
}
