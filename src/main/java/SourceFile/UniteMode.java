/*
 * Lists the ways free-text answers can be merged. Each constant has an id from getDbId and a
 * German label from getDisplayName. resolveItemsWith reads the chosen constant through
 * EvalMode.FREETEXT_UNITE and passes it to the writers.
 */
package SourceFile;

public enum UniteMode implements Identifiable {
    UNITE_NOT("no", "nicht zusammenfassen"),
    UNITE_CASE_SENSITIVE("case", "nur gleiche zusammenfassen (Groß/Kleinschreibung beachten)"),
    UNITE_IGNORE_CASE("noCase", "nur gleiche zusammenfassen (Groß/Kleinschreibung nicht beachten)"),
    UNITE_VERY_SIMILAR("verySimilar", "sehr ähnliche zusammenfassen (Levenshtein-Distanz 1)"),
    UNITE_SIMILAR("Similar", "ähnliche zusammenfassen (Levenshtein-Distanz 3)")
    ;

    private String dbId;
    private String displayName;

    UniteMode(String dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    @Override
    public String getDbId() {
        return this.dbId;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }
}
