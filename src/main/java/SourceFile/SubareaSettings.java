/*
 * Groups five subarea-wide settings into one section: two text prefix filters and three yes/no
 * switches. Known participants are allowed by default, while the token mail log and raw data
 * export are off by default.
 */
package SourceFile;

/**
 * Teilbereichsweite Einstellungen
 */
public class SubareaSettings extends SettingsSection {

    /**
     * Both prefix filters default to an empty string.
     */
    public static final TextSetting2 prefixFilterEntry = new TextSetting2("kvvPrefixFilterEntry", "", "");

    public static final TextSetting2 prefixFilterEntry2 = new TextSetting2("kvvPrefixFilterEntry2", "", "");


    public static final YesNoSetting2 mayUseKnownParticipants = new YesNoSetting2("mayUseKnownParticipants", "", true);

    public static final YesNoSetting2 mayUseTokenMailLog = new YesNoSetting2("mayUseTokenMailLog", "", false);

    /**
     * Raw data export blocked
     */
    public static final YesNoSetting2 rawExportDisallowed = new YesNoSetting2("rawExportDisallowed", "", false);

    /**
     * Entries.
     */
    private static final Setting2[] entries = {
            SubareaSettings.prefixFilterEntry,
            SubareaSettings.prefixFilterEntry2,
            SubareaSettings.mayUseKnownParticipants,
            SubareaSettings.mayUseTokenMailLog,
            SubareaSettings.rawExportDisallowed,
    };

    /**
     * Instance.
     */
    private static final SubareaSettings INSTANCE = new SubareaSettings();

    /**
     * Returns the shared static array itself, so any change a caller makes to it affects the
     * section for every user.
     */
    @Override
    public Setting2[] getParams() {
        return entries;
    }

    @Override
    public String getDescription() {
        return "teilbereichsweite Einstellungen";
    }

    @Override
    public String shortTitle() {
        return getDescription();
    }
}
