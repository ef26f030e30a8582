/*
 * Maps stamp field targets to the integer codes kept in the stampfield target column.
 */
package SourceFile;

public enum StampFieldTarget {
    QUESTIONNAIRE(1), COVER_LETTER(2);

    private int code;

    StampFieldTarget(int code) {
        this.code = code;
    }

    /**
     * Scans the values linearly; an unknown code such as 3 throws IllegalArgumentException.
     */
    public static StampFieldTarget fromCode(int code) {
        for (StampFieldTarget target : StampFieldTarget.values()) {
            if (target.code == code) {
                return target;
            }
        }
        throw new IllegalArgumentException("Unknown stamp field target");
    }

    public int getCode() {
        return code;
    }


}
