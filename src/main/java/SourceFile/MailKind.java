package SourceFile;

/**
 * Typ einer Email.
 */
public enum MailKind {
    /**
     * Mail mit den Ergebnissen
     */
    RESULTS(1, "Ergebnis-E-Mail"),
    /**
     * Mail mit den Tokens
     */
    TOKEN(2, "Tokenversand"),
    /**
     * Mail mit den Fragebogen
     */
    QUESTIONNAIRES(3, "Fragebogenversand"),
    /**
     * Mails mit Daten in Destilleform
     */
    DESTILLE(4, "Daten-Destille-E-Mail"),
    /**
     * Beliebige Mail
     */
    GENERIC(5, "Allgemeine E-Mail"),
    /**
     * Benachrichtigung an Lehrende
     */
    DOZENTEN(6, "Lehrendenbenachrichtigung"),
    /**
     * Universaltoken fuer Veranstaltung
     */
    VA_UNITOKEN(7, "Veranstaltungsuniversaltoken");

    private int id;
    private String label;

    MailKind(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Linear search over the seven kinds; an id outside 1 to 7 throws IllegalArgumentException.
     */
    public static MailKind fromId(int id) {
        for (MailKind value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown id");
    }
}
