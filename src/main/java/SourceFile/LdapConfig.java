/*
 * Declares the LDAP connection, lookup and access settings as shared static setting objects and
 * exposes them together as one parameter group. Each setting pairs a stored key with a German
 * label, a default value, an optional help text and a filter that accepts every value. LdapService
 * reads them through readValue, getBoolean or getInt against the current evaluation each time it
 * needs them. The private configItems array gathers every setting in display order, and getParams
 * hands that array to the group machinery, so a new setting shows up there only once it is added
 * to the array too.
 */
package SourceFile;

/**
 * Parameter group for the LDAP settings; all state lives in static fields, so every instance
 * reports the same settings.
 */
public class LdapConfig extends ParamGroup2 {
    /**
     * Provider URL including protocol and port, empty by default; LdapService passes it unchanged
     * as the JNDI provider URL and switches to TLS with its own socket factory only when the value
     * starts with the lower-case prefix "ldaps:".
     */
    public static final TextSetting2 serverAddress = new TextSetting2("ldapServerAddress", "Serveradresse",
            "", "Die URL zum LDAP-Service inklusive Protokoll und ggf. Port. Zum Beispiel: ldap://mein.ldap:389",
            AcceptAllFilter.INSTANCE);
    /**
     * Empty by default; LdapService sets the JNDI authentication mechanism only for a non-empty
     * value, otherwise JNDI itself picks "none" or "simple" depending on whether a principal is
     * set, which is what the help text promises.
     */
    public static final TextSetting2 serverAuth = new TextSetting2("ldapServerAuth", "Authentifizierungsmechanismus",
            "", "Der Authentifizierungsmechanismus, den Ihr LDAP-Server verwendet. Wenn Sie das Feld leer lassen," +
            " dann wird im Fall ohne Login+Password \"none\" gewählt, und im Fall mit Login+Passwort wird \"simple\"" +
            " gewählt. Ein weiterer geläufiger Mechanismus ist z.B. \"CRAM-MD5\".", AcceptAllFilter.INSTANCE);
    /**
     * Service account used by openContext for every search; per its help text it is stored
     * encoded, and it may stay empty for servers that allow anonymous searches, in which case
     * neither principal nor password is sent.
     */
    public static final EncodedTextSetting serverLogin = new EncodedTextSetting("ldapServerLogin", "Server Login", "",
            "Benutzername, der zur Authentifizierung genutzt wird. Kann u.U. auch leer bleiben - je nach" +
                    " Konfiguration von LDAP. In der Datenbank wird der hier eingegebene Benutzername" +
                    " verschlüsselt abgelegt.", AcceptAllFilter.INSTANCE);
    /**
     * Service account password; createContext sends it only when serverLogin is non-empty as well,
     * so a password without a login is ignored.
     */
    public static final EncodedTextSetting serverPassword = new EncodedTextSetting("ldapServerPassword",
            "Server Passwort", "",
            "Passwort (passend zum Server Login Benutzernamen), das zur Authentifizierung genutzt wird. Kann" +
                    " u.U. auch leer bleiben - je nach Konfiguration von LDAP. In der Datenbank wird das hier" +
                    " eingegebene Passwort verschlüsselt abgelegt.", AcceptAllFilter.INSTANCE);
    /**
     * Base DN that toOuDn appends to every user and group search base; when the matching OU key is
     * empty this value becomes the search base on its own.
     */
    public static final TextSetting2 searchBase = new TextSetting2("ldapSearchBAse", "Suchbasis",
            "", "Die Bezeichnung des LDAP-Knotens unterhalb dessen Benutzer und Gruppen gesucht werden sollen.",
            AcceptAllFilter.INSTANCE);

    /**
     * OU name or relative OU path for users, default "User"; with search base "dc=x" toOuDn turns
     * "User" into "ou=User,dc=x", while a value already starting with "ou=", such as
     * "ou=subdir,ou=topdir", is used as given.
     */
    public static final TextSetting2 userKey = new TextSetting2("ldapUserKey", "Benutzerschlüssel",
            "User", "Der Name der Organisationseinheit (OU=organization unit), in der die Benutzer zu finden sind." +
            " Diese OU muss dazu direkt in der Suchbasis zu finden sein. Der gesamte Baum unterhalb dieser OU wird" +
            " nach Benutzern durchsucht. Wenn Sie das Feld leer lassen, dann wird der gesamte Baum unterhalb der" +
            " Suchbasis durchsucht. Wenn Sie ein tiefer verschachteltes Verzeichnis angeben wollen, dann geben Sie" +
            " den vollständigen OU-Pfad relativ zur Suchbasis an - z.B.: ou=subdir,ou=topdir",
            AcceptAllFilter.INSTANCE);
    /**
     * Attribute compared with the login in findUser's filter; with the default "uid" and login
     * "abc" the filter becomes "(uid=abc)", so it must hold values unique per user or the search
     * yields no user.
     */
    public static final TextSetting2 userNameKey = new TextSetting2("ldapUserNameKey", "Benutzernamenschlüssel",
            "uid", "Der Name des Attributs, das den Loginnamen für Benutzer enthält.", AcceptAllFilter.INSTANCE);
    /**
     * The full-name, mail and phone keys are read through getAttribute, which uses only the first
     * value of the attribute and yields an empty string when the entry lacks it.
     */
    public static final TextSetting2 userFullNameKey = new TextSetting2("ldapUserFullNameKey",
            "Benutzerklarnamenschlüssel", "cn", "Der Name des Attributs, das den vollen Namen für Benutzer enthält.",
            AcceptAllFilter.INSTANCE);
    public static final TextSetting2 userFirstNameKey = new TextSetting2("ldapUserFirstNameKey",
            "Benutzervornamenschlüssel", "firstName",
            "Der Name des Attributs, das den Vornamen für Benutzer enthält.", AcceptAllFilter.INSTANCE);
    public static final TextSetting2 userLastNameKey = new TextSetting2("ldapUserLastNameKey",
            "Benutzernachnamenschlüssel", "lastName",
            "Der Name des Attributs, das den Nachnamen für Benutzer enthält.", AcceptAllFilter.INSTANCE);
    public static final TextSetting2 userMailKey = new TextSetting2("ldapUserMailKey", "Benutzermailschlüssel",
            "mail", "Der Name des Attributs, das die E-Mail-Adresse für Benutzer enthält.",
            AcceptAllFilter.INSTANCE);
    public static final TextSetting2 userTelKey = new TextSetting2("ldapUserTelKey", "Benutzertelefonschlüssel",
            "tel", "Der Name des Attributs, das die Telefonnummer für Benutzer enthält.", AcceptAllFilter.INSTANCE);

    /**
     * OU name or path for groups, default "Group", resolved by toOuDn exactly like userKey.
     */
    public static final TextSetting2 groupKey = new TextSetting2("ldapGroupKey", "Gruppenschlüssel",
            "Group", "Der Name der Organisationseinheit (OU=organization unit), in der die Gruppen zu finden sind." +
            " Diese OU muss dazu direkt in der Suchbasis zu finden sein. Der gesamte Baum unterhalb dieser OU wird" +
            " nach Gruppen durchsucht. Wenn Sie das Feld leer lassen, dann wird der gesamte Baum unterhalb der" +
            " Suchbasis durchsucht. Wenn Sie ein tiefer verschachteltes Verzeichnis angeben wollen, dann geben Sie" +
            " den vollständigen OU-Pfad relativ zur Suchbasis an - z.B.: ou=subdir,ou=topdir",
            AcceptAllFilter.INSTANCE);
    /**
     * Attribute compared with the group name in findGroup's filter, default "cn"; a name that
     * matches more than one group is treated as not found.
     */
    public static final TextSetting2 groupNameKey = new TextSetting2("ldapGroupNameKey", "Gruppennamenschlüssel",
            "cn", "Der Name des Attributs, das den Namen für Gruppen enthält.", AcceptAllFilter.INSTANCE);
    /**
     * Member attribute read by getGroupMembers; the default "memberuid" holds plain login names,
     * which isMember compares with the login, while an attribute holding DNs matches through the
     * DN that callers pass as the second name.
     */
    public static final TextSetting2 groupMemberKey = new TextSetting2("ldapGroupMemberKey",
            "Gruppenmitgliederschlüssel", "memberuid",
            "Der Name des Attributs, das die Mitglieder von Gruppen enthält.", AcceptAllFilter.INSTANCE);

    /**
     * Free text with a long German default explaining result access for supervisors; the second
     * text is its help text, which says where and when the portal shows it.
     */
    public static final StringSetting2 resAccInfo = new StringSetting2("ldapResAccInfo",
            "Erläuterung für die Betreuerinnen und Betreuer",
            "Die Lehrenden gelangen über den Link \"Auswertungszugang\" rechts unten im Web auf eine Anmeldeseite." +
                    " Hier können sie sich mit ihren normalen LDAP-Anmeldedaten anmelden und erhalten dann Zugang zu" +
                    " ihren Auswertungen. Aufgelistet werden dabei alle Veranstaltungen mit einem Online-Status, der" +
                    " dem je Evaluation konfigurierbaren gewünschten Status entspricht (nur die mit Status \"Ergebnisse" +
                    " veröffentlichen\", oder auch die mit Status \"Durchführen\" oder überhaupt alle inklusive \"Nicht" +
                    " im Portal\"). Die Zuordnung eines Logins zu den Personen geschieht über die E-Mail-Adresse, die" +
                    " im LDAP hinterlegt ist. Ein Lehrender hat Zugriff auf seine Auswertungen von Veranstaltungen, bei" +
                    " denen er oder sie als Lehrperson eingetragen, oder in den Zusatzlehrenden enthalten ist.",
            "Der hier eingestellte Text wird den Betreuerinnen und Betreuern in der Portal-Perspektive in der Sicht" +
                    " Auswertungszugänge im Reiter LDAP angezeigt, wenn der Auswertungszugang per LDAP hier in der" +
                    " Koordination angeschaltet ist.", AcceptAllFilter.INSTANCE);
    /**
     * Master switch for result access with LDAP credentials, off by default; per its help text,
     * switching it off also removes the LDAP login form from the portal.
     */
    public static final YesNoSetting2 resAccActive = new YesNoSetting2("ldapResAccActive",
            "Zugang zum Auswertungsportal per LDAP aktiviert", false,
            "Hier schalten Sie den Zugang zu Auswertungen im Portal mit LDAP-Anmeldedaten grundsätzlich an oder aus." +
                    " Wenn Sie den Zugang hier deaktivieren, dann erscheint auch keine LDAP-Anmeldemaske im Portal.",
            AcceptAllFilter.INSTANCE);
    /**
     * Comma-separated group names that grant result access; per its help text an empty value means
     * no group restriction beyond finding a matching person.
     */
    public static final TextSetting2 resAccGroup = new TextSetting2("ldapResAccGroup",
            "Gruppen mit Zugang zu Auswertungen", "",
            "Die Gruppen, die Zugang zu den Auswertungen erhalten. Geben Sie hier kommasepariert die Namen der" +
                    " gewünschten Gruppen an. Ein Benutzer muss einer dieser Gruppen angehören, sonst erhält er" +
                    " keinen Zugang zu Auswertungen. Lassen Sie das Feld leer, wenn Sie keine Gruppenbeschränkung" +
                    " möchten. Dann erhält jeder erfolgreich authentifizierte Benutzer, zu dem eine passende Person" +
                    " in Zensus gefunden wird, Zugang zu den Auswertungen für diese Person.",
            AcceptAllFilter.INSTANCE);

    /**
     * True by default; checkLogin then accepts every user whose bind succeeds and never consults
     * userAccGroups.
     */
    public static final YesNoSetting2 userAccAll = new YesNoSetting2("ldapUserAccAll",
            "Zugangsberechtigung für alle", true, AcceptAllFilter.INSTANCE);
    /**
     * Comma-separated group names checked by checkGroupLogin when userAccAll is false; each entry
     * is trimmed, and a blank value then rejects every login.
     */
    public static final TextSetting2 userAccGroups = new TextSetting2("ldapUserAccGroups",
            "Gruppen mit Zugang", "", "Die Gruppen, die sich im Programm als Benutzer anmelden können sollen." +
            " Geben Sie hier kommasepariert die Namen der gewünschten Gruppen an.", AcceptAllFilter.INSTANCE);
    /**
     * Off by default; createUserFromLdap returns null at once unless this is true.
     */
    public static final YesNoSetting2 userAutoCreate = new YesNoSetting2("ldapUserAutoCreate",
            "Neue Benutzer automatisch anlegen", false, AcceptAllFilter.INSTANCE);
    /**
     * Holds a role database id, by default that of AreaRole.MANAGE, which createUserFromLdap turns
     * back into a role with AreaRole.fromDbId for each new account; this setting has no help text.
     */
    public static final TextSetting2 userRole = new TextSetting2("ldapUserRole",
            "Rechte im Teilbereich für neu angelegte Konten",
            AreaRole.MANAGE.getDbId(), (String)null, AcceptAllFilter.INSTANCE);
    /**
     * When true, createUserFromLdap creates an area named after the login for the new account,
     * unless an area with that name already exists.
     */
    public static final YesNoSetting2 userAreaAutoCreate = new YesNoSetting2("ldapUserAreaAutoCreate",
            "Eigenen Teilbereich für neue Konten anlegen", true, AcceptAllFilter.INSTANCE);
    /**
     * The three flags below reach the new area only when the matching product mode or feature is
     * on; mail logging and the hidden state are granted only if the parent area has them too, and
     * raw export is stored inverted as "export disallowed".
     */
    public static final YesNoSetting2 userAreaMailLogging = new YesNoSetting2("ldapUserAreaMailLogging",
            "neue Konten-Teilbereiche dürfen Mail-Logging nutzen", false, AcceptAllFilter.INSTANCE);
    public static final YesNoSetting2 userAreaKnownParti = new YesNoSetting2("ldapUserAreaKnownParti",
            "neue Konten-Teilbereiche dürfen Bekannte Befragte nutzen", false, AcceptAllFilter.INSTANCE);
    public static final YesNoSetting2 userAreaRawExport = new YesNoSetting2("ldapUserAreaRawExport",
            "neue Konten-Teilbereiche dürfen Rohdaten exportieren", true, AcceptAllFilter.INSTANCE);
    /**
     * Id of the parent for auto-created areas; 0 selects the root area, and an id whose area no
     * longer exists falls back to the root as well.
     */
    public static final IntSetting userAreaParentArea = new IntSetting("ldapUserAreaParentArea",
            "übergeordneter Teilbereich für neue Konten-Teilbereiche", 0, null, AcceptAllFilter.INSTANCE);
    /**
     * Id of an existing area added to every auto-created account; createUserFromLdap acts only on
     * values above 0, so 0 and -1 both skip the assignment there, and an area that no longer
     * exists is logged and skipped.
     */
    public static final IntSetting userAreaAutoAssign = new IntSetting("ldapUserAreaAutoAssign",
            "allg. Teilbereich neuen Konten zuordnen", 0, "ID eines Teilbereichs, der automatisch neu angelegten" +
            " Konten zugeordnet, werden soll. Oder 0, wenn kein Teilbereich zugeordnet werden soll." +
            " Oder -1, wenn weder ein Teilbereich zugeordnet, noch einer angelegt werden soll.",
            AcceptAllFilter.INSTANCE);
    /**
     * Keystore upload for SSL connections, with no default value.
     */
    public static final ImageParameter sslKeyStore = new ImageParameter("ldapSslKeyStore", "SSL Keystore",
            null, AcceptAllFilter.INSTANCE, false);

    /**
     * The help text embeds the descriptions of two portal settings, so loading this class also
     * initialises PortalSettings.
     */
    public static final YesNoSetting2 useMinVotes = new YesNoSetting2("ldapUseMinVotes",
            "Mindestbewertungen berücksichtigen", true,
            HtmlTags.wrapHtml(
                    HtmlTags.wrapParagraph("Wenn Mindestbewertungen berücksichtigt werden sollen, dann gelten die" +
                            " Beschränkungen aus \"Portal - Einstellungen - Diese Evaluation\" zu" +
                            " \"" + PortalSettings.bewAbsolute.getDescription() + "\"" +
                            " und \"" + PortalSettings.bewPercent.getDescription() + "\".")));
    public static final YesNoSetting2 useOnlyPublic = new YesNoSetting2("ldapUseOnlyPublic",
            "Nur Veranstaltungen mit öffentlichem Ergebnis berücksichtigen", true,
            HtmlTags.wrapHtml(
                    HtmlTags.wrapParagraph("Nur die Ergebnisse von solchen Veranstaltungen sind einsehbar, die" +
                            " in den Stammdaten mit \"Ergebnis öffentlich\" versehen sind.")));
    /**
     * Default comes from PublishMode.defaultMode(); per the help text the value "Alle" shows even
     * events marked as not in the portal.
     */
    public static final EnumSetting2<PublishMode> vaOnlineStateFilter = new EnumSetting2<>("ldapVaOnlineStateFilter",
            "Online-Status", PublishMode.defaultMode(), PublishMode.class,
            HtmlTags.wrapHtml(
                    HtmlTags.wrapParagraph("Es werden nur Veranstaltungen angezeigt, die sich im gewählten" +
                            " Online-Status befinden. Wenn Sie \"Alle\" wählen, dann werden auch alle" +
                            " Veranstaltungen angezeigt - selbst die mit Online-Status \"Nicht im Portal\".")));

    /**
     * Must stay below every setting declaration: static fields initialise in textual order, so a
     * setting declared after this array would be stored here as null. The order here is the order
     * getParams reports.
     */
    private static final Setting2[] configItems = new Setting2[]{
            serverAddress, serverLogin, serverPassword, serverAuth, searchBase,
            userKey, userNameKey, userFullNameKey, userFirstNameKey, userLastNameKey, userMailKey, userTelKey,
            groupKey, groupNameKey, groupMemberKey,
            resAccGroup, resAccInfo, resAccActive,
            userAccAll, userAccGroups, userAutoCreate, userRole, userAreaAutoCreate,
            userAreaMailLogging, userAreaKnownParti, userAreaRawExport, userAreaParentArea, userAreaAutoAssign,
            sslKeyStore,
            useMinVotes, useOnlyPublic, vaOnlineStateFilter
    };

    /**
     * Single instance created when the class loads; the protected constructor limits creation to
     * this class, its package and subclasses.
     */
    private static final LdapConfig instance = new LdapConfig();

    protected LdapConfig() {
    }

    @Override
    public Setting2[] getParams() {
        return configItems;
    }

    @Override
    public String getDescription() {
        return "LDAP Konfiguration";
    }

    @Override
    public String shortTitle() {
        return "LDAP Konfiguration";
    }
}
