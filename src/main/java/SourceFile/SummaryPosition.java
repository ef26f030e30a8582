/*
 * Lists where a summary appears in a result document; each value carries a stored identifier and a
 * German display label.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Optionen für die Anzeigeposition auf dem Ergebnisdokument
 */
public enum SummaryPosition implements Identifiable {

    NONE("none", "Nicht anzeigen"),
    INLINE("inline", "An gleicher Position wie im Fragebogen anzeigen"),
    AFTER("after", "Am Ende der Auswertung anzeigen"),
    BEFORE("before", "Am Anfang der Auswertung anzeigen");

    private final String displayName;

    /**
     * Identifier returned by getDbId, kept separate from the display text.
     */
    private final @NonNls String dbId;

    SummaryPosition(@NonNls String id, @NonNls String displayName) {
        this.dbId = id;
        this.displayName = displayName;

    }

    @Override
    public String getDbId() {
        return this.dbId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

}
