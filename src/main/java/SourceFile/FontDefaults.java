package SourceFile;

/**
 * The settings of an exam's title page: titles, institution, examiner, date, time, duration and
 * room, the logo switch, footer and copyright line. They are offered first when exam parameters
 * are collected for export.
 */
public final class FontDefaults {
    /**
     * The identifiers all begin with "exam", which sets these apart from the other setting groups
     * they sit beside.
     */
    public static final TextSetting2 EXAM_TITLE = new TextSetting2("examTitle", "Titel der Prüfung", "");
    public static final TextSetting2 EXAM_SUBTITLE = new TextSetting2("examSubtitle", "Untertitel", "");
    public static final TextSetting2 INSTITUTION = new TextSetting2("examInstitution", "Hochschule / Einrichtung", "");
    public static final TextSetting2 DEPARTMENT = new TextSetting2("examDepartment", "Fachbereich", "");
    public static final TextSetting2 EXAMINER = new TextSetting2("examExaminer", "Prüfer/in", "");
    public static final TextSetting2 EXAM_DATE = new TextSetting2("examDate", "Datum", "");
    public static final TextSetting2 EXAM_TIME = new TextSetting2("examTime", "Uhrzeit", "");
    public static final TextSetting2 EXAM_DURATION = new TextSetting2("examDuration", "Bearbeitungszeit", "");
    public static final TextSetting2 EXAM_ROOM = new TextSetting2("examRoom", "Raum", "");
    /**
     * Whether the title page carries the logo; the logo file itself is held by the paper settings
     * (PaperSettings2), like the "Logo benutzen" switches of the print parameters.
     */
    public static final YesNoSetting2 LOGO = new YesNoSetting2("examUseLogo", "Logo benutzen", false);
    public static final TextSetting2 FOOTER = new TextSetting2("examFooter", "Fußzeile", "");
    public static final TextSetting2 COPYRIGHT = new TextSetting2("examCopyright", "Copyright-Vermerk", "");

    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * holder of its static constants.
     */
    private FontDefaults() {
    }
}
