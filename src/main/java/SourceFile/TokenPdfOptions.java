/*
 * Settings for the token PDF: title, subtitle, body text, footer, QR code size and whether to
 * print a QR code, collected into the array that getParams returns. Defaults are built from
 * message texts once when the class loads, and the body text default depends on
 * Initializer.usesQpTokens.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

/**
 * Token PDF options
 */
public class TokenPdfOptions extends ParamGroup2 {

    public static final StringSetting2 titleOption = new StringSetting2("qpPdftokenTitle",
            "",
            Messages.getString("qptokenpdfoptionsstep.de.title"),
            "",
            AcceptAllFilter.INSTANCE);

    public static final StringSetting2 subtitleOption = new StringSetting2("qpPdftokenSubtitle",
            "",
            Messages.getString("qptokenpdfoptionsstep.de.subtitle", Messages.getDdValueFormatted("project", true)),
            "",
            AcceptAllFilter.INSTANCE);

    /**
     * The default is fixed at class load: the qptoken text if Initializer.usesQpTokens is true,
     * otherwise the token text.
     */
    public static final StringSetting2 textOption = new StringSetting2("qpPdftokenText",
            "",
            Initializer.usesQpTokens() ? Messages.getDdValueFormatted("qptoken", true) : Messages.getDdValueFormatted("token", true),
            "",
            AcceptAllFilter.INSTANCE);

    public static final StringSetting2 footerOption = new StringSetting2("qpPdftokeFooter",
            "",
            Messages.getString("qptokenpdfoptionsstep.de.footer", Messages.getDdValueFormatted("projecturl", true)),
            "",
            AcceptAllFilter.INSTANCE);

    public static final YesNoSetting2 qrcodeOption = new YesNoSetting2("qpPdftokenQrcode",
            "",
            true,
            "",
            AcceptAllFilter.INSTANCE);

    /**
     * Defaults to 18 and accepts any input through AcceptAllFilter.
     */
    public static final IntegerSetting2 qrsizeOption = new IntegerSetting2("qpPdftokeQrsize",
            "",
            18,
            "",
            AcceptAllFilter.INSTANCE);


    /**
     * qrsizeOption comes before qrcodeOption here, reversing their declaration order; this is the
     * order getParams returns.
     */
    private static final Setting2[] options = {
            titleOption,
            subtitleOption,
            textOption,
            footerOption,
            qrsizeOption,
            qrcodeOption,
    };

    public Setting2[] getParams()
    {
        return options;
    }

    public String getDescription()
    {
        return shortTitle();
    }

    public String shortTitle()
    {
        return "TokenPDFOptions";
    }

    private static final TokenPdfOptions instance = new TokenPdfOptions();

}
