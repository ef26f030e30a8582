/*
 * Lists the auditable event types, each with a numeric code and a German label; the codes are not
 * contiguous (1–8, 40–42, 50–51, 60–61, 100–101), and fromCode maps a stored code back to its
 * constant.
 */
package SourceFile;

/**
 * Enum-Repräsentation für die verschiedenen Auditlog-Ereignis-Typen.
 *
 */
public enum AuditEventType {

    LOGIN(1, "Anmelden"),
    LOGOUT(2, "Abmelden"),
    OPEN_EVAL(3, "Evaluation \u00f6ffnen"),
    CLOSE_EVAL(4, "Evaluation schlie\u00dfen"),
    CHANGE_FACH_TO_USER(5, "Teilbereich-Konto-Zuordnung \u00e4ndern"),
    CHANGE_USER(6, "Konto \u00e4ndern"),
    CREATE_USER(7, "Konto anlegen"),
    DELETE_USER(8, "Konto l\u00f6schen"),
    CREATE_PARTICIPANT(40, "Befragte anlegen"),
    CHANGE_PARTICIPANT(41, "Befragte \u00e4ndern"),
    EXPORT_PARTICIPANTS(42, "Befragtendaten exportieren"),
    GENERATE_RESULT_DOC(50, "Auswertungsdokument erzeugen"),
    GENERATE_SUMMARY_RESULT_DOC(51, "Gesamtauswertungsdokument erzeugen"),
    RAWDATA_EXPORT(60, "Rohdaten exportieren"),
    DATEN_DESTILLE(61, "Daten-Destille \u00f6ffnen"),
    VIEW_AUDIT_LOG(100, "Audit-Log ansehen"),
    VIEW_USER_LOG(101, "Konto-Log ansehen")
    ;

    /**
     * Unlike the ordinal, this value is fixed per constant, so reordering the constants leaves
     * fromCode lookups unchanged.
     */
    private final int code;

    private String label;

    AuditEventType(int code, String label){
        this.code = code;
        this.label = label;
    }

    /**
     * Liefert den Code des Ereignistyps zurück.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Scans all constants linearly: fromCode(41) returns CHANGE_PARTICIPANT, while a code without
     * a constant, such as 9, returns null, which callers must handle.
     */
    public static AuditEventType fromCode(int code)
    {
        for (AuditEventType et : values())
        {
            if (et.getCode() == code)
            {
                return et;
            }
        }
        return null;
    }

    public String getLabel()
    {
        return label;
    }
}
