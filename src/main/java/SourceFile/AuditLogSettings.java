/*
 * Groups the audit log's two settings, how long events are kept (default 3) and which event types
 * are enabled (default empty text), and exposes them as a parameter group titled "Audit-Log
 * Einstellungen".
 */
package SourceFile;

public class AuditLogSettings extends BaseParamGroup {

    public static final IntSetting retentionSetting = new IntSetting("auditlogLogmonths","Speicherdauer der Ereignisse", 3);

    public static final TextSetting2 enabledTypesSetting = new TextSetting2("auditlogEnabledTypes", "", "");

    private static final Setting2[] settings = new Setting2[] { retentionSetting, enabledTypesSetting };

    private static final AuditLogSettings instance = new AuditLogSettings();

    protected AuditLogSettings() {
    }

    /**
     * Returns the shared static array itself, so a caller that changes it changes it for every
     * instance.
     */
    @Override
    public Setting2[] getParams() {
        return settings;
    }

    @Override
    public String getDescription() {
        return "Audit-Log Einstellungen";
    }

    @Override
    public String shortTitle() {
        return getDescription();
    }
}
