package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * Aufzählung der möglichen Zeitmodi einer Prüfung.
 */
public enum ExamTimeMode implements DbEnum {

    /**
     * The stored dbId values must stay stable, because the database matches modes by them.
     */
    FIXED("fixed", "fest", "Für alle Prüflinge beginnt und endet die Prüfung zur selben Zeit (Beginn - Ende der Prüfung).", true),
    INDIVIDUAL("individual", "individuell", "Prüflinge können innerhalb eines Zeitrahmens (Beginn - Ende des Prüfungszeitraums) selbst bestimmen, " +
            "wann sie die Prüfung beginnen möchten. Nach Beginn hat jeder Prüfling die im Feld \"Dauer\" festgelegte Zeit, die Prüfung zu absolvieren.", false);

    private final String dbId;
    private final String displayName;
    private final String description;
    private final boolean sameStartTime;

    ExamTimeMode(@NonNls final String dbId, final String displayName, final String description, final boolean sameStartTime) {
        this.dbId = dbId;
        this.displayName = displayName;
        this.description = description;
        this.sameStartTime = sameStartTime;
    }

    /**
     * Liefere das dem übergebenen Namen innerhalb der Datenbank entsprechende Aufziählungsobjekt (n).
     *
     * @param dbId Datenbankspezifische Id
     * @return Passendes Element der Aufzählung
     */
    public static ExamTimeMode fromDbId(final String dbId) {
        // Matching uses collated comparison rather than equals. Any unknown or null id falls back
        // to FIXED.
        for (ExamTimeMode mode : values()) {
            if (Messages.equalsCollated(mode.getDbId(), dbId)) {
                return mode;
            }
        }
        return FIXED;

    }

    /**
     * Liefere die Kennung zur Verwendung innerhalb der Datenbank.
     *
     * @return Kennung
     */
    @Override
    public String getDbId() {
        return dbId;
    }

    /**
     * Only FIXED gives every participant the same start time.
     */
    public boolean isSameStartTime() {
        return sameStartTime;
    }

    /**
     * Whether the exam has fixed times, the same start for everybody; see
     * {@link #isSameStartTime()}.
     */
    public boolean isFixed() {
        return sameStartTime;
    }

    /**
     * Liefere den gewünschten Anzeigename als String zurück.
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    public String getLabelText() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Liefere Name in Standardform zurück.
     *
     * @return Namesstring
     */
    @Override
    public String toString() {
        return displayName;
    }
}
