package SourceFile;

/**
 * Where the report wizards read and write their output settings (file name patterns): each value
 * is named both by its property key and by its text setting, and the store picks the one it keeps
 * the value under.
 */
public interface SettingsStore {

    /**
     * @param session the evaluation whose setting is read
     * @param key     the property key of the value
     * @param setting the text setting of the value
     * @return the stored value
     */
    String getValue(Evaluation session, String key, TextSetting2 setting);

    /**
     * Stores the value so that {@link #getValue(Evaluation, String, TextSetting2)} returns it.
     */
    void setValue(Evaluation session, String key, TextSetting2 setting, String value);
}
