package SourceFile;

/**
 * Stores the settings for the external API access of a project.
 *
 */
public class ApiSettings extends BaseParamGroup {

    /**
     * Whether or not the API of the project is allowed
     */
    public static final YesNoSetting2 apiAllowed = new YesNoSetting2("qpApiAllowed", "Zugriff erlaubt", true,
            "<html><p>Nur wenn diese Option gewählt ist, wird der externe Zugriff auf dieses Projekt per API ermöglicht.</p></html>");

    /**
     * How long a signed request stays valid, in minutes.
     */
    public static final IntegerSetting2 apiValidMins = new IntegerSetting2("qpApiValidMins", "Gültigkeitsdauer von Anfragen",
            2 * 60, "<html><p>Dauer der Gültigkeit einer signierten Anfrage in Minuten.</p>" +
            "<p>Solange die Gültigkeitsdauer einer Anfrage nicht abgelaufen ist, können Unbefugte durch erneutes Senden einer belauschten Anfrage die entsprechende Aktion ausführen. Da der Zeitpunkt der Erstellung einer Anfrage aber einer der signierten Parameter ist, und nach Ablauf der hier eingestellten Dauer die Signatur ungültig wird, kann keine Anfrage mit anderer Gültigkeitsdauer erstellt werden.</p></html>");

    /**
     * Order of this array is the order the parameters are listed for this group.
     */
    private static Setting2[] settings = new Setting2[]{
            apiAllowed,
            apiValidMins
    };

    /**
     * Never read in this class; it exists as the single shared group object.
     */
    private static ApiSettings instance = new ApiSettings();

    /**
     * {@inheritDoc}
     */
    @Override
    public Setting2[] getParams() {
        return settings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDescription() {
        return "API-Einstellungen";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String shortTitle() {
        return "API";
    }

}
