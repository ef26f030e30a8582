package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Zugriff auf globale Properties innerhalb der Applikation. Sie werden beim
 * Initialisieren aus den Benutzer-Preferences geladen und dort wieder
 * gespeichert. Fehlt ein Wert, wird der Default-Wert geliefert.
 */
@SuppressWarnings("HardCodedStringLiteral")
public class Config {
    private static final Logger logger = Logger.getLogger(Config.class.getName());
    private static Preferences userPreferences;
    private static Properties values;
    private static HashMap<String, String> defaults;
    private static boolean initialized;
    private static boolean readOnly;
    private static String nodeName;
    private static String appName;
    private static File configDir;

    /**
     * Keys deleted through setValue(key, null) since the last save; saveProperties removes them
     * from the preferences node and then clears this set.
     */
    private static Set<String> removedKeys = new HashSet<String>();

    /**
     * Initialisiert die Properties.
     *
     * @param p   Properties-Objekt (kann mit Vorgabe-Values ausgefüllt sein,
     *            die dann überschrieben werden).
     * @param d   Default-Werte der geladenen Propertys
     * @param app Name der Anwendung (für Speicherverzeichnis etc.)
     * @param ro  Ob die Properties nicht gespeichert werden dürfen
     */
    public static void init(Properties p, HashMap<String, String> d, @NonNls String app, boolean ro) {
        // The given Properties object is used as is, so stored user preferences overwrite any
        // preset values it already holds.
        values = p;
        defaults = d;
        initialized = true;
        readOnly = ro;

        if (app != null) {
            appName = app;
            // Only the part before the first "/" names the node used by setUserValue and getFile,
            // e.g. "a/b" gives "a", while init loads from the full path "de/talvano/a/b".
            if (app.contains("/")) {
                nodeName = app.substring(0, app.indexOf("/"));
            } else {
                nodeName = app;
            }
            userPreferences = Preferences.userRoot().node("de/talvano/" + app);
            try {
                for (String key : userPreferences.keys()) {
                    // Keys containing ".level=" are never loaded here and never written back by
                    // saveProperties.
                    if (!isHiddenKey(key)) {
                        values.put(key, userPreferences.get(key, null));
                    }
                }
            } catch (BackingStoreException e) {
                // A preferences store that cannot be read ends the whole process with exit code 1
                // instead of starting with partial settings.
                logger.log(Level.SEVERE, "Could not load user preferences, exiting.", e);
                System.exit(1);
            }
        }
    }

    private static boolean isHiddenKey(String key) {
        if (Stuff.isEmpty(key)) return false;
        else return key.contains(".level=");
    }

    public static void setUserValue(String key, String value) {
        // This writes to the node named by nodeName directly and bypasses values, readOnly and
        // removedKeys, so it also writes when init was called with ro = true.
        Preferences p = Preferences.userRoot().node("de/talvano/" + nodeName);
        if (value != null) {
            p.put(key, value);
        } else {
            p.remove(key);
        }
        // Setting a key clears its ".frommain" marker, so after a new path is stored, getFile with
        // check = true treats it as not yet loaded.
        if (!key.endsWith(".frommain"))
            p.remove(key + ".frommain");
        syncPreferences(p);
    }

    /**
     * Lädt den Pfad zu einer Datei aus einem Key. Wenn die Datei nicht
     * mehr am angegebenen Pfad existiert, wird sie aus den Einstellungen
     * gelöscht.
     *
     * @param key   Key, unter der der Pfad gespeichert wurde.
     * @param check Ob geprüft werden soll, ob derselbe Pfad schon einmal
     *              geladen wurde.
     * @return Datei-Verweis auf den Pfad oder null (auch wenn das Setting
     * nicht gefunden wurde oder die Datei gar nicht mehr existiert).
     * @throws IllegalStateException Wenn derselbe Pfad schon einmal geladen wurde;
     *                               die Datei wird dann gelöscht.
     */
    public static File getFile(String key, boolean check) {
        Preferences p = Preferences.userRoot().node("de/talvano/" + nodeName);
        String v = p.get(key, null);
        if (v != null) {
            File path = new File(v);
            // A stored path whose file no longer exists is removed from the preferences, and null
            // is returned.
            if (path.exists()) {
                if (check) {
                    String oldValue = p.get(key + ".frommain", null);
                    // The file was already loaded once under this key, so it is deleted and the
                    // key is removed before the exception is thrown.
                    if (Messages.equalsCollated(oldValue, v)) {
                        path.delete();
                        setUserValue(key, (String) null);
                        throw new IllegalStateException();
                    } else {
                        // Records the loaded path so that a second getFile call with the same path
                        // throws.
                        setUserValue(key + ".frommain", v);
                    }
                }
                return path;
            } else {
                setUserValue(key, (String) null);
            }
        }
        return null;
    }

    /**
     * Liest einen Wert aus den Properties.
     *
     * @param key Key
     * @return Wert oder null, wenn kein Value vorhanden.
     */
    public static String getValue(@NonNls String key) {
        ensureInitialized();
        String temp = values.getProperty(key);
        if (temp == null) {
            // A key without a value and without a default yields null.
            if (defaults.containsKey(key)) {
                // Default zurückgeben
                return defaults.get(key);
            }
        }
        return temp;
    }

    private static void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Die Anwendung wurde nicht initialisiert. Der Aufruf kann nicht fortgeführt werden.");
        }
    }

    /**
     * Setzt einen Wert in den Properties.
     *
     * @param key   Key
     * @param value Value (wenn null, Wert wird gelöscht)
     */
    public static void setValue(String key, String value) {
        setValue(key, value, true);
    }

    /**
     * Setzt einen Wert in den Properties.
     *
     * @param key   Key
     * @param value Value (wenn null, Wert wird gelöscht)
     */
    public static void setValue(String key, String value, boolean save) {
        ensureInitialized();

        if (value != null) {
            // This fixed 80-character limit is checked only when setting a value. A removal (value
            // == null) is never rejected.
            if (key.length() > 80) {
                logger.log(Level.SEVERE, "Cannot set property. Key too long for usage as preferences key:" + key);
                return;
            }
            if (value.length() > Preferences.MAX_VALUE_LENGTH) {
                logger.log(Level.SEVERE, "Cannot set property. Value too long for preferences:" + value);
                return;
            }

            // A key that is set again must leave removedKeys, or the next save would delete it
            // right after writing it.
            values.setProperty(key, value);
            removedKeys.remove(key);
        } else {
            values.remove(key);
            removedKeys.add(key);
        }
        if (save) {
            saveProperties();
        }
    }

    public static void setBoolean(String key, boolean value) {
        setValue(key, Boolean.toString(value));
    }

    public static void setBoolean(String key, boolean value, boolean saveImmediately) {
        setValue(key, Boolean.toString(value), saveImmediately);
    }

    public static void setInt(String key, int value) {
        setValue(key, Integer.toString(value));
    }

    public static void setInt(String key, int value, boolean saveImmediately) {
        setValue(key, Integer.toString(value), saveImmediately);
    }

    /**
     * Speichert die gesetzten Properties in die Benutzer-Preferences und
     * entfernt dort die gelöschten Keys.
     */
    public static void saveProperties() {
        ensureInitialized();
        // With readOnly set, changes stay only in memory. removedKeys is not cleared, so the
        // deletions are kept.
        if (readOnly) {
            logger.log(Level.FINE, "Not saving properties as readonly is set.");
            return;
        }
        if (userPreferences == null) {
            logger.log(Level.FINE, "Not saving properties as preferences node ist null.");
            return;
        }

        for (Map.Entry e : values.entrySet()) {
            if (e.getKey() == null) continue;
            Object v = e.getValue();
            if (v == null) continue;
            String k = e.getKey().toString();
            if (isHiddenKey(k)) continue;
            // A key longer than MAX_KEY_LENGTH has already been skipped here, so the truncate
            // below never shortens anything.
            if (k.length() > Preferences.MAX_KEY_LENGTH) {
                logger.log(Level.SEVERE, "Ignoring this property. Key too long for preferences:" + e.getKey());
                continue;
            }
            k = Stuff.truncate(k, Preferences.MAX_KEY_LENGTH);

            if (v.toString().length() > Preferences.MAX_VALUE_LENGTH) {
                logger.log(Level.SEVERE, "Ignoring this property. Value too long for preferences:" + v);
                continue;
            }

            userPreferences.put(k, v.toString());
        }

        // Deletions are applied after the puts. A key is in removedKeys only if it was removed
        // from values, so these two steps never touch the same key.
        for (String key : removedKeys) {
            userPreferences.remove(key);
        }

        removedKeys.clear();

        syncPreferences(userPreferences);
    }

    /**
     * Schreibt die Preferences; bei Fehlern wird bis zu fünfmal versucht.
     *
     * @param prefs Die zu speichernden Preferences.
     */
    private static void syncPreferences(final Preferences prefs) {
        int try_ = 0;

        // The sync is tried up to five times, with 500 ms between tries. The fifth failure is
        // reported through ErrorReporter and the loop gives up without throwing.
        savePrefs:
        while (true) {
            try {
                prefs.sync();
                break;
            } catch (BackingStoreException e) {
                try_++;
                if (try_ == 5) {
                    ErrorReporter.report(Messages.getString("main.er.could.not.save.prefs"), e, true, null, Config.class);
                    break savePrefs;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    // erneut versuchen
                }
            }
        }
    }

    /**
     * Returns <code>true</code>, if a property for the given key was set to "true".
     *
     * @return true, wenn Property gefunden wurde, equals "true".
     */
    public static boolean getBoolean(@NonNls String key) {
        return getBoolean(key, false);
    }

    /**
     * Returns the boolean of the given config key or the default value or false.
     *
     * @param key          Key
     * @param defaultValue Der Default-Wert, der bei null-Wert zurückgegeben wird.
     * @return Boolean-Wert des Keys.
     */
    public static boolean getBoolean(@NonNls String key, boolean defaultValue) {
        String temp = getValue(key);
        if (temp == null) return defaultValue;
        // Any text other than "true" (case-insensitive), such as "yes" or "1", gives false, not
        // defaultValue.
        return Boolean.valueOf(temp);
    }

    /**
     * Returns an integer value for a key.
     *
     * @return Integer-Wert oder 0.
     */
    public static int getInt(@NonNls String key) {
        Integer i = getInteger(key);
        if (i == null) return 0;
        else return i;
    }

    /**
     * Returns an integer value for a key.
     *
     * @return Integer-Wert oder null.
     */
    public static Integer getInteger(@NonNls String key) {
        String temp = getValue(key);
        if (temp == null) return null;
        try {
            // A value that cannot be parsed is treated like a missing one, so getInt returns 0 for
            // it.
            return Integer.parseInt(temp);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * configDir is worked out once and cached. The method is synchronized so that two threads do
     * not both build and create it.
     */
    private static synchronized void ensureDirectory() throws FileNotFoundException {
        if (configDir == null) {
            if (DesktopIntegration.isWindows()) {
                String appdata = System.getenv("AppData");
                if (appdata == null) {
                    throw new FileNotFoundException("AppData not set");
                }
                configDir = new File(appdata);
            } else {
                String userHome = System.getProperty("user.home");
                if (userHome == null) {
                    throw new FileNotFoundException("user.home not set");
                }
                configDir = new File(userHome);
                if (DesktopIntegration.isMac()) {
                    configDir = new File(new File(configDir, "Library"), "Application Support");
                } else {
                    configDir = new File(new File(configDir, ".local"), "share");
                }
            }
            configDir = new File(configDir, "Talvano");
            if (appName != null) {
                // Only the last part of appName names the folder, e.g. "x/y" gives
                // <base>/Talvano/y.
                String[] appParts = appName.split("/");
                String app = appParts[appParts.length - 1];
                configDir = new File(configDir, app);
            }
            if (!configDir.isDirectory()) {
                if (!configDir.mkdirs()) {
                    throw new FileNotFoundException("Konnte Verzeichnis nicht erstellen: " + configDir);
                }
            }
        }
    }

    /**
     * Stores a config file with the given source file and the given fileId.
     *
     * @param fileId         Key der Datei
     * @param configFileData Daten
     * @param mimeType       Mime-Type der Daten
     * @throws IOException Bei Fehlern beim Kopieren.
     */
    public static void storeFile(String fileId, File configFileData, String mimeType) throws IOException {
        // Ids that toSafeFileName would change are rejected. The id is also quoted into a regex
        // below.
        if (fileId == null || !Messages.equalsCollated(Stuff.toSafeFileName(fileId), fileId)) {
            throw new IllegalArgumentException("Key must be filename-safe: " + fileId);
        }
        ensureDirectory();

        // Erst Altes entfernen, Endung ändern kann sich ja.
        File[] filesToDelete = configDir.listFiles((dir, name) -> name.matches(Pattern.quote(fileId) + "\\.\\w+$"));
        if (filesToDelete != null) {
            for (File toDelete : filesToDelete) {
                toDelete.delete();
            }
        }
        String extension = MimeTypes.getExtensionForMimeType(mimeType);

        String fileName = fileId + "." + extension;

        // A null configFileData just removes the stored file without writing a new one.
        if (configFileData != null) {
            Stuff.copyFile(configFileData, new File(configDir, fileName));
        }
    }

    /**
     * Returns the directory where config files are kept.
     *
     * @return Verzeichnis
     * @throws FileNotFoundException Wenn das Verzeichnis nicht gefunden oder nicht
     *                               angelegt werden konnte.
     */
    public static File getDirectory() throws FileNotFoundException {
        ensureDirectory();
        return configDir;
    }

    /**
     * Writes the file with the given id (without extension) to the given
     * target dir. The filename is preserved (with extension). If no target dir
     * is given, the stored file itself is returned.
     *
     * @param fileId    File-ID.
     * @param targetDir Ziel oder null.
     * @return Geschriebene Datei oder null, wenn keine lesbare Datei vorhanden.
     * @throws IOException            Bei Schreibfehlern im Zielverzeichnis.
     */
    public static File loadFile(String fileId, File targetDir) throws IOException {
        ensureDirectory();
        // If several extensions exist, which file listFiles returns first is unspecified.
        // storeFile keeps only one of them.
        File[] filesToLoad = configDir.listFiles((dir, name) -> name.matches(Pattern.quote(fileId) + "\\.\\w+$"));
        if (filesToLoad == null || filesToLoad.length == 0) {
            return null;
        }

        File fileToLoad = filesToLoad[0];
        if (!fileToLoad.canRead()) {
            return null;
        }

        if (targetDir == null) {
            return fileToLoad;
        }

        File target = new File(targetDir, fileToLoad.getName());

        Stuff.copyFile(fileToLoad, target);

        return target;
    }

    public static Properties loadProperties() throws IOException {
        Properties p;
        // The file is looked up next to the Stuff class, not next to Config, and is read as UTF-8.
        try (InputStream applicationProperties = Stuff.class.getResourceAsStream("application.properties")) {
            if (applicationProperties != null) {
                p = new Properties();
                p.load(new InputStreamReader(applicationProperties, StandardCharsets.UTF_8));
            } else {
                System.err.println("Could not load properties from archive, exiting.\nMaybe you forgot to call \"ant copyProppy\"?");
                // exit normally does not return. The return is there only so that p is definitely
                // assigned for the compiler.
                System.exit(1);
                return null;
            }
        }
        return p;
    }

    public static void setLongValue(String key, String value) {
        setLongValue(key, value, true);
    }

    public static void setLongValue(@NonNls String key, String value, boolean save) {
        // All old chunks are deleted first, so a shorter new value leaves no stale "_n" parts
        // behind. Each of these calls saves on its own when save is true.
        setValue(key, null, save); // Basiswert löschen.

        // Chunks are numbered from 2 with no gaps. The scan stops at the first missing one.
        for (int i = 2; getValue(key + "_" + i) != null; i++) {
            setValue(key + "_" + i, null, save); // Alle Suffixe löschen.
        }
        if (value == null) {
            return;
        }

        // Blank input is stored as an empty base value without any chunks.
        if (Stuff.isBlank(value, true)) {
            // Leere Werte als leeren String speichern
            setValue(key, "", save);
            return;
        }

        List<String> tmp = new ArrayList<String>();
        // The value is split into MAX_VALUE_LENGTH pieces, e.g. 2.5 × MAX gives key, key_2 and
        // key_3 (the last half size).
        while (value.length() > Preferences.MAX_VALUE_LENGTH) {
            tmp.add(value.substring(0, Preferences.MAX_VALUE_LENGTH));
            value = value.substring(Preferences.MAX_VALUE_LENGTH);
        }
        if (value.length() > 0) {
            tmp.add(value);
        }
        setValue(key, tmp.get(0), save);
        int c = 2;
        for (int i = 1; i < tmp.size(); i++) {
            setValue(key + "_" + c, tmp.get(i), save);
            c++;
        }
    }

    /**
     * Joins the base value with key_2, key_3 and so on until the first missing chunk. Returns null
     * if the base value is missing.
     */
    public static String getLongValue(String key) {
        String temp = getValue(key);
        if (temp == null) return null;
        StringBuilder s = new StringBuilder(temp);
        int c = 2;
        while (true) {
            temp = getValue(key + "_" + c);
            if (temp == null) break;
            s.append(temp);
            c++;
        }
        return s.toString();
    }

    /**
     * Ermittelt das Verzeichnis, in das Schriftarten installiert werden.
     *
     * @return Schriftart-Verzeichnis, wenn vorhanden, ansonsten null.
     */
    @Nullable
    public static File getFontsDir() {
        if (DesktopIntegration.isWindows()) {
            String appdata = System.getenv("AppData");
            if (!Stuff.isEmpty(appdata)) {
                // The path is built from the parent of AppData plus Local\Microsoft\Windows\Fonts.
                // It is returned only if it is an existing, readable directory.
                File f = new File(appdata + "\\..\\Local\\Microsoft\\Windows\\Fonts\\");
                if (f != null && f.exists() && f.isDirectory() && f.canRead()) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Background of panels that follow the application's plain background.
     */
    public static final Color backgroundColor = Color.WHITE;

    /*
     * The names under which the callers read and write the same properties as getValue,
     * setValue, getBoolean and setBoolean.
     */

    public static String get(@NonNls String key) {
        return getValue(key);
    }

    public static String getProperty(@NonNls String key) {
        return getValue(key);
    }

    public static String getSetting(@NonNls String key) {
        return getValue(key);
    }

    public static String getString(@NonNls String key) {
        return getValue(key);
    }

    public static String getText(@NonNls String key) {
        return getValue(key);
    }

    public static boolean isEnabled(@NonNls String key) {
        return getBoolean(key);
    }

    public static boolean isSet(@NonNls String key) {
        return getBoolean(key);
    }

    public static boolean getFlag(@NonNls String key) {
        return getBoolean(key);
    }

    public static boolean isFlagSet(@NonNls String key) {
        return getBoolean(key);
    }

    /**
     * @return the value as a number, or 0 when it is missing or no number
     */
    public static float getFloat(@NonNls String key) {
        String temp = getValue(key);
        if (temp == null) return 0;
        try {
            return Float.parseFloat(temp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void set(String key, String value) {
        setValue(key, value);
    }

    public static void set(String key, String value, boolean save) {
        setValue(key, value, save);
    }

    public static void put(String key, String value) {
        setValue(key, value);
    }

    public static void put(String key, boolean value) {
        setBoolean(key, value);
    }

    public static void putProperty(String key, String value) {
        setValue(key, value);
    }

    public static void putValue(String key, String value) {
        setValue(key, value);
    }

    public static void update(String key, String value) {
        setValue(key, value);
    }

    public static void saveProperty(String key, String value) {
        setValue(key, value);
    }

    public static void setString(String key, String value) {
        setValue(key, value);
    }

    public static void setSetting(String key, String value) {
        setValue(key, value);
    }

    public static void setSetting(String key, boolean value) {
        setBoolean(key, value);
    }

    public static void setEnabled(String key, boolean value) {
        setBoolean(key, value);
    }

    public static void setProperty(String key, String value, boolean save) {
        setValue(key, value, save);
    }

    public static void putInteger(String key, int value) {
        setInt(key, value);
    }

    public static void setInteger(String key, int value, boolean save) {
        setInt(key, value, save);
    }

    public static void save() {
        saveProperties();
    }

    public static void store() {
        saveProperties();
    }

    /**
     * Same as {@link #init}: the properties, their defaults, the application name and whether
     * they may not be saved.
     */
    public static void setProperties(Properties p, HashMap<String, String> d, @NonNls String app, boolean ro) {
        init(p, d, app, ro);
    }

    public static Properties loadDefaults() throws IOException {
        return loadProperties();
    }

    public static void saveFile(String fileId, File configFileData, String mimeType) throws IOException {
        storeFile(fileId, configFileData, mimeType);
    }

    public static File getFile(String fileId, File targetDir) throws IOException {
        return loadFile(fileId, targetDir);
    }

    public static void setValue(String fileId, File configFileData, String mimeType) throws IOException {
        storeFile(fileId, configFileData, mimeType);
    }

    public static File getBaseDirectory() throws FileNotFoundException {
        return getDirectory();
    }

    @Nullable
    public static File getFontDirectory() {
        return getFontsDir();
    }
}
