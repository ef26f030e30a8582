/*
 * Defines a singleton group of three settings for checking anonymous survey participation by
 * email: a yes/no switch for different languages, the email body and the email subject. The
 * defaults for body and subject are chosen by the language's two-letter code. Their help texts
 * list, as HTML, the survey variables that the given evaluation offers. getParams returns the
 * fixed array in the order switch, body, subject.
 */
package SourceFile;

public class EmailValidationParams extends ParamGroup2 {
    public static final YesNoSetting2 languagesParam = new YesNoSetting2("emailValidationLanguages", "Unterschiedliche Sprachen", false, AcceptAllFilter.INSTANCE);
    /**
     * The default body depends on the language code: "de" and "--" share the German text, "en"
     * gets the English text, and any other code gets an empty string. The formatted call turns
     * "$$%s$$" into "$$validierungslink$$", so both texts contain the required link variable.
     */
    public static ExtendedStringSetting emailContentParam = new ExtendedStringSetting("emailValidationEmailContent", "Inhalt der E-Mail", (evaluation, language) -> {
        return switch (language.getTwoLetterCode()) {
            case "de","--" -> "Vielen Dank für die Teilnahme an der Befragung \"$$projekt$$\".\nMit folgendem Link schließen Sie die Teilnahme an der Befragung ab:\n$$%s$$\n".formatted("validierungslink");
            case "en" -> "Thank you for participating in the survey \"$$projekt$$\".\nYou can complete your participation with the following link:\n$$%s$$\n".formatted("validierungslink");
            default -> "";
        };
    }, evaluation -> {
        // The help text is built for each evaluation. The variable list comes from
        // SettingSupport.surveyKeys for that evaluation and is rendered as HTML list items inside
        // the ul element.
        return """
               <html>
               <p>Text der E-Mail, die an die eingegebene E-Mail-Adresse geschickt wird.</p>
               <p>Die Variable <b>$$validierungslink$$</b> muss enthalten sein.</p>
               <p>Die folgenden Variablen können außerdem verwendet werden:</p>
               <ul>%s</ul>
               </html>
               """.formatted(SettingSupport.buildHtml(SettingSupport.surveyKeys(evaluation, false)));
    }, false);
    /**
     * The subject uses the same language switch as the body: German for "de" and "--", English for
     * "en", and empty for any other code. Unlike the body, it needs no link variable.
     */
    public static FlagSetting2 emailSubjectParam = new FlagSetting2("emailValidationEmailSubject", "Betreff der E-Mail", (evaluation, language) -> {
        return switch (language.getTwoLetterCode()) {
            case "de","--" -> "Ihre Teilnahme an der Befragung \"$$projekt$$\"";
            case "en" -> "You participation in the survey \"$$projekt$$\".";
            default -> "";
        };
    }, AcceptAllFilter.INSTANCE, evaluation -> {
        return """
               <html>
               <p>Betreff der E-Mail, die an die eingegebene E-Mail-Adresse geschickt wird.</p>
               <p>Die folgenden Variablen können verwendet werden:</p>
               <ul>%s</ul>
               </html>
               """.formatted(SettingSupport.buildHtml(SettingSupport.surveyKeys(evaluation, false)));
    }, false, false);
    /**
     * Static fields are initialised in textual order, so this array must stay below the three
     * settings it lists. If it moved above them, it would hold nulls.
     */
    private static final Setting2[] allParams = new Setting2[]{languagesParam, emailContentParam, emailSubjectParam};
    /**
     * The instance is created last, after allParams is set.
     */
    private static final EmailValidationParams instance = new EmailValidationParams();

    public static EmailValidationParams getInstance() {
        return instance;
    }

    @Override
    public Setting2[] getParams() {
        return allParams;
    }

    @Override
    public String getDescription() {
        return "Validierung anonymer Befragungen per E-Mail";
    }

    @Override
    public String shortTitle() {
        return "E-Mail-Validierung";
    }
}
