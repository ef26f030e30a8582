/*
 * Defines three publishing modes, each pairing a database id with a German display label; FINISHED
 * is the default.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum PublishMode implements Identifiable {
    FINISHED("finished", "Ergebnisse veröffentlichen"), //$NON-NLS-1$ //$NON-NLS-2$
    FINISHED_AND_RUN("finished_and_run", "Ergebnisse veröffentlichen und Durchführen"), //$NON-NLS-1$ //$NON-NLS-2$
    ALL("all", "Alle"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Value returned by getDbId, kept separate from the label shown to users.
     */
    private final String dbId;
    private final String displayName;

    PublishMode(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    /**
     * Returns the label rather than the constant name, so any text rendering of a mode shows the
     * German wording.
     */
    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public @NotNull String getDisplayName() {
        return displayName;
    }

    @Override
    public @NotNull String getDbId() {
        return dbId;
    }

    public static PublishMode defaultMode() {
        return FINISHED;
    }
}
