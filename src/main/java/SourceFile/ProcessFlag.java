/*
 * Maps the two process states a participant can carry to and from their database ids. fromDbId
 * searches the constants and throws IllegalArgumentException for any id other than 1 or 2.
 */
package SourceFile;

/**
 * Prozessstati für Befragte.
 * Mögliche Werte sind <code>QUESTIONNAIRE_PRINTED</code> und <code>ACCESS_DATA_EMAIL_SENT</code>
 */
public enum ProcessFlag {
    QUESTIONNAIRE_PRINTED(1),
    ACCESS_DATA_EMAIL_SENT(2);

    private int dbId;

    ProcessFlag(int dbId)
    {
        this.dbId = dbId;
    }

    public int getDbId() {
        return dbId;
    }

    public static ProcessFlag fromDbId(int dbId)
    {
        for (ProcessFlag column : values()) {
            if(column.dbId==dbId) return column;
        }
        throw new IllegalArgumentException("Unknown db id");
    }
}
