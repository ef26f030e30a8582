/*
 * Lists when a questionnaire's review page is shown: never, as an optional extra view before
 * submitting, or always, with submission possible only from that page. Each constant pairs a
 * stored id with a short display name and a longer description.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum ReviewPageMode implements Identifiable {
    NONE("none", "nie", "Die Prüfseite wird nie angezeigt. (Standard)"),
    OPTIONAL("optional", "zusätzlich", "Die Prüfseite kann vor dem Absenden des Fragebogens über einen zweiten Knopf angesehen werden."),
    MANDATORY("mandatory", "immer", "Die Prüfseite wird immer angezeigt. Der Fragebogen kann nur von der Prüfseite aus abgegeben werden.");

    private final String dbId;
    private final String displayName;
    private final String description;

    ReviewPageMode(@NonNls String dbId, String displayName, String description) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.description = description;
    }

    @Override
    public String getDbId() {
        return this.dbId;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Returns the full explanatory sentence, whereas getDisplayName gives the short label.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Same as {@link #getDisplayName()}.
     */
    public String getLabel() {
        return this.displayName;
    }
}
