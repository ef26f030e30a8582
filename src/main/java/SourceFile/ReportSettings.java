/*
 * Defines the settings of an area ranking report as static constants and exposes them through one
 * private singleton. getParams hands out all nineteen in declaration order, getCheckedParams picks
 * out the ten text settings, and resolveContext redirects reads to the evaluation's text store.
 * Text settings take a default from LocalizedDefaultProvider, or one literal, and a help text from
 * GuiFactory.buildHelpText that lists the placeholders the text may use.
 */
package SourceFile;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class ReportSettings extends AbstractResultSource {
    private static final Logger LOGGER = Logger.getLogger(ReportSettings.class.getName());

    /**
     * HEADER and TITLE share the default key and its extra name; both help texts list $$bereich$$,
     * replaced by the area's name, plus the print date placeholders.
     */
    public static final FlagSetting2 HEADER = new FlagSetting2("grHead", "Kopfzeile",
            new LocalizedDefaultProvider("groupingresult.de.header.etc", "bereich"),
            GuiFactory.buildHelpText("Dieser Text wird als Kopfzeile verwendet.", PdfDocumentUtils.lineBreakHelp,
                    "<li>$$bereich$$ wird ersetzt durch den Namen des Bereichs</li>" + SettingSupport.buildHtml(SettingSupport.printDateKeys())), null);

    public static final FlagSetting2 TITLE = new FlagSetting2("grTit", "Überschrift",
            new LocalizedDefaultProvider("groupingresult.de.header.etc", "bereich"),
            GuiFactory.buildHelpText("Dieser Text wird als Überschrift verwendet.", PdfDocumentUtils.lineBreakHelp,
                    "<li>$$bereich$$ wird ersetzt durch den Namen des Bereichs</li>" + SettingSupport.buildHtml(SettingSupport.printDateKeys())), null);

    /**
     * The default provider gets the names minBew and minBewPerc besides its key, and the help
     * joins RankingReport.helpText with the print date placeholders.
     */
    public static final ExtendedStringSetting INTRO = new ExtendedStringSetting("grLeg", "Anschreiben",
            new LocalizedDefaultProvider("groupingresult.de.intro", "minBew", "minBewPerc"),
            GuiFactory.buildHelpText("Dieser Text wird oberhalb der Tabelle angezeigt.", PdfDocumentUtils.paragraphAndTextFormatting,
                    ((RankingReport.helpText) + SettingSupport.buildHtml(SettingSupport.printDateKeys()))), null);

    /**
     * The only text setting with a literal default instead of a localized provider; its help
     * passes null where others list placeholders.
     */
    public static final ExtendedStringSetting LEGEND = new ExtendedStringSetting("grLeg2", "Legende", "",
            GuiFactory.buildHelpText("Dieser Text wird unterhalbe der Tabelle angezeigt.", PdfDocumentUtils.paragraphAndTextFormatting, (String)null), null);

    /**
     * The graphic header and title offer only $$bereich$$, without the print date placeholders
     * that HEADER and TITLE list.
     */
    public static final FlagSetting2 GRAPHIC_HEADER = new FlagSetting2("grGHead", "Kopfzeile (Grafik)",
            new LocalizedDefaultProvider("groupingresult.de.header.etc", "bereich"),
            GuiFactory.buildHelpText("Dieser Text wird als Kopfzeile der grafischen Auswertung verwendet.", PdfDocumentUtils.lineBreakHelp,
                    "<li>$$bereich$$ wird ersetzt durch den Namen des Bereichs</li>"), null);

    public static final FlagSetting2 GRAPHIC_TITLE = new FlagSetting2("grGTit", "Überschrift (Grafik)",
            new LocalizedDefaultProvider("groupingresult.de.header.etc", "bereich"),
            GuiFactory.buildHelpText("Dieser Text wird als Überschrift benutzt.",
                    PdfDocumentUtils.lineBreakHelp, "<li>$$bereich$$ wird ersetzt durch den Namen des Bereichs</li>"), null);

    /**
     * Uses its own default key and RankingReport.helpText alone as placeholder help.
     */
    public static final ExtendedStringSetting GRAPHIC_INTRO = new ExtendedStringSetting("grGLeg", "Anschreiben (Grafik)",
            new LocalizedDefaultProvider("groupingresult.de.intro.graphic", "bereich"),
            GuiFactory.buildHelpText("Dieser Text wird oberhalb der Grafik angezeigt.", PdfDocumentUtils.paragraphAndTextFormatting, RankingReport.helpText), null);

    /**
     * Only getCheckedParams decides which settings are text settings; the numeric, color and flag
     * settings below appear only in ALL_SETTINGS.
     */
    public static final YesNoSetting2 ANONYMIZE_TEACHERS = new YesNoSetting2("grAno", "Anonymisieren", false,
            "Gibt an, ob die Namen der Lehrenden anonymisiert werden sollen.");

    /**
     * Per its help text, the most courses of one teacher that appear in the evaluation.
     */
    public static final IntegerSetting2 MAX_COURSES = new IntegerSetting2("grMVA", "Anzahl Veranstaltungen", 5,
            1, "Gibt an, wieviele Veranstaltungen einer Lehrperson höchstens in der Auswertung erscheinen sollen.", null);

    /**
     * The three column settings are text settings with a localized default and help that only says
     * which column they title.
     */
    public static final FlagSetting2 TEACHER_COLUMN_TITLE = new FlagSetting2("grTDC", "Titel der Spalte für die Lehrenden",
            new LocalizedDefaultProvider("groupingresult.de.title.col.doz"),
            GuiFactory.buildHelpText("Dieser Wert wird in der Auswertungstabelle als Titel für die Spalte benutzt, in der der Name " + "der Lehrenden steht.",
                    (String)null,(String)null), null);

    public static final FlagSetting2 MEAN_COLUMN_TITLE = new FlagSetting2("grTMC", "Titel der Spalte für die Mittelwerte",
            new LocalizedDefaultProvider("groupingresult.de.title.col.mean"),
            GuiFactory.buildHelpText("Dieser Wert wird in der Auswertungstabelle als Titel für die Spalte benutzt, in der der Mittelwert " +
                            "der Ranglistenwerte der Veranstaltungen steht.",
                    (String)null,(String)null), null);

    /**
     * Per the help text, running numbers are appended to this prefix for each course column,
     * giving titles such as VA 1, VA 2, VA 3.
     */
    public static final FlagSetting2 COURSE_COLUMN_PREFIX = new FlagSetting2("grPVC", "Präfix für die Titel der Spalte für die Veranstaltungen",
            new LocalizedDefaultProvider("groupingresult.de.prefix.col.va"),
            GuiFactory.buildHelpText("Dieser Wert wird in der Auswertungstabelle als Präfix des Titels für die Spalten benutzt, in der " + "die Ranglistenwerte der Veranstaltungen stehen. Das Präfix wird durch fortlaufende Nummern ergänzt. Beispiel: \"VA 1\", \"VA 2\", \"VA 3\" etc.",
                    (String)null,(String)null), null);

    /**
     * With MIN_RESPONSE_RATE, the filters a course must pass to enter the ranking: a minimum
     * number of votes and a minimum response rate in percent.
     */
    public static final IntegerSetting2 MIN_VOTES =  new IntegerSetting2("grMinV", "Minimalzahl Bewertungen", 5, 1,
            "Hier können Sie angeben, wieviele Bewertungen eine Veranstaltung mindestens haben muss, damit Sie in der Auswertung berücksichtigt wird.", null);
    /**
     * The help says the rate applies only when the entered participant count is above 0 and at
     * least the number of votes; this is the only integer setting given both 0 and 100 after its
     * first number.
     */
    public static final IntegerSetting2 MIN_RESPONSE_RATE = new IntegerSetting2("grMinP", "Minimale Rücklaufquote in Prozent", 10, 0, 100,
            "Hier können Sie einstellen, ab welcher Rücklaufquote eine Veranstaltung in die Rangliste aufgenommen wird.<br>" +
                    "Bitte beachten Sie, dass dieser Wert nur dann berücksichtigt wird, wenn die eingetragene Anzahl an Teilnehmenden größer als 0 " +
                    "und größer oder gleich der Anzahl der abgegebenen Bewertungen ist.", null);
    /**
     * WORST_VALUE and BEST_VALUE, given 1 and 10, name the numbers standing for the worst and best
     * rating; per the help texts, question results are scaled onto one range so courses with
     * different questionnaires can be compared.
     */
    public static final IntegerSetting2 WORST_VALUE = new IntegerSetting2("grWV", "Skalierung: Schlechtester Wert", 1,
            GuiFactory.buildHelpText("Damit in der Rangliste Veranstaltungen auch mit unterschiedlichen Fragebögen verglichen werden " +
                    "können, werden die Ergebnisse der einzelnen Fragen auf einen identischen Bereich skaliert. <br>" +
                    "Bitte stellen Sie hier die Zahl ein, die bei Ihnen die schlechteste Bewertung repräsentiert.", (String)null,(String)null));

    public static final IntegerSetting2 BEST_VALUE = new IntegerSetting2("grBV", "Skalierung: Bester Wert", 10,
            GuiFactory.buildHelpText("Damit in der Rangliste Veranstaltungen auch mit unterschiedlichen Fragebögen verglichen werden " +
                    "können, werden die Ergebnisse der einzelnen Fragen auf einen identischen Bereich skaliert. <br>" +
                    "Bitte stellen Sie hier die Zahl ein, die bei Ihnen die beste Bewertung repräsentiert.", (String)null,(String)null));

    /**
     * Per its help text, ranking values below this threshold, given as 0, are drawn in the graphic
     * in GRAPH_BELOW_COLOR, which is given Color.RED.
     */
    public static final DoubleSetting GRAPH_THRESHOLD = new DoubleSetting("grTh",
            "Grafische Auswertung: Schwellwert", 0, "Alle Ranglistenwerte unter diesem Schwellwert werden in der Grafik durch eine andere " +
            "Farbe visualisiert als die Werte darüber.");

    public static final ColorSetting GRAPH_BELOW_COLOR = new ColorSetting("grBTC",
            "Grafische Auswertung: Farbe für Werte unter Schwellwert", Color.RED,
            GuiFactory.buildHelpText("Hier können Sie die Farbe festlegen, durch die Ranglistenwerte unter dem Schwellwert visualisiert werden sollen.",
                    (String)null,(String)null));

    /**
     * The only setting that carries a condition, built from the exercise-group feature; its help
     * text asks whether tutors' ranking values are included.
     */
    public static final YesNoSetting2 INCLUDE_TUTORS = new YesNoSetting2("grTut", "Übungsgruppenleitende berücksichtigen", false,
            "Gibt an, ob auch die Ranglistenwerte der Übungsgruppenleitenden berücksichtigt werden sollen.",
            OperatorCondition.getInstance(Feature.UEBUNGSGRUPPEN));

    /**
     * All nineteen settings in declaration order, and the identifiers passed first are all
     * distinct; getParams returns this array itself, not a copy.
     */
    public static final Setting2[] ALL_SETTINGS = new Setting2[]{
            HEADER, TITLE, INTRO, LEGEND, GRAPHIC_HEADER, GRAPHIC_TITLE, GRAPHIC_INTRO,
            ANONYMIZE_TEACHERS, MAX_COURSES, TEACHER_COLUMN_TITLE, MEAN_COLUMN_TITLE,
            COURSE_COLUMN_PREFIX, MIN_VOTES, MIN_RESPONSE_RATE, WORST_VALUE, BEST_VALUE,
            GRAPH_THRESHOLD, GRAPH_BELOW_COLOR, INCLUDE_TUTORS
    };

    /**
     * Declared after every setting, so static initialization has filled the constants and
     * ALL_SETTINGS before this instance is constructed.
     */
    private static final ReportSettings INSTANCE = new ReportSettings();

    /**
     * Private, so no code outside this class can create further instances.
     */
    private ReportSettings() {
    }

    @Override
    public Setting2[] getParams() {
        return ALL_SETTINGS;
    }

    /**
     * A null context throws NullPointerException here.
     */
    @Override
    public TextStore resolveContext(TextStore context) {
        // Settings are read from the evaluation's text store, not from the passed store itself.
        return context.getEvaluation();
    }

    /**
     * Returns the text settings of this report.
     *
     * @param eval the context
     * @return the text settings
     */
    @Override
    protected Set<Setting2> getCheckedParams(TextStore eval) {
        // A fresh set on each call, so callers can change it without affecting others. It holds
        // the ten text settings and leaves out the nine yes/no, integer, double and color
        // settings, with no fixed order, unlike ALL_SETTINGS.
        Set<Setting2> set = new HashSet<>();
        set.add(HEADER);
        set.add(TITLE);
        set.add(INTRO);
        set.add(LEGEND);
        set.add(GRAPHIC_HEADER);
        set.add(GRAPHIC_TITLE);
        set.add(GRAPHIC_INTRO);
        set.add(TEACHER_COLUMN_TITLE);
        set.add(MEAN_COLUMN_TITLE);
        set.add(COURSE_COLUMN_PREFIX);
        return set;
    }

    /**
     * The report's description; shortTitle reuses it, so both stay identical.
     */
    @Override
    public String getDescription() {
        return "Bereichs-Ranglisten-Längsschnitt";
    }

    @Override
    public String shortTitle() {
        return getDescription();
    }
}
