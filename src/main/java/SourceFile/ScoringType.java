/*
 * Two question types, each with a label that toString returns and a numeric code used in storage
 * and JSON. fromValue maps a code back and throws IllegalArgumentException for any value other
 * than 1 or 2.
 */
package SourceFile;

public enum ScoringType {
    SINGLE("single choice", 1),
    MULTI("multiple choice", 2);

    private String label;
    private int value;

    ScoringType(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }

    public static SourceFile.ScoringType fromValue(int value) {
        for (SourceFile.ScoringType st : ScoringType.values())
            if (st.getValue() == value)
                return st;
        throw new IllegalArgumentException("No such Scoring Type: " + value);
    }
}
