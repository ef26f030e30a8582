/*
 * Holds the settings for a QR code token sheet: the title, the text above and below the code,
 * their font sizes, the code size and a file name pattern. Defaults and help texts are lambdas
 * evaluated on request. They branch on the running mode (isUnizensusMode, isKlaus, isQuestorPro)
 * and, in some branches, on PasswordUtils.hasNoPassword for the context object. getParams returns
 * the eight settings in a fixed order from a single private instance.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.text.MessageFormat;

/**
 * Parameters for rendering a QR code token sheet.
 */
public final class QrTokenSheetType extends ParamGroup2 {
    public static final FlagSetting2 title = new FlagSetting2("unitokensheet.title", "Titel",
            (e, l) -> {
                if (Initializer.isUnizensusMode())
                    return Messages.getString(l, "unitokensheet.title", Messages.getDdValueFormatted("veranstaltung", true));
                else if(Initializer.isKlaus()){
                    return Messages.getString(l, "unitokensheet.title", Messages.getDdValueFormatted("participantName", true));
                }else
                    return Messages.getString(l, "unitokensheet.title", Messages.getDdValueFormatted("project", true));
            }, (HelpTextProvider) e -> {
        // In the help, isKlaus is tested before isUnizensusMode, the reverse of the default above.
        // The last branch adds qptoken to the listed keys only when a password exists.
        if (Initializer.isKlaus()) {
            return GuiFactory.buildHelpText(null, PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(SettingSupport.examKeys()));
        }
        else if (Initializer.isUnizensusMode())
            return GuiFactory.buildHelpText(null, PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(SettingSupport.keysWithFlag(true)));
        else {
            if (PasswordUtils.hasNoPassword(e))
                return GuiFactory.buildHelpText(null, PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(SettingSupport.projectKeys(true)));
            else
                return GuiFactory.buildHelpText(null, PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(SettingSupport.projectKeys(true), "qptoken"));
        }
    });

    /**
     * The three numbers are passed in the same order as for qrCodeSize, where 130, 20, 130 read as
     * a default of 130 within the range 20 to 130; here that gives 14 within 1 to 50.
     */
    public static final IntSetting2 titleFontSize = new IntSetting2("unitokensheet.title.fontsize", "Schriftgröße des Titels", 14, 1, 50, null);

    public static final FlagSetting2 text = new FlagSetting2("unitokensheet.text", "Text über dem QR-Code",
            new LocalizedDefaultProvider("unitokensheet.text"), (HelpTextProvider) e -> {
        if (Initializer.isKlaus()) {
            return GuiFactory.buildHelpText(null, PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(SettingSupport.examKeys()));
        }
        else if (Initializer.isUnizensusMode())
            return GuiFactory.buildHelpText(null, PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(SettingSupport.keysWithFlag(true)));
        else {
            if (PasswordUtils.hasNoPassword(e))
                return GuiFactory.buildHelpText(null, PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(SettingSupport.projectKeys(true)));
            else
                return GuiFactory.buildHelpText(null, PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(SettingSupport.projectKeys(true), "qptoken"));
        }
    });

    public static final IntSetting2 textFontSize = new IntSetting2("unitokensheet.text.fontsize", "Schriftgröße des Textes über dem QR-Code", 7, 1, 50, null);

    public static final FlagSetting2 belowText = new FlagSetting2("unitokensheet.text.below", "Text unter dem QR-Code",
            (e, l) -> {
                // Parts of the default are joined by the [br] marker inside the MessageFormat
                // pattern. Under isKlaus it combines the exam URL and access password; under
                // isQuestorPro it uses the project URL alone when there is no password, or the
                // project URL with qptoken otherwise; in all other cases it combines the portal
                // URL and the course universal token.
                if (Initializer.isKlaus()) {
                    return MessageFormat.format("{0}[br]Zugangskennwort: {1}", Messages.getDdValueFormatted("pruefungsurl", true),
                            Messages.getDdValueFormatted("zugangskennwort", true));
                }
                else if (Initializer.isQuestorPro()) {
                    if (PasswordUtils.hasNoPassword(e)) {
                        return Messages.getDdValueFormatted("projecturl", true);
                    }
                    else
                        return MessageFormat.format("{0}[br]Zugangskennwort: {1}", Messages.getDdValueFormatted("projecturl", true), Messages.getDdValueFormatted("qptoken", true));
                }
                else
                    return MessageFormat.format("{0}[br]Token: {1}", Messages.getDdValueFormatted("portalUrl", true), Messages.getDdValueFormatted("veranstaltungsuniversaltoken", true));
            }, (HelpTextProvider) e -> {
        if (Initializer.isKlaus()) {
            return GuiFactory.buildHelpText(null, PdfDocumentUtils.paragraphAndTextFormatting, SettingSupport.buildHtml(SettingSupport.examKeys()));
        }
        else if (Initializer.isUnizensusMode())
            return GuiFactory.buildHelpText(null, PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(SettingSupport.keysWithFlag(true)));
        else {
            // Unlike the help for title and text, this branch always lists qptoken, without
            // consulting hasNoPassword.
            return GuiFactory.buildHelpText(null, PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(SettingSupport.projectKeys(true), "qptoken"));
        }
    });

    public static final IntSetting2 linkFontSize = new IntSetting2("unitokensheet.link.fontsize", "Schriftgröße des Textes unter dem QR-Code", 10, 1, 50, null);

    /**
     * The default of 130 mm equals the upper bound, so the code can only be shrunk, down to 20 mm.
     */
    public static final IntSetting2 qrCodeSize = new IntSetting2("unitokensheet.qrcode.size", "Größe des QR-Codes in mm", 130, 20, 130, null);

    public static final TextSetting2 fileNamePattern = new TextSetting2("unitokensheet.fpat", "Dateinamensmuster", (e, l) -> {
        String value;
        // For example, if the formatted project placeholder is P, MessageFormat yields
        // QR-Code-Blatt-P. Under isKlaus the access password placeholder is used instead.
        if (Initializer.isUnizensusMode())
            value = Messages.getDdValueFormatted("veranstaltung", true);
        else if (Initializer.isKlaus())
            value = Messages.getDdValueFormatted("zugangskennwort", true);
        else
            value = Messages.getDdValueFormatted("project", true);
        return MessageFormat.format("QR-Code-Blatt-{0}", value);
    }, e -> {
        // This help has only two branches, so isKlaus falls into the project and qptoken list.
        if (Initializer.isUnizensusMode())
            return GuiFactory.buildHelpText(null, null, SettingSupport.buildHtml(SettingSupport.keysWithFlag(true)));
        else
            return GuiFactory.buildHelpText(null, null, SettingSupport.buildHtml("project", "qptoken"));
    });

    /**
     * getParams returns the settings in exactly this order.
     */
    private static final Setting2[] elements = new Setting2[]{title, titleFontSize, text, textFontSize, belowText, linkFontSize, qrCodeSize, fileNamePattern};
    /**
     * The single instance; the constructor is private, so this is the only one.
     */
    private static final QrTokenSheetType instance = new QrTokenSheetType();

    private QrTokenSheetType() {
        super();
    }

    @Override
    public Setting2[] getParams() {
        return elements;
    }

    @Override
    public String getDescription() {
        return "QR-Code-Blatt für Veranstaltungsuniversaltokens";
    }

    @Override
    public String shortTitle() {
        return "QR-Code-Blatt";
    }
}
