/*
 * Defines three audit categories, each bound to a fixed German display label that both getLabel
 * and toString return.
 */
package SourceFile;

public enum AuditCategory {
    LOGON("Anmeldung"), LOGOFF("Abmeldung"), LOGVIEW("Dateneinsicht");

    private String label;

    AuditCategory(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
