/*
 * Groups the four connection settings of this integration (server location, user, password and
 * secret) and reports them through getParams under a description that also serves as the short
 * title.
 */
package SourceFile;

public class CampusDualSettings extends ParamGroup2 {
    public static final TextSetting2 campusDualUrl = new TextSetting2("campusdualUrl", "URL zum Campus Dual Server (Location)", "", "", AcceptAllFilter.INSTANCE);
    public static final TextSetting2 campusDualUser = new TextSetting2("campusdualUser", "Benutzer", "ss", "", AcceptAllFilter.INSTANCE);
    public static final TextSetting2 campusDualPass = new TextSetting2("campusdualPass", "Passwort", "changeme", "", AcceptAllFilter.INSTANCE);
    public static final TextSetting2 campusDualSecret = new TextSetting2("campusdualSecret", "Geheimnis", "", "", AcceptAllFilter.INSTANCE);


    /**
     * getParams returns this array itself, so this order is the order in which the group reports
     * its settings.
     */
    private static final Setting2[] settingItems = {
            campusDualUrl,
            campusDualUser,
            campusDualPass,
            campusDualSecret,
    };

    /**
     * Created during class initialisation, after the settings above.
     */
    private static final CampusDualSettings instance = new CampusDualSettings();

    @Override
    public Setting2[] getParams() {
        return settingItems;
    }

    @Override
    public String getDescription() {
        return "Campus Dual Einstellungen";
    }

    @Override
    public String shortTitle() {
        return getDescription();
    }
}
