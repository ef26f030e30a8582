/*
 * Singleton group of the settings for an evaluation's raffle (Tombola) feature, with German labels
 * and a German description and title.
 */
package SourceFile;

public class TomboSettings extends BaseParamGroup {

    /**
     * Switch for the feature, off by default, with an HTML help text attached.
     */
    public static final YesNoSetting2 USE_TOMBO = new YesNoSetting2("useTombo",
            "Tombola in dieser Evaluation benutzen",
            false, "<html><p>Ist diese Option aktiv, so können die Teilnehmenden nach erfolgreich ausgefülltem Fragebogen " +
            "an der Tombola teilnehmen. Weitere Informationen zur Tombola-Funktion finden Sie im Leitfaden zur Tombola.</html>",AcceptAllFilter.INSTANCE);

    /**
     * This setting and the three text settings after it take their defaults from localized
     * resource keys rather than fixed strings; all five settings use AcceptAllFilter.
     */
    public static final FlagSetting2 TOMBO_BUTTON = new FlagSetting2("tomboButton", "Absenden-Knopf",
            new LocalizedDefaultProvider("tombola.default.btn"),null,AcceptAllFilter.INSTANCE);

    public static final FlagSetting2 TOMBO_TITLE = new FlagSetting2("tomboTitle", "Titel im Portal",
            new LocalizedDefaultProvider("tombola.default.title"),null,AcceptAllFilter.INSTANCE);

    public static final ExtendedStringSetting TOMBO_CONTENT = new ExtendedStringSetting("tomboContent",
            "Erklärung im Portal", new LocalizedDefaultProvider("tombola.default.content"),
            null, AcceptAllFilter.INSTANCE);

    public static final ExtendedStringSetting TOMBO_THANK = new ExtendedStringSetting("tomboThank",
            "Danketext nach Teilnahme", new LocalizedDefaultProvider("tombola.default.thankyou"),
            null, AcceptAllFilter.INSTANCE);

    /**
     * getParams returns this array itself, so every caller shares the same instance and sees the
     * settings in this order.
     */
    private static final Setting2[] SETTINGS = new Setting2[]{
            USE_TOMBO,
            TOMBO_BUTTON,
            TOMBO_TITLE,
            TOMBO_CONTENT,
            TOMBO_THANK
    };

    @Override
    public Setting2[] getParams() {
        return SETTINGS;
    }

    private TomboSettings() {
    }

    /**
     * Created when the class loads; with the constructor private, getInstance is the way to obtain
     * the group.
     */
    private static TomboSettings INSTANCE = new TomboSettings();

    public static TomboSettings getInstance() {
        return INSTANCE;
    }

    @Override
    public String getDescription() {
        return "Einstellungen zur Tombola";
    }

    @Override
    public String shortTitle() {
        return "Tombola";
    }
}
