package SourceFile;

/**
 * Parameters of the exam application that decide what a user may do with the exam (change it,
 * change its grading, see its results) and which tool generated it.
 * <p>
 * The keys are the ones the old exam properties are converted to, see EvalPropsKlausConversion.
 */
public class ExamParams extends ParamGroup2 {
    public static final YesNoSetting2 userCanChangeExam = new YesNoSetting2("userCanChangeExam", "Benutzer darf die Klausur ändern", true);
    public static final YesNoSetting2 examGradingChangeable = new YesNoSetting2("examGradingChangeable", "Bewertung der Klausur änderbar", true);
    public static final YesNoSetting2 examResultsAvailable = new YesNoSetting2("examResultsAvailable", "Klausurergebnisse verfügbar", false);
    /** Name of the tool that generated the exam, e.g. "Fred" or "Frida". */
    public static final TextSetting2 gentoolName = new TextSetting2("gentoolName", "Erzeugt mit");
    /** Id of the exam in the generating tool. */
    public static final TextSetting2 examFredId = new TextSetting2("examFredId", "Klausur-ID im erzeugenden Werkzeug");

    private static final Setting2[] allParams = new Setting2[]{
            userCanChangeExam,
            examGradingChangeable,
            examResultsAvailable,
            gentoolName,
            examFredId
    };

    @Override
    public Setting2[] getParams() {
        return allParams;
    }

    @Override
    public String getDescription() {
        return "ExamParams";
    }

    @Override
    public String shortTitle() {
        return this.getDescription();
    }
}
