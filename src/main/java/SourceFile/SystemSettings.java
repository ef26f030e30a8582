/*
 * Declares the system-wide settings as static constants: distribution type, portal contexts,
 * failed-login lockout and password rules. getParams exposes all of them through one array. Each
 * constant pairs a storage key with a German label and sometimes help text. The section uses its
 * description as its short title.
 */
package SourceFile;

/**
 * System-wide settings.
 */
public class SystemSettings extends SettingsSection {

    /**
     * Built as DistributionTypeSetting, so getEnum on it uses that class's direct read until the
     * migration is recorded.
     */
    public static final EnumSetting2<SurveyType2> DISTRIBUTION_TYPE = new DistributionTypeSetting(
            "distributionType",
            "",
            null,
            SurveyType2.class);

    public static final TextSetting2 PORTAL_KNOWN_CONTEXTS = new TextSetting2(
            "portalKnownContexts",
            "",
            "");

    /**
     * Master switch for the lockout. Its help text says failed logins are stored and, once the
     * configured count is reached, the source IP is locked out of the whole system for a while;
     * the next three settings give the hours kept, the allowed failures and the minutes locked.
     */
    public static final YesNoSetting2 FAILED_LOGINS_ACTIVE = new YesNoSetting2(
            "failedLoginsActive",
            "Abwehr von Brute-Force-Angriffen",
            false,
            "Wenn Sie diese Funktion aktivieren, werden fehlgeschlagene Anmeldeversuche gespeichert und beim " +
            "Erreichen der eingestellten Anzahl der Zugriff von der Quell-IP-Adresse auf das gesamte System f\u00fcr " +
            "eine bestimmte Zeit gesperrt.");

    /**
     * 24 * 7 = 168, one week in hours, the larger of the two trailing numbers.
     */
    public static final IntSetting FAILED_LOGINS_KEEP = new IntSetting(
            "failedLoginsKeep",
            "Aufbewahrdauer IP-Adressen in Stunden",
            24, 1, 24 * 7, (String) null);

    public static final IntSetting FAILED_LOGINS_MAX = new IntSetting(
            "failedLoginsMax",
            "Anzahl erlaubter Fehlversuche bis Sperre",
            10, 5, 10000, (String) null);

    public static final IntSetting FAILED_LOGINS_DENY = new IntSetting(
            "failedLoginsDeny",
            "Sperrdauer in Minuten",
            10, 1, 120, (String) null);

    /**
     * The product name is concatenated once, when the class initialises. The help accepts single
     * addresses, * wildcards, dotted masks and prefix lengths, separated by commas.
     */
    public static final TextSetting2 FAILED_LOGINS_WHITELIST = new TextSetting2(
            "failedLoginsWhitelist",
            "Positivliste",
            "",
            "<html><p>Hier k\u00f6nnen Sie IP-Bereiche angeben, die immer Zugriff auf " + ProductInfo.getProductName() + " haben. Platzhalter und Netzmasken sind erlaubt, mehrere Bereiche werden durch Komma getrennt.</p>" +
            "<p>Notation f\u00fcr IP-Bereiche: \"1.2.3.4\", \"1.2.3.*\", \"1.2.3.4/255.0.0.0\" oder \"1.2.3.4/23\" (jeweils ohne Anf\u00fchrungszeichen)</p></html>");

    public static final TextSetting2 FAILED_LOGINS_BLACKLIST = new TextSetting2(
            "failedLoginsBlacklist",
            "Negativliste",
            "",
            "<html><p>Hier k\u00f6nnen Sie IP-Bereiche angeben, die nie Zugriff auf " + ProductInfo.getProductName() + " haben. Platzhalter und Netzmasken sind erlaubt, mehrere Bereiche werden durch Komma getrennt.</p>" +
            "<p>Notation f\u00fcr IP-Bereiche: \"1.2.3.4\", \"1.2.3.*\", \"1.2.3.4/255.0.0.0\" oder \"1.2.3.4/23\" (jeweils ohne Anf\u00fchrungszeichen)</p></html>");

    public static final YesNoSetting2 FIRST_LOGIN_PASSWORD_RESET = new YesNoSetting2(
            "firstLoginPasswordReset",
            "Passwort\u00e4nderung bei der ersten Anmeldung erzwingen",
            false);

    /**
     * The key max.failed.logins is distinct from failedLoginsMax above.
     */
    public static final IntSetting MAX_FAILED_LOGINS = new IntSetting("max.failed.logins", "", 3);

    public static final IntSetting MAX_INACTIVE_MONTHS = new IntSetting("max.inactive.months", "", 0);

    public static final IntSetting CHANGE_PASSWORD_MONTHS = new IntSetting("change.password.months", "", 0);

    public static final StringSetting2 PASSWORD_POLICY = new StringSetting2("pass.part.pol", "", "");

    public static final IntSetting MIN_PASSWORD_LENGTH = new IntSetting("min.password.length", "", 8);

    public static final IntSetting PASSWORD_HISTORY_SIZE = new IntSetting("password.history.size", "", 0, 0, 8, "");

    /**
     * getParams returns this array itself, so every caller shares one instance; a setting declared
     * above but left out here would not be listed. All fifteen constants are present.
     */
    private static final Setting2[] ALL_SETTINGS = {
            DISTRIBUTION_TYPE,
            PORTAL_KNOWN_CONTEXTS,
            FAILED_LOGINS_ACTIVE,
            FAILED_LOGINS_KEEP,
            FAILED_LOGINS_MAX,
            FAILED_LOGINS_DENY,
            FAILED_LOGINS_WHITELIST,
            FAILED_LOGINS_BLACKLIST,
            FIRST_LOGIN_PASSWORD_RESET,
            MAX_FAILED_LOGINS,
            MAX_INACTIVE_MONTHS,
            CHANGE_PASSWORD_MONTHS,
            PASSWORD_POLICY,
            MIN_PASSWORD_LENGTH,
            PASSWORD_HISTORY_SIZE,
    };

    /**
     * Static fields initialise in textual order, so this instance is built only after every
     * setting and ALL_SETTINGS exist.
     */
    private static final SystemSettings INSTANCE = new SystemSettings();

    protected SystemSettings() {
    }

    @Override
    public Setting2[] getParams() {
        return ALL_SETTINGS;
    }

    @Override
    public String getDescription() {
        return "systemweite Einstellungen";
    }

    @Override
    public String shortTitle() {
        // Same text as getDescription.
        return getDescription();
    }

}
