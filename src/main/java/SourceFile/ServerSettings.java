/*
 * Defines the server settings group with its short title and description. It re-exports the
 * portal-context and failed-login settings of SystemSettings under this class, and declares five
 * settings of its own: the SSL keystore and the login dialog's note, field labels and heading.
 * getParams returns only those five, so the re-exported settings are not part of this group's
 * list. A single instance is created when the class is initialized.
 */
package SourceFile;

public class ServerSettings extends ParamGroup2 {

    /** The system settings that the server's pages also show, kept by {@link SystemSettings}. */
    public static final TextSetting2 PORTAL_KNOWN_CONTEXTS = SystemSettings.PORTAL_KNOWN_CONTEXTS;
    /**
     * Each of these constants refers to the same object as the SystemSettings field, so either
     * name reads and changes one setting.
     */
    public static final YesNoSetting2 FAILED_LOGINS_ACTIVE = SystemSettings.FAILED_LOGINS_ACTIVE;
    public static final IntSetting FAILED_LOGINS_KEEP = SystemSettings.FAILED_LOGINS_KEEP;
    public static final IntSetting FAILED_LOGINS_MAX = SystemSettings.FAILED_LOGINS_MAX;
    public static final IntSetting FAILED_LOGINS_DENY = SystemSettings.FAILED_LOGINS_DENY;
    public static final TextSetting2 FAILED_LOGINS_WHITELIST = SystemSettings.FAILED_LOGINS_WHITELIST;
    public static final TextSetting2 FAILED_LOGINS_BLACKLIST = SystemSettings.FAILED_LOGINS_BLACKLIST;
    public static final ImageParameter serverSslKeyStore = new ImageParameter(
        "serverSslKeyStore", //$NON-NLS-1$
        "SSL Keystore", //$NON-NLS-1$
        null,
        null,
        false
    );

    /**
     * The default note contains a line break, as the setting's help text asks for readable text.
     */
    public static final StringSetting2 loginNote = new StringSetting2(
        "loginNote",
        "Hinweis im Anmeldedialog",
        "Loggen Sie sich mit Ihren Anmeldedaten ein.\nBei Problemen wenden Sie sich an die Koordination.",
        "Dieser Text wird als Hinweis im Anmeldedialog angezeigt. Dies ist ein guter Ort, um Hinweise und Kontaktmöglichkeiten für den Fall von Problemen zu geben. Bitte denken Sie daran, für bessere Lesbarkeit Zeilenumbrüche einzubauen."
    );
    public static final TextSetting2 loginAccountLabel = new TextSetting2(
        "loginLgLbl",
        "Bezeichnung für den Kontonamen",
        "Kennung",
        "Dieser Text wird im Anmeldebildschirm vor dem Eingabefeld für den Kontonamen angezeigt."
    );
    public static final TextSetting2 loginPasswordLabel = new TextSetting2(
        "loginPwLbl",
        "Bezeichnung für das Passwort",
        "Passwort",
        "Dieser Text wird im Anmeldebildschirm vor dem Eingabefeld für das Passwort angezeigt."
    );
    /**
     * Default and help text are functions that ignore their arguments. The default formats the
     * product name into a welcome heading whenever the function is called.
     */
    public static final TextSetting2 loginHeading = new TextSetting2(
        "loginHd",
        "Überschrift des Login-Dialogs",
        (l, language) -> String.format("Willkommen bei %s", ProductInfo.getProductName()),
        (l) -> "Dieser Text wird im Anmeldebildschirm als Überschrift angezeigt."
    );

    /**
     * getParams returns the settings in this order.
     */
    private static Setting2[] items = new Setting2[]{
        serverSslKeyStore,
        loginNote,
        loginAccountLabel,
        loginPasswordLabel,
        loginHeading
    };

    private static ServerSettings instance = new ServerSettings();

    @Override
    public Setting2[] getParams() {
        return items;
    }

    @Override
    public String getDescription() {
        return "Einstellungen für den Applicationserver"; //$NON-NLS-1$
    }

    @Override
    public String shortTitle() {
        return "Server-Einstellungen"; //$NON-NLS-1$
    }
}
