/*
 * Groups file-name patterns for exports and PDFs with one standard-deviation flag, exposed through
 * getParams. Most patterns have fixed defaults built from $$...$$ placeholders. pdfPattern builds
 * its default in a lambda that depends on the running mode and feature set.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public class MiscellaneousSettings extends ParamGroup2 {
    public static final TextSetting2 fileNamePattern = new TextSetting2("destilleExportFileName", "",
            "$$nummer$$_$$nachname$$");

    public static final YesNoSetting2 calcStdDev = new YesNoSetting2("indiviewCalcstddev", "", true);

    /**
     * In Unizensus mode with QUESTIONNAIRE_I18N allowed, the result is evaluation, the literal
     * type, grouptype, group and language, each formatted placeholder joined by underscores.
     * Otherwise it starts with project alone. The literal text type is appended as is, not as a
     * formatted placeholder.
     */
    public static final TextSetting2 pdfPattern = new TextSetting2("evalresPdfpat", "", (p, l) -> {
        StringBuilder sb = new StringBuilder();
        if (Initializer.isUnizensusMode()) {
            sb.append(Messages.getDdValueFormatted("evaluation", true));
            sb.append("_").append("type");
            sb.append("_").append(Messages.getDdValueFormatted("grouptype", true));
            sb.append("_").append(Messages.getDdValueFormatted("group", true));
        } else {
            sb.append(Messages.getDdValueFormatted("project", true));
        }
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            sb.append("_").append(Messages.getDdValueFormatted("language", true));
        }
        return sb.toString();
    });

    public static final TextSetting2 groupingTextPattern = new TextSetting2(
            "groupingresPdfpatText", "", "$$bereich$$_$$type$$"
    );

    public static final TextSetting2 groupingGraphPattern = new TextSetting2(
            "groupingresPdfpatGraph", "", "Grafik_$$bereich$$_$$type$$"
    );

    public static final TextSetting2 cphPattern = new TextSetting2(
            "cphFilenamePattern",
            "",
            "Lehrenden_Ranglisten_Laengsschnitt_$$nachname$$_$$vorname$$_$$sekretariat$$"
    );

    private MiscellaneousSettings() {
    }

    /**
     * Must stay below the fields it lists, since static fields initialise in text order.
     */
    private static final Setting2[] settings = {fileNamePattern, groupingGraphPattern, groupingTextPattern, pdfPattern, calcStdDev, cphPattern};

    @Override
    public Setting2[] getParams() {
        return settings;
    }

    @Override
    public String getDescription() {
        return shortTitle();
    }

    @Override
    public String shortTitle() {
        return "MiscellaneousParams";
    }

    private static final MiscellaneousSettings instance = new MiscellaneousSettings();
}
