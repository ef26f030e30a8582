/*
 * Group of print options for personal results and for the aushang and scheinliste outputs: text
 * templates, a filename pattern and yes/no flags. A single private static instance registers all
 * fourteen keys on class initialization.
 */
package SourceFile;

public class PersonalResultPrintParams extends ParamGroup2 {
    public static final TextSetting2 personalPartiData = new TextSetting2("klausPersonalResultPartiData", "Prüflingsdaten", PersonalResultPanel.participantHeader);
    public static final TextSetting2 genericPartiData = new TextSetting2("klausGenericResultPartidata", "Generische Prüflingsdaten", PersonalResultPanel.participantIdHeader);
    /**
     * The default joins a fixed prefix with the formatted participantName placeholder from
     * Messages.
     */
    public static final TextSetting2 personalFilenamePattern = new TextSetting2("klausPersonalResultFilenamePattern", "Dateinamensmuster", "Einzelergebnisse_" + Messages.getDdValueFormatted("participantName", true));
    public static final YesNoSetting2 printSampleSolution = new YesNoSetting2("printFreetextSampleSolution", "Musterlösung für Freitextfragen", false);
    public static final YesNoSetting2 printFreetextReason = new YesNoSetting2("printFreetextReason", "Begründung für Freitextfragen", false);
    public static final YesNoSetting2 printImages = new YesNoSetting2("printImages", "Bilder", true);
    public static final YesNoSetting2 printScans = new YesNoSetting2("printScans", "Scan-Dateien anhängen", false);

    public static final YesNoSetting2 printIndivPdfs = new YesNoSetting2("klausPersonalResultIndivPdfs", "Individuelle Dokumente", false);
    public static final YesNoSetting2 printUseLogo = new YesNoSetting2("klausPersonalResultUseLogo", "Logo benutzen", true);
    /**
     * The default is computed by a lambda that ignores the evaluation and the language and returns
     * the same message text each time.
     */
    public static final TextSetting2 personalAnnotation = new TextSetting2("klausPersonalResultAnnotation", "Hinweistext", (evaluation, language) -> Messages.getString("klaus.de.personal.result.intro"));

    public static final YesNoSetting2 aushangUseLogo = new YesNoSetting2("klausAushangUseLogo", "Logo benutzen", true);
    public static final TextSetting2 aushangExplanation = new TextSetting2("klausAushangExplanation", "Hinweistext", "");

    public static final YesNoSetting2 scheinlisteUseLogo = new YesNoSetting2("klausScheinlisteUseLogo", "Logo benutzen", true);
    public static final TextSetting2 scheinlisteExplanation = new TextSetting2("klausScheinlisteExplanation", "Hinweistext", "");

    /**
     * Private constructor, so only the static instance below exists and each key is registered
     * once.
     */
    private PersonalResultPrintParams() {
    }

    /**
     * The array order differs from the declaration order and is the order that getParams returns.
     * All fields above must be initialized before this array, and the array before instance.
     */
    private static final Setting2[] params = {
            personalPartiData, genericPartiData, personalFilenamePattern, printSampleSolution, printFreetextReason, printImages, printScans, printIndivPdfs,
            aushangExplanation, aushangUseLogo, scheinlisteExplanation, scheinlisteUseLogo, personalAnnotation, printUseLogo
    };


    private static final PersonalResultPrintParams instance = new PersonalResultPrintParams();

    @Override
    public Setting2[] getParams() {
        return params;
    }

    @Override
    public String getDescription() {
        return shortTitle();
    }

    @Override
    public String shortTitle() {
        return "Personal Result Print-Options";
    }
}
