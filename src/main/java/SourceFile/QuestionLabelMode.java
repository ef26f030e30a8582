package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Aufzaehlung zur Verwaltung der Modi fuer Frage-Labels in Dokumentendruck.
 */
public enum QuestionLabelMode implements DbEnum {

    /**
     * The dbId strings are persisted, and renaming one breaks the modes already saved.
     */
    NO_LABELS("no_labels", "Keine"),
    QUESTION_NUMBERS("question_numbers", "Nummer"),
    QUESTION_POINTS("question_points", "Punktzahl"),
    QUESTION_NUMBERS_AND_POINTS("question_numbers_and_points", "Nummer und Punktzahl");

    private final String dbId;
    private final String displayName;

    QuestionLabelMode(final String dbId, final String displayName) {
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

    /**
     * Liefere true, falls der gewählte Modus Fragenummern im Druck ausweist.
     *
     * @return 'True' - falls Fragenummern erzeugt werden sollen.
     */
    public boolean isNumbered() {
        // True for both modes that include numbers.
        return this == QUESTION_NUMBERS || this == QUESTION_NUMBERS_AND_POINTS;
    }

    /**
     * Liefere true, falls der gewählte Modus Punktzahlen im Druck ausweist.
     *
     * @return 'True' - falls Punktzahlen erzeugt werden sollen.
     */
    public boolean hasPoints() {
        // True for both modes that include points.
        return this == QUESTION_POINTS || this == QUESTION_NUMBERS_AND_POINTS;
    }

}
