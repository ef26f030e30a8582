/*
 * Declares the settings group for the portal logos. The left and right logo each have an image
 * parameter, link URL, link description, alt text, a FlagSetting-typed selection defaulting to
 * DEFAULT, a per-language switch and a mobile-off switch. Alongside these sit a favicon, custom
 * home link fields, and further alt-text and mobile settings. All are static and exposed together
 * through the settings array that getParams returns. Each side's image parameter is paired with
 * its selection setting in an ExportModeResolver, published as leftLogoBinding and
 * rightLogoBinding.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public class PortalLogoSettings extends BaseParamGroup {
    /**
     * The left logo image parameter; it appears both in the settings array and in leftLogoBinding.
     */
    private static final DefaultLanguageParameter leftLogo = new DefaultLanguageParameter("portalLeftLogo", "leftWebLogo", "<html>Im Dialog <b>Weblogos bearbeiten</b> können Sie Ihr Logo hochladen, das auf den Seiten des Portals verwendet wird.</html>", null, true, false);

    /**
     * Its default is the empty string, whereas rightLogoUrl passes null. The help text states that
     * an empty value means the logo is not a link and that a non-empty value must be a
     * syntactically valid URL.
     */
    public static final FlagSetting2 leftLogoUrl = new FlagSetting2("portalLeftLogoUrl", "Link-Adresse", "",
            "<html>Das linke Logo im Portal verlinkt auf die hier eingetragene URL."
                    + "<br><br>Sie können das Textfeld leer lassen, wenn Sie nicht wollen, dass das Logo als Link fungiert."
                    + " Wenn Sie einen Wert eintragen, muss dieser eine syntaktisch korrekte URL sein.</html>", null, false, false);

    public static final FlagSetting2 leftLogoTitle = new FlagSetting2("portalLeftLogoTitle", "Beschreibung", "",
            "<html>Beschreiben Sie hier das Ziel, auf welches das linke Logo verlinken soll."
                    + "<br><br>Sehgeschädigte Nutzer können sich die Beschreibung durch assistive Technologien vorlesen lassen."
                    + " Der Text wird außerdem auf der Webseite eingeblendet, wenn sich der Mauszeiger auf dem Link befindet.</html>", null, false, false);

    /**
     * Its help text is not a fixed string; a HelpTextProvider lambda reads the image.alt.text.help
     * message each time help is requested.
     */
    public static final FlagSetting2 leftLogoAlt = new FlagSetting2("portalLeftLogoAlt", "Linkes Logo", null, null,
            (HelpTextProvider) e -> Messages.getString("image.alt.text.help"), false, false);

    /**
     * It defaults to FlagSetting.DEFAULT and is combined with leftLogo in leftLogoBinding.
     */
    private static final EnumSetting2<FlagSetting> leftLogoSelection =
            new EnumSetting2<>("portalLeftLogoSelection", "Linkes Logo", FlagSetting.DEFAULT, FlagSetting.class);

    /**
     * Off by default; it is read per area through isLeftLogoUseLanguage.
     */
    private static final YesNoSetting2 leftLogoUseLanguage = new YesNoSetting2("portalLeftLogoUseLanguage", "Unterschiedliche Sprachen für Logo", false);

    private static final YesNoSetting2 leftLogoMobileOff = new YesNoSetting2("portalLeftLogoMobileOff", "Logo in Mobiler Ansicht nicht anzeigen", false);

    /**
     * The right-hand counterpart of leftLogo, paired with rightLogoSelection in rightLogoBinding.
     */
    private static final DefaultLanguageParameter rightLogo = new DefaultLanguageParameter("portalRightLogo", "rightWebLogo", "<html>Im Dialog <b>Weblogos bearbeiten</b> können Sie Ihr Logo hochladen, das auf den Seiten des Portals verwendet wird.</html>", null, true, false);

    public static final FlagSetting2 rightLogoUrl = new FlagSetting2("portalRightLogoUrl", "Link-Adresse", null,
            "<html>Das rechte Logo im Portal verlinkt auf die hier eingetragene URL."
                    + "<br><br>Sie können das Textfeld leer lassen, wenn Sie nicht wollen, dass das Logo als Link fungiert."
                    + " Wenn Sie einen Wert eintragen, muss dieser eine syntaktisch korrekte URL sein.</html>", null, false, false);

    public static final FlagSetting2 rightLogoTitle = new FlagSetting2("portalRightLogoTitle", "Beschreibung", null,
            "<html>Beschreiben Sie hier das Ziel, auf welches das rechte Logo verlinken soll."
                    + "<br><br>Sehgeschädigte Nutzer können sich die Beschreibung durch assistive Technologien vorlesen lassen."
                    + " Der Text wird außerdem auf der Webseite eingeblendet, wenn sich der Mauszeiger auf dem Link befindet.</html>", null, false, false);

    public static final FlagSetting2 rightLogoAlt = new FlagSetting2("portalRightLogoAlt", "Rechtes Logo", null, null,
            (HelpTextProvider) e -> Messages.getString("image.alt.text.help"), false, false);

    private static final EnumSetting2<FlagSetting> rightLogoSelection =
            new EnumSetting2<>("portalRightLogoSelection", "Rechtes Logo", FlagSetting.DEFAULT, FlagSetting.class);

    private static final YesNoSetting2 rightLogoUseLanguage = new YesNoSetting2("portalRightLogoUseLanguage", "Unterschiedliche Sprachen für Logo", false);

    private static final YesNoSetting2 rightLogoMobileOff = new YesNoSetting2("portalRightLogoMobileOff", "Logo in Mobiler Ansicht nicht anzeigen", false);

    /**
     * These custom home link fields take their help from the portaloptions.logo messages via
     * lambdas, as the alt-text settings do.
     */
    public static final FlagSetting2 customHomeUrl = new FlagSetting2("customHomeUrl", "Link-Adresse", null,
            null, (HelpTextProvider) e -> Messages.getString("portaloptions.logo.url.help"), false, false);

    public static final FlagSetting2 customHomeHint = new FlagSetting2("customHomeHint", "Beschreibung", null,
            null, (HelpTextProvider) e -> Messages.getString("portaloptions.logo.title.help"), false, false);

    public static final FlagSetting2 customLogoAlt = new FlagSetting2("customLogoAlt", "Alternativtext", null,null,
            (HelpTextProvider) e -> Messages.getString("image.alt.text.help"), false, false);

    public static final YesNoSetting2 qpLogoMobileOff = new YesNoSetting2("qpLogoMobileOff", "Logo in Mobiler Ansicht nicht anzeigen", false);

    /**
     * Unlike the other alt-text settings this one is a TextSetting2, and it is still part of the
     * group through the settings array.
     */
    private static final TextSetting2 klausLogoAlt = new TextSetting2("klausLogoAlt", "Alternativtext", null, null,
            (HelpTextProvider) e -> Messages.getString("image.alt.text.help"));

    /**
     * The help text is assembled with HtmlTags helpers and asks for square PNG images in three
     * sizes: 32x32, 64x64 and 128x128 pixels.
     */
    public static final ImageParameter favicon =new ImageParameter("portalFavicon", "favicon",
            HtmlTags.wrapParagraph("Hier können Sie ein "+ HtmlTags.wrapItalic("Favicon ")+ " hochladen. " +
                    "Favicons werden unter anderem im Browser-Tab neben dem Titel und in der Favoritenliste angezeigt.")+
                    HtmlTags.wrapUnorderedList(HtmlTags.wrapBold("Hinweise:")+
                    HtmlTags.wrapListItem("Dateiformat: Die Bilder müssen im PNG-Format hochgeladen werden.")+
                    HtmlTags.wrapListItem("Abmessung: Das Favicon muss quadratisch sein. Damit es für alle Verwendungszwecke in der richtigen Auflösung dargestellt werden kann, sollte es in drei unterschiedlichen Größen (32x32, 64x64 und 128x128 Pixel) hochgeladen werden."))   ,
            null, true);

    /**
     * List of all elements.
     */
    private static Setting2[] settings = {
            leftLogo, leftLogoUrl, leftLogoTitle, leftLogoAlt, leftLogoSelection, leftLogoUseLanguage, leftLogoMobileOff,
            rightLogo, rightLogoUrl, rightLogoTitle, rightLogoAlt, rightLogoSelection, rightLogoUseLanguage, rightLogoMobileOff, favicon,
            customHomeUrl, customHomeHint, customLogoAlt,
            klausLogoAlt, qpLogoMobileOff
    };

    /**
     * Static fields initialize in textual order, so this instance is created after the settings
     * array but before leftLogoBinding and rightLogoBinding are assigned.
     */
    private static PortalLogoSettings instance=new PortalLogoSettings();

    protected PortalLogoSettings() {
        super();
    }

    @Override
    public Setting2[] getParams() {
        // Every caller receives the same static array instance, not a copy.
        return settings;
    }

    @Override
    public String getDescription() {
        // The description is chosen at call time from isUnizensusMode.
        if (Initializer.isUnizensusMode())
            return "Portallogo";
        else
            return "Logo der Online Befragung";
    }

    @Override
    public String shortTitle() {
        // This group has no short title.
        return null;
    }

    public static boolean isLeftLogoUseLanguage(Area2 area) {
        // The flag is evaluated against the given area's published evaluations, so its value can
        // differ per area.
        return leftLogoUseLanguage.getBoolean(area.getPublishedEvaluations());
    }

    /**
     * Both bindings are non-final statics, built at class initialization from each side's image
     * parameter and selection setting.
     */
    public static LogoProvider leftLogoBinding =
            new ExportModeResolver(leftLogo, leftLogoSelection);
    public static LogoProvider rightLogoBinding =
            new ExportModeResolver(rightLogo, rightLogoSelection);


}
