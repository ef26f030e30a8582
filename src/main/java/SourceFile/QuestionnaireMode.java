/*
 * Maps each stored questionnaire type to the integer code kept in the database, 0 to 7, and back.
 * fromCode scans all constants, so an unknown code such as 8 throws IllegalArgumentException.
 */
package SourceFile;

/**
 * Enumerates types of questionnaire stored in the database.
 */
public enum QuestionnaireMode {

    TYPE_NORMAL(0),
    TYPE_GENERIC_LEGACY(1),
    TYPE_GENERIC(2),
    TYPE_COVER_SHEET(3),
    TYPE_CALIBRATION(4),
    TYPE_CUSTOM(5),
    TYPE_BACKUP(6),
    TYPE_PDFFORM(7);

    private int code;

    private QuestionnaireMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static QuestionnaireMode fromCode(int v) {
        for (QuestionnaireMode m : values()) {
            if (m.code == v) {
                return m;
            }
        }
        throw new IllegalArgumentException("Unknow questionnaire type: " + v);
    }
}
