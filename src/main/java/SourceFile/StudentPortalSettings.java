/*
 * Settings group holding one encoded secret for calls that arrive through the student platform,
 * reported by getParams under a description that doubles as the short title.
 */
package SourceFile;

public class StudentPortalSettings extends ParamGroup2 {
    public static final EncodedTextSetting ekpuSecret = new EncodedTextSetting("ekpuSecret", "Geheimnis für den Aufruf über die Studentenplattform", "", "", AcceptAllFilter.INSTANCE);

    private static final Setting2[] settingItems = {ekpuSecret,};

    private static final StudentPortalSettings instance = new StudentPortalSettings();

    @Override
    public Setting2[] getParams() {
        return settingItems;
    }

    @Override
    public String getDescription() {
        return "Einstellungen zur Studentenplattform-Schnittstelle";
    }

    @Override
    public String shortTitle() {
        return getDescription();
    }
}
