/*
 * Builds the indicator overview report: for each course set of an evaluation, a table of
 * teacher-course entries against indicator groups, framed by letter, legend, header and title
 * texts filled from placeholders. The class is a singleton whose static fields declare all of its
 * editable settings; the static initializer gathers them into allSettings in display order and
 * only then creates INSTANCE. createReports and createSelectedReport build indicator groups,
 * choose the entries and call buildReport. buildReport reads the settings, fills placeholders,
 * prunes entries, picks a score collector and comparator, assembles the table sections and returns
 * a ResultsPdfExport with fonts set by applyLayout. The remaining getters expose scale, step and
 * calculation settings to evaluation contexts through IndicatorSettingsProvider and
 * EvaluationDataSource.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Hauptklasse für die Auswertung, die das Indikatorprofil erzeugt.
 */
public class IndicatorOverview extends AbstractResultSource implements IndicatorSettingsProvider, EvaluationDataSource
{
    /**
     * Value list handed to referenceValueOption further down. Static fields and static blocks run
     * in textual order, so the block below has already filled this list when that setting is
     * constructed.
     */
    private static final List<ReferenceValueType> evalValues = new ArrayList<>();

    static
    {
        // Evaluated once at class load: outside university mode the list holds VAL_SEL, in
        // university mode it stays empty, and a later mode change does not alter it.
        if (!Initializer.isUniversityMode())
        {
            evalValues.add(ReferenceValueType.VAL_SEL);
        }
    }

    /**
     * Angabe, durch welche Methode der Indikatorwert berechnet wird.
     */
    public static final EnumSetting2<IndicatorCalculation> averageType = new EnumSetting2<>("dkAvgTyp",
            "Allgemein: Art der Indikatorwertberechung", IndicatorCalculation.QUESTION, IndicatorCalculation.class,
            IndicatorCalculation.getHelpText(), null);

    /**
     * Minimum number of submitted forms an entry needs, default 5 with lower bound 1. buildReport
     * uses it for the min placeholder, as minVotesGlobal for the score collector, and in
     * AbstractScoreCollector.matches when collecting courses for result fields.
     */
    private static final IntSetting minVotes = new IntSetting("dkMinVot",
            "Allgemein: Minimalzahl Bögen", 5, 1, null, (HelpTextProvider) (evaluation) -> HtmlUtils.wrapHtml(
            "<h2>Minimalzahl Bögen</h2><p>Nur " + Course.getTermNamePlural(evaluation) +
                    " mit der angegebenen Mindestzahl an Bewertungen werden in die Überblicksauswertung einbezogen.</p>"));

    /**
     * Minimum response rate in percent, default 10 within 0 to 100. It is read together with
     * minVotes wherever entries are tested against vote thresholds, and it replaces the minpercent
     * placeholder in letter and legend.
     */
    private static final IntSetting minVotePercent = new IntSetting("dkMinVotP",
            "Allgemein: Minimale Rücklaufquote in Prozent", 10, 0, 100, (evaluation) -> HtmlUtils.wrapHtml(
            "<h2>Minimale Rücklaufquote in Prozent</h2><p>Nur " + Course.getTermNamePlural(evaluation) +
                    " mit mindestens der angegebenen Rücklaufquote werden in die Überblicksauswertung einbezogen.</p>" +
                    "<p>Dieser Wert wird nur benutzt, wenn die Anzahl der eingetragenen Teilnehmenden größer als 0 " +
                    "und größer oder gleich der Anzahl der abgegebenen Bewertungen ist.</p>"));

    /**
     * Header line text. The help lambda rebuilds its key list on every call. University mode
     * offers group, grouptype, the result keys, evaluation and enddatum; otherwise it offers the
     * report field names and project. Print date keys come last in both cases. buildReport fills
     * exactly these kinds of placeholders in the header.
     */
    private static final FlagSetting2 headerText = new FlagSetting2("dkhead", "Allgemein: Kopfzeile",
            new DekanHeaderDefault(), (HelpTextProvider) evaluation ->
    {
        List<String> items = new ArrayList<>();

        if (Initializer.isUniversityMode())
        {
            items.add("group");
            items.add("grouptype");
            items.addAll(SettingSupport.resultKeys());
            items.add("evaluation");
            items.add("enddatum");
        }
        else
        {
            items.addAll(SettingSupport.reportFieldNames);
            items.add("project");
        }

        items.addAll(SettingSupport.printDateKeys());

        return GuiFactory.buildHelpText("Dieser Text wird als Kopfzeile benutzt.",
                PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(items));
    });
    /**
     * Title text. Its help list matches the header's except that enddatum is missing and, outside
     * university mode, result keys take the place of report field names. buildReport fills it like
     * the header but never calls fillEnddate on it.
     */
    private static final FlagSetting2 titleText = new FlagSetting2("dktit", "Allgemein: Überschrift",
            new DekanTitleDefault(), (HelpTextProvider) (evaluation) ->
    {
        List<String> items = new ArrayList<>();
        if (Initializer.isUniversityMode())
        {
            items.add("group");
            items.add("grouptype");
            items.addAll(SettingSupport.resultKeys());
            items.add("evaluation");
        }
        else
        {
            items.addAll(SettingSupport.resultKeys());
            items.add("project");
        }
        items.addAll(SettingSupport.printDateKeys());
        return GuiFactory.buildHelpText("Dieser Text wird als Überschrift benutzt.",
                PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(items));

    });
    /**
     * Background for indicator cells whose value covers more than one person. The default light
     * grey differs from the white single-person default, so the hgunterschiedlich condition in
     * replaceColorPlaceholders is true until both colors are set equal.
     */
    public static final ColorSetting multiPersonCellColor = new ColorSetting("dkIBGVA",
            "Tabelle: Hintergrundfarbe Zellen für mehrere Personen", new Color(230, 230, 230),
            "Diese Hintergrundfarbe wird für die Zelle mit dem Indikatorwert verwendet, wenn sich der Wert " +
                    "auf mehr als eine Person bezieht.", Initializer.extendedTextProvider);
    /**
     * Background for indicator cells covering exactly one person. Its HTML color replaces
     * hgeinzelpers in letter and legend, and it is passed to every indicator and parallelization
     * renderer.
     */
    public static final ColorSetting singlePersonCellColor = new ColorSetting("dkIBGPerson",
            "Tabelle: Hintergrundfarbe Zellen für einzelne Personen", Color.WHITE,
            "Diese Hintergrundfarbe wird für die Zelle mit dem Indikatorwert verwendet, wenn sich der Wert " +
                    "auf genau eine Person bezieht.", Initializer.extendedTextProvider);
    /**
     * Letter text shown above the table. The help lists every key returned by
     * defaultFooterPlaceholders. buildReport may append integratedDetailsIntro to it before any
     * placeholder replacement, so the appended text takes part in the same replacements.
     */
    public static final ExtendedStringSetting letterText = new ExtendedStringSetting("dkLeg",
            "Allgemein: Anschreiben", new LocalizedDefaultProvider("dekan.de.anschreiben"),
            GuiFactory.buildHelpText("Dieser Text wird oberhalb der Tabelle angezeigt.", PdfDocumentUtils.paragraphAndTextFormatting,
            defaultFooterPlaceholders()), null);

    /**
     * Legend text shown below the table. It offers the same placeholder list as the letter, but
     * buildReport runs fillDates only on the letter, not on the legend.
     */
    public static final ExtendedStringSetting legendText = new ExtendedStringSetting("dkLeg2",
            "Allgemein: Legende", new DekanLegendDefault(),
            GuiFactory.buildHelpText("Dieser Text wird unterhalb der Tabelle angezeigt.", PdfDocumentUtils.paragraphAndTextFormatting,
                    defaultFooterPlaceholders()));
    /**
     * Passed to ResultsPdfExport as the setting object itself rather than its boolean value.
     */
    static final YesNoSetting2 landscapeOnly = new YesNoSetting2("dekanLandsc",
            "Allgemein: Immer im Querformat erzeugen", false,
            "Die Auswertung wird normalerweise bei bis zu elf" +
                    " Indikatoren im Hochformat erzeugt. Wenn Sie die Auswertung immer im Querformat erzeugen " +
                    "wollen, aktivieren Sie diese Option.");
    /**
     * Sort order, default BY_TOTAL_VALUE. createComparator tests only BY_FIRST_INDICATOR and
     * BY_TOTAL_VALUE explicitly; every other value ends in an AnswerComparator. The help text
     * describes the first-indicator fallback that buildReport computes as firstIndicatorDividable.
     */
    private static final EnumSetting2<SortOrder2> sortOrder = new EnumSetting2<>("dekanOrder",
            "Tabelle: Sortierung der Einträge", SortOrder2.BY_TOTAL_VALUE, List.of(SortOrder2.BY_EVAL_DATE_ASC, SortOrder2.BY_EVAL_DATE_DESC), SortOrder2.class,
            "<html><h2>Sortierung der Einträge</h2>Die Einträge können nach den folgenden Kriterien sortiert werden:<dl>" +
                    "<dt>" + SortOrder2.BY_FIRST_INDICATOR + "</dt><dd>Die Einträge werden nach dem Wert des ersten Indikators sortiert, " +
                    "falls dieser für alle Einträge der Auswertung einen Wert besitzt. Ist dies nicht der Fall, werden alle Einträge nach dem " +
                    "Gesamtwert sortiert.</dd>" +
                    "<dt>" + SortOrder2.BY_TOTAL_VALUE + "</dt><dd>Die Einträge werden nach dem Gesamtwert sortiert. Diese Option ist die " +
                    "Standardeinstellung.</dd>" +
                    "<dt>" + SortOrder2.BY_FIRST_COL + "</dt><dd>Die Einträge werden nach dem Text der ersten Spalte sortiert. " +
                    "Falls dieser die Variable " + Messages.getDdValueFormatted("seqnumber", true) + " enthält, wird der Wert für diese Variable " +
                    "bei der Sortierung ignoriert.</dd>" +
                    "</html>");
    private static final FlagSetting2 firstColumnTitle = new FlagSetting2("dkFColT",
            "Tabelle: Überschrift der ersten Spalte", new LocalizedDefaultProvider("dekan.de.title.first.col"));
    /**
     * First column pattern. The default depends on the mode: the course and teacher placeholders
     * on two lines in university mode, otherwise the survey placeholder. The help lists all field
     * keys or the survey keys of the evaluation, matching that choice.
     */
    static final ExtendedStringSetting firstColumnPattern = new ExtendedStringSetting("dkFCol",
            "Tabelle: Muster für die erste Spalte", (evaluation, language) ->
    {
        if (Initializer.isUniversityMode())
        {
            return Messages.getDdValueFormatted("veranstaltung", true) + "\n" + Messages.getDdValueFormatted("lehrende", true);
        }
        else
        {
            return Messages.getDdValueFormatted("survey", true);
        }
    }, (evaluation) ->
    {
        String text;
        if (Initializer.isUniversityMode())
        {
            text = SettingSupport.buildHtml(SettingSupport.allFieldKeys(true), "seqnumber");
        }
        else
        {
            text = SettingSupport.buildHtml(SettingSupport.surveyKeys(evaluation, false), "seqnumber");
        }

        return GuiFactory.buildHelpText("Hier können Sie den Text der ersten Spalte einstellen.",
                PdfDocumentUtils.paragraphAndTextFormatting, text);
    });
    /**
     * Indicator column heading. The default is localized text that embeds the indicatorname and
     * referencevalue placeholders, and the help adds a condition item on top of the usual
     * formatting help.
     */
    private static final ExtendedStringSetting indicatorColumnTitle = new ExtendedStringSetting("dkIColT",
            "Tabelle: Überschrift der Indikatorspalten",
            new LocalizedDefaultProvider("dekan.de.title.indi.col",
                    Messages.getDdValueFormatted("indicatorname", true), Messages.getDdValueFormatted("referencevalue", true)),
            GuiFactory.buildHelpText("Hier können Sie die Überschrift der Indikatorspalten einstellen.",
                    PdfDocumentUtils.paragraphAndTextFormatting + "<li>" + Messages.getString("pdfformatting.he.conditions.true.false") + "<ul>" +
                            Messages.getString("dekan.he.condition.hasreferencevalue", "ref") + "</ul></li>",
                    SettingSupport.buildKeysHtml(new String[]{"indicatorname", "referencevalue"})));
    /**
     * Heading of the summary column, which buildReport adds only when computeOverallRating is on.
     */
    private static final FlagSetting2 summaryColumnTitle = new FlagSetting2("dkSColT",
            "Tabelle: " + Messages.getString("dekan.title.mw.per.va"), new LocalizedDefaultProvider("dekan.de.title.summary.col"), PdfDocumentUtils.textFormattingHelp);

    private static final FlagSetting2 lastColumnTitle = new FlagSetting2("dkLColT",
            "Tabelle: Überschrift der letzten Spalte", new LocalizedDefaultProvider("dekan.de.title.last.col"), PdfDocumentUtils.textFormattingHelp);
    /**
     * Last column pattern. In university mode the default is the votes placeholder followed by a
     * three-part conditional block that holds the response-rate placeholder; otherwise it is the
     * total votes placeholder alone. The help text mirrors the same split.
     */
    private static final ExtendedStringSetting lastColumnPattern = new ExtendedStringSetting("dkLCol",
            "Tabelle: Muster für die letzte Spalte", (evaluation, language) ->
    {
        if (Initializer.isUniversityMode())
        {
            return Messages.getDdValueFormatted("votes", true) + "{tns}{ (" +
                    Messages.getDdValueFormatted("votespercentva", true) + "%)}{}";
        }
        else
        {
            return Messages.getDdValueFormatted("totalvotes", true);
        }
    }, (evaluation) ->
    {
        String text;
        if (Initializer.isUniversityMode())
        {
            text = "<li>" + Messages.getDdValueFormatted("votes", true) + " wird durch die Anzahl der abgegebenen Bögen für diese " +
                    "Veranstaltung (und ggf. dieser Person) ersetzt.</li>" +
                    "<li>" + Messages.getDdValueFormatted("votesva", true) + " wird durch die Anzahl der abgegebenen Bögen für diese " +
                    "Veranstaltung (für alle Personen) ersetzt.</li>" +
                    "<li>" + Messages.getDdValueFormatted("tn", true) + " wird durch die Anzahl der für diese Veranstaltung eingetragenen " +
                    "Teilnehmenden ersetzt.</li>" +
                    "<li>" + Messages.getDdValueFormatted("votespercentva", true) + " wird durch die Rücklaufquote für diese " +
                    "Veranstaltung ersetzt. Allerdings nur dann, wenn diese sinnvoll berechnet werden kann." +
                    "     Dies sollte durch die Bedingung <code>{tns}{Text wenn sinnvoll}{sonst}</code> " +
                    "also z.B. <code>{tns}{(" + Messages.getDdValueFormatted("votespercentva", true) + "%)}{}</code> " +
                    "sichergestellt werden.</li>" +
                    "<li>" + Messages.getDdValueFormatted("seqnumber", true) + " - laufende Zeilennummer</li>";
        }
        else
        {
            text = SettingSupport.buildHtml(SettingSupport.resultKeys());
        }

        return GuiFactory.buildHelpText("Hier können Sie den Text der letzten Spalte einstellen.",
                PdfDocumentUtils.paragraphAndTextFormatting, text);
    });
    /**
     * Read twice in buildReport: once for TextCellStrategy, which renders the footer row, and once
     * for ResultsPdfExport.
     */
    private static final YesNoSetting2 showMeanValue = new YesNoSetting2("dkSMV",
            "Tabelle: Indikatormittelwert in Tabellenfußzeile anzeigen", true, (HelpTextProvider) evaluation -> HtmlUtils.wrapHtml(
            "<h2>Mittelwert anzeigen</h2>" +
                    "Wenn diese Option aktiviert ist, erhalten Sie in der Fußzeile der Tabelle einen berechneten " +
                    "Mittelwert des Indikators über alle " + Course.getTermNamePlural(evaluation) + "."));

    /**
     * Footer label. buildReport reads it separately for TextCellStrategy and for NumberColumn.
     */
    private static final FlagSetting2 footerTitle = new FlagSetting2("dkFColFoot",
            "Tabelle: Bezeichnung der Tabellenfußzeile", new LocalizedDefaultProvider("dekan.de.title.footer.title"),
            "Dieser Wert wird in der ersten Spalte der Tabellenfußzeile eingeblendet.");
    /**
     * Deviation style, default COLORAREA_ARROW. buildReport turns it into the arrow, color area
     * and traffic light flags of the renderer context and also passes the setting object on to
     * ResultsPdfExport.
     */
    static final EnumSetting2<IndicatorStyle> deviationVisualization = new EnumSetting2<>("dkIndiVis",
            "Tabelle: Darstellung der Abweichung", IndicatorStyle.COLORAREA_ARROW, IndicatorStyle.defaultValues(),
            IndicatorStyle.class, evaluation -> "<html><h2>Darstellung der Abweichung</h2><p>Wählen Sie, wie " +
            "Abweichungen der Indikatoren dargestellt werden:<ul><li>Nur Pfeil: ein Pfeil stellt die Abweichung dar; " +
            "zeigt er nach oben, ist die Abweichung positiv, sonst negativ.</li><li>Nur Farbfeld: ein Farbfeld stellt " +
            "die Abweichung dar; grün bedeutet positive Abweichung, rot negative.</li><li>Pfeil und Farbfeld: beide " +
            "Grafiken erscheinen auf dem Dokument</li><li>Ampel: eine Ampel stellt die Abweichung mit den Farben Rot, " +
            "Grün und Gelb dar.</li></ul> </html>");
    /**
     * Arrow positions between best and worst value, default 9 with bounds 3 and 255. It is exposed
     * through getArrowSteps and getMissingCount and replaces arrowposcount in letter and legend.
     */
    final static IntSetting arrowSteps = new IntSetting("dkArrSteps", "Pfeil: Anzahl Positionen", 9, 3, 255,
            "Hier stellen Sie die Anzahl der Positionen des Pfeils zwischen bestem und schlechtestem (jeweils " +
            "inklusive) Wert ein.", null);
    /**
     * Maximum arrow deflection, default DEGREE_90. Its degrees go into the renderer context, and
     * the enum value itself goes to ResultsPdfExport.
     */
    public static final EnumSetting2<AngleTolerance> maxArrowAngle = new EnumSetting2<>("dkMaxArrAng",
            "Pfeil: Maximalausschlag", AngleTolerance.DEGREE_90, AngleTolerance.class,
            "Wählen Sie hier, wie hoch der Maximalausschlag des Pfeils nach oben und unten sein darf.", null);
    /**
     * Color gradations, default 256 with bounds 3 and 512. It is exposed through getColorSteps and
     * getTotalCount and replaces colorcount in letter and legend.
     */
    public static final IntSetting colorSteps = new IntSetting("dkColSteps", "Farbfeld: Anzahl Farbabstufungen",
            256, 3, 512,
            "Hier stellen Sie die Anzahl der Farbabstufungen zwischen bestem und schlechtestem Wert ein.", null);
    /**
     * The defaults of these three colors come from the matching ColorKey defaults, so an untouched
     * setting gives the renderer the same colors as its own defaults; buildReport copies the
     * chosen values into the renderer context.
     */
    public static final ColorSetting bestValueColor = new ColorSetting("dkBVCol",
            "Farbfeld: Farbe bester Wert", (Color) ColorKey.INDI_ARROW_BEST_VAL_COLOR.getDefaultValue());
    public static final ColorSetting middleValueColor = new ColorSetting("dkMVCol",
            "Farbfeld: Farbe mittlerer Wert", (Color) ColorKey.INDI_ARROW_MIDDLE_VAL_COLOR.getDefaultValue());
    public static final ColorSetting worstValueColor = new ColorSetting("dkWVCol",
            "Farbfeld: Farbe schlechtester Wert", (Color) ColorKey.INDI_ARROW_WORST_VAL_COLOR.getDefaultValue());
    /**
     * Calculation version for color area and arrow. The default converts the database id stored as
     * the INDI_VIZ_VERSION default back to an enum, and buildReport writes getDbId() into the
     * renderer context, so the value makes a round trip between id and enum.
     */
    public static final EnumSetting2<CensusVersion> vizVersion = new EnumSetting2<>("dkIndiVizVersion",
            "Allgemein: Berechnungsverfahren für Farbfeld und Pfeilposition",
            CensusVersion.fromDbId((String) ColorKey.INDI_VIZ_VERSION.getDefaultValue()),
            CensusVersion.class, "Wenn Sie die aktuelle Version verwenden, ergeben sich folgende Änderungen " +
            "bei der Berechnung von Farbfeld und Pfeilposition:\n" +
            "1. Die Farbe für den besten und schlechtesten Wert wird erst ab dem Erreichen der Maximalabweichung " +
            "vom Referenzwert verwendet.\n" +
            "2. Für den Maximalausschlag des Pfeils und die rote und grüne Ampel gilt das analog.\n" +
            "3. Wenn die Anzahl der möglichen Farben und die der Pfeilpositionen identisch ist, haben " +
            "identische Pfeilpositionen immer die identische Farbe und umgekehrt.", Initializer.extendedTextProvider);

    /**
     * Passed as a flag to ResultsPdfExport for listing entries that fall below the vote
     * thresholds.
     */
    private static final YesNoSetting2 showUndervoted = new YesNoSetting2("dkListLw",
            "Allgemein: " + Messages.getString("dekan.show.undervoted"), false, (HelpTextProvider) evaluation -> HtmlUtils.wrapHtml(
            "<h2>" + Course.getTermNamePlural(evaluation) + " mit zu wenigen Bewertungen</h2>" +
                    "Wenn diese Option aktiviert ist, so werden die " + Course.getTermNamePlural(evaluation) +
                    " mit zu wenigen Bewertungen für eine tiefergehende Auswertung am Ende des " +
                    "Dokuments aufgeführt."));

    /**
     * Read in buildReport as overallRatingAvailable. It decides whether the summary column is
     * added and, as the everybody argument of createComparator, whether a null comparator may be
     * chosen.
     */
    private static final YesNoSetting2 computeOverallRating = new YesNoSetting2("dkGesBew", "Tabelle: Gesamt-Bewertung berechnen", true, (HelpTextProvider) evaluation -> HtmlUtils.wrapHtml(
            "<h2>Gesamt-Bewertung</h2>" +
                    "Wenn diese Option aktiviert ist, so wird eine Gesamt-Bewertung für jede " + Course.getTermName(evaluation) +
                    "berechnet. Dafür werden die Indikatoren, die bei einer " + Course.getTermName(evaluation) + "vorkommen, gemittelt. Jeder Indikator zählt gleich viel."
    ));

    /**
     * Angabe, mit welchem Referenzwert Mittelwerte verglichen werden sollen.
     */
    public static final EnumSetting2<ReferenceValueType> referenceValueOption = new EnumSetting2<>("dkCompSc",
            "Allgemein: Referenzwert", ReferenceValueType.VAL_REF_VALUE, evalValues, ReferenceValueType.class,
            evaluation -> HtmlUtils.wrapHtml("<h2>Referenzwert</h2>Wählen Sie hier, welcher Wert " +
                    "als Referenzwert verwendet werden soll. " +
                    "Wenn Sie \"" + ReferenceValueType.VAL_REF_VALUE.getDisplayName() + "\" wählen, werden Indikatoren, " +
                    "bei denen kein Referenzwert definiert ist, aus der Auswertung ausgeschlossen."));

    /**
     * Passed as excludeSelf to whichever score collector buildReport creates.
     */
    private static final YesNoSetting2 excludeSelfFromMean = new YesNoSetting2("dkExlVa",
            "Allgemein: Vergleichsmittelwert schließt die " + Course.getNameFormatterKey() + " selbst aus" , false);

    /**
     * When on, buildReport drops every entry whose course result is not public, and throws
     * LimitReachedException if none remain.
     */
    private static final YesNoSetting2 onlyPublicResults = new YesNoSetting2("dkOnlyPub",
            "Allgemein: Nur Veranstaltungen mit öffentlichem Ergebnis einbeziehen", false,
            "<html><h2>Nur Veranstaltungen mit öffentlichem Ergebnis einbeziehen</h2>Wählen Sie hier, ob in der " +
                    "Auswertung nur Veranstaltungen enthalten sein sollen, deren Ergebnis als öffentlich markiert sind.</html>",
                    Initializer.extendedTextProvider);

    /**
     * Worst end of the rating scale, default 1. It is also returned by getValidCount.
     */
    public static final IntSetting worstScale = new IntSetting("indiWorst",
            "Allgemein: Skalierung: Schlechtester Wert", 1, "Bitte stellen Sie hier die Zahl ein, " +
            "die bei Ihnen die schlechteste Bewertung repräsentiert.");
    /**
     * Best end of the rating scale, default 10. With the defaults, best 10 is greater than worst
     * 1, so lowerIsBetter is false; settings of best 1 and worst 6 would make it true.
     */
    public static final IntSetting bestScale = new IntSetting("indiBest",
            "Allgemein: Skalierung: Bester Wert", 10, "Bitte stellen Sie hier die Zahl ein, die " +
            "bei Ihnen die beste Bewertung repräsentiert.");
    /**
     * Number of fraction digits, default 1 within 0 to 4, turned into a pattern by
     * createDecimalFormat.
     */
    public static final IntSetting decimalPlaces = new IntSetting("indiDecC",
            "Allgemein: Anzahl der angezeigten Nachkommastellen", 1, 0, 4,
            "Hier können Sie einstellen, wieviele Nachkommastellen bei Indikatorwerten in Auswertungen angezeigt werden.",
            null);
    /**
     * Default true; read through isGroupingEnabled and passed to IndicatorGroup.buildGroups.
     */
    public static final YesNoSetting2 groupByKey = new YesNoSetting2("indiGroup",
            "Allgemein: Nach Gruppierungsschlüssel zusammenfassen", true,
            "Wenn diese Option gewählt ist, werden Indikatoren mit dem identischen Gruppierungsschlüssel in " +
                    "einer Spalte der Auswertung zusammengefasst.");

    /**
     * Basisschriftgröße in pt.
     */
    protected static final IntSetting baseFontSize = new IntSetting("dkBaseFS",
            "Layout: Schriftgröße Text", Math.round(7f), 1, "Hier können Sie die Basisschriftgröße einstellen.");
    /**
     * Schriftgröße des Titels des Berichts.
     */
    protected static final IntSetting titleFontSize = new IntSetting("dkDHingFS",
            "Layout: Schriftgröße Dokumententitel", Math.round(14f), 1, "Hier können Sie die Schriftgröße des Dokumententitels einstellen.");
    /**
     * Schriftgröße der Kopf- und Fußzeile.
     */
    protected static final IntSetting headerFontSize = new IntSetting("dkHeadFS",
            "Layout: Schriftgröße Kopf- und Fußzeile", Math.round(7f), 1, "Hier können Sie die Schriftgröße der Kopf- und Fußzeile einstellen.");
    /**
     * Schriftgröße der Überschriften.
     */
    protected static final IntSetting headingFontSize = new IntSetting("dkHeingFS",
            "Layout: Schriftgröße Überschriften", Math.round(7 * 1.7f), 1, "Hier können Sie die Schriftgröße der Überschriften einstellen.");
    /**
     * Schriftgröße der Unterüberschriften.
     */
    protected static final IntSetting subheadingFontSize = new IntSetting("dkSHingFS",
            "Layout: Schriftgröße Unterüberschriften", Math.round(7 * 1.43f), 1,
            "Hier können Sie die Schriftgröße der Unterüberschriften für PDF-Auswertungen einstellen.");
    /**
     * Line spacing in percent of the font size, with its default taken from
     * UnitConverter.defaultLayout; applyLayout wraps it in LayoutSettings2.
     */
    protected static final IntSetting lineSpacing = new IntSetting("dkLSpace",
            "Layout: Zeilenabstand", UnitConverter.defaultLayout.getLineSpacing(), 1, "Hier können Sie den Zeilenabstand in Prozent der Schriftgröße einstellen.");

    /**
     * Its getValue() result, not the enum, is passed to ResultsPdfExport.
     */
    static final EnumSetting2<Alignment> legendPosition = new EnumSetting2<>("indiGLPos",
            "Grafiklegende: Position", Alignment.LEFT, Alignment.class);
    /**
     * This and the next three legend labels are handed to ResultsPdfExport as setting objects and
     * are also part of getCheckedParams.
     */
    static final FlagSetting2 legendBetterLabel = new FlagSetting2("indiGLBet",
            "Grafiklegende: Beschriftung \"Besser\"", new LocalizedDefaultProvider("dekan.graphical.legend.better"),
            GuiFactory.buildHelpText((String) null, PdfDocumentUtils.textFormattingHelp, (String) null), null);
    static final FlagSetting2 legendWorseLabel = new FlagSetting2("indiGLWo",
            "Grafiklegende: Beschriftung \"Schlechter\"", new LocalizedDefaultProvider("dekan.graphical.legend.worse"),
            GuiFactory.buildHelpText((String) null, PdfDocumentUtils.textFormattingHelp, (String) null), null);
    static final FlagSetting2 legendNotCalculableLabel = new FlagSetting2("indiGLNC",
            "Grafiklegende: Beschriftung \"Nicht berechenbar\"", new LocalizedDefaultProvider("dekan.graphical.legend.not.calculatable"),
            GuiFactory.buildHelpText((String) null, PdfDocumentUtils.textFormattingHelp, (String) null), null);
    static final FlagSetting2 legendBelowLabel = new FlagSetting2("indiGLBelo",
            "Grafiklegende: Beschriftung unter der Legende", new LocalizedDefaultProvider("dekan.graphical.legend.below"),
            GuiFactory.buildHelpText((String) null, PdfDocumentUtils.textFormattingHelp, (String) null), null);
    /**
     * When on, buildReport appends integratedDetailsIntro to the letter and passes the flag to
     * ResultsPdfExport as detailedResultsPerTeacher.
     */
    public static final YesNoSetting2 integratedDetailsEnabled = new YesNoSetting2("dkIDetAct",
            "Integrierte Lehrendendetails: aktiviert", false,
            "Wenn diese Option aktiv ist, werden die Detailauswertungen aller aufgeführten Veranstaltungen in den Indikatorüberblick " +
            "integriert und sind über einen Klick auf den Text in der ersten Spalte der Tabelle erreichbar.", Initializer.extendedTextProvider);
    /**
     * Only appended to the letter while integratedDetailsEnabled is on; see the spacing rule in
     * buildReport.
     */
    private static final ExtendedStringSetting integratedDetailsIntro = new ExtendedStringSetting("dkIDetAInt",
            "Integrierte Lehrendendetails: Anschreibenergänzung",
            new LocalizedDefaultProvider("dekan.integrated.detail.de.additional.intro"),
            "Das Anschreiben des Indikatorüberblicks wird durch diesen Text ergänzt, wenn die integrierten Lehrendendetails aktiv sind.",
            Initializer.extendedTextProvider);
    /**
     * Only its resolved text reaches ResultsPdfExport; the heading, letter, footer and link
     * settings below are used outside this class or through the setting objects.
     */
    private static final FlagSetting2 integratedDetailsHeader = new FlagSetting2("dkIDetHdr",
            "Integrierte Lehrendendetails: Kopfzeile", new LocalizedDefaultProvider("dekan.integrated.detail.de.header",
                Messages.getDdValueFormatted("evaluation", true), Messages.getDdValueFormatted("veranstaltung", true),
                Messages.getDdValueFormatted("lehrende", true)),
            GuiFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp, ReportBuilder.headerPlaceholderHelp),
            Initializer.extendedTextProvider);
    static final FlagSetting2 integratedDetailsHeading = new FlagSetting2("dkIDetHdng",
            "Integrierte Lehrendendetails: Überschrift", new LocalizedDefaultProvider("dekan.integrated.detail.de.heading",
            Messages.getDdValueFormatted("veranstaltung", true), Messages.getDdValueFormatted("lehrende", true)),
            GuiFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp, ReportBuilder.headerPlaceholderHelp),
            Initializer.extendedTextProvider);

    /**
     * Its help adds the area and ranking placeholders, plus Stuff.rankingHelpText(), only when the
     * RANKING_MULTI_EVAL_PROFILE feature is allowed.
     */
    static final ExtendedStringSetting integratedDetailsLetter = new ExtendedStringSetting("dkIDetInt",
            "Integrierte Lehrendendetails: Anschreiben",
            new LocalizedDefaultProvider("dekan.integrated.detail.de.intro"), Initializer.extendedTextProvider, (evaluation) -> {
        String text = ReportBuilder.letterPlaceholderHelp;
        if (Initializer.isFeatureAllowed(Feature.RANKING_MULTI_EVAL_PROFILE))
        {
            text += "<li>$$bereich$$ wird durch den Namen des Bereichs der Evaluation ersetzt.</li>" +
                    "<li>$$dozBereichsMittelwert$$ wird durch den zeitlichen Mittelwert des Ranglistenwertes " +
                    "über alle Veranstaltungen der Lehrperson im Bereich der aktuellen Evaluation ersetzt.</li>";
            text += Stuff.rankingHelpText();
        }
        return GuiFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphFormattingWithBreak, text);
    });
    /**
     * Empty by default, so no text is added after a detail report unless one is entered.
     */
    static final ExtendedStringSetting detailsFooterText = new ExtendedStringSetting("dkIDetCom",
            "Integrierte Lehrendendetails: Text am Ende jeder Auswertung", "",
            GuiFactory.buildHelpText("Dieser Text wird am Ende jeder Detailauswertung eingefügt", PdfDocumentUtils.paragraphFormattingWithBreak, ReportBuilder.letterPlaceholderHelp),
            Initializer.extendedTextProvider);
    static final FlagSetting2 detailsLinkText = new FlagSetting2("dkIDetLnkT",
            "Integrierte Lehrendendetails: Text der Verknüpfung zur Indikatorentabelle",
            new LocalizedDefaultProvider("dekan.integrated.detail.de.linktext"),
            "Die Lehrendendetails enthalten auf der ersten Seite eine Verknüpfung, um in die Indikatorentabelle zurück zu " +
            "gelangen. Hier können Sie einstellen, welcher Text dort angezeigt wird.", Initializer.extendedTextProvider);
    /**
     * Default link color is RGB 209, 209, 0.
     */
    static final ColorSetting detailsLinkColor = new ColorSetting("dkIDetLnkC",
            "Integrierte Lehrendendetails: Farbe der Verknüpfung zur Indikatorentabelle", new Color(209, 209, 0),
            "Die Lehrendendetails enthalten auf der ersten Seite eine Verknüpfung, um in die Indikatorentabelle zurück zu " +
            "gelangen. Hier können Sie einstellen, mit welcher Farbe diese Verknüpfung hinterlegt ist.", Initializer.extendedTextProvider);
    static final EnumSetting2<SummaryPosition> freeTextAnswers = new EnumSetting2<>("dkIDetIFT",
            "Integrierte Lehrendendetails: Antworten auf Freitextfragen einfügen", SummaryPosition.NONE, SummaryPosition.class,
            "Wählen Sie hier, ob und wenn ja wo Antworten auf Freitextfragen in den integrierten Lehrendendetails angezeigt werden.",
            Initializer.extendedTextProvider);
    /**
     * Default NONE; the list containing BEFORE is passed to EnumSetting2 as a separate argument
     * from the default value.
     */
    static final EnumSetting2<SummaryPosition> otherAnswers = new EnumSetting2<>("dkIDetOth",
            "Integrierte Lehrendendetails: Sonstiges-Antworten aufzählen", SummaryPosition.NONE,
            List.of(SummaryPosition.BEFORE), SummaryPosition.class,
            "Wählen Sie hier, wie Sonstiges-Antworten in der Auswertung angezeigt werden.",
            Initializer.extendedTextProvider);

    /**
     * Every setting of this report in display order; getParams returns this same array on every
     * call.
     */
    private static final Setting2[] allSettings;
    /**
     * Created at the end of the static block below, after every setting it may read exists.
     */
    private static final IndicatorOverview INSTANCE;

    /**
     * The three arrays fix the order of the settings: calculation settings first, then texts and
     * table options, then the stack diagram items from StackDiagramSettings, then layout and
     * legend settings. Moving INSTANCE above this block would create the instance before
     * allSettings is assigned.
     */
    static
    {
        Setting2[] settingsFirst = new Setting2[]
        {
                averageType, referenceValueOption, excludeSelfFromMean, bestScale, worstScale, decimalPlaces,
                groupByKey, vizVersion
        };
        Setting2[] settingsSecond = new Setting2[]
        {
                headerText, titleText, letterText, legendText, minVotes, minVotePercent, landscapeOnly,
                showUndervoted, onlyPublicResults, firstColumnTitle, firstColumnPattern, indicatorColumnTitle,
                summaryColumnTitle, lastColumnTitle, lastColumnPattern, sortOrder, showMeanValue, footerTitle,
                deviationVisualization, computeOverallRating, multiPersonCellColor, singlePersonCellColor, bestValueColor,
                middleValueColor, worstValueColor, colorSteps, arrowSteps, maxArrowAngle, integratedDetailsEnabled,
                integratedDetailsIntro, integratedDetailsHeader, integratedDetailsHeading, integratedDetailsLetter,
                detailsFooterText, detailsLinkText, detailsLinkColor, freeTextAnswers, otherAnswers
        };
        Setting2[] settingsThird = new Setting2[]
        {
                baseFontSize, titleFontSize, headerFontSize, headingFontSize, subheadingFontSize,
                lineSpacing, legendPosition, legendBetterLabel, legendWorseLabel, legendNotCalculableLabel,
                legendBelowLabel
        };
        List<Setting2> all = new ArrayList<>();
        Collections.addAll(all, settingsFirst);
        Collections.addAll(all, settingsSecond);
        Collections.addAll(all, StackDiagramSettings.getInstance().getItems());
        Collections.addAll(all, settingsThird);
        allSettings = all.toArray(new Setting2[0]);
        INSTANCE = new IndicatorOverview();
    }

    /**
     * Builds the placeholder help shared by letter and legend. Each key is listed through
     * buildHtml, while hgunterschiedlich is appended through buildListHtml, since
     * replaceColorPlaceholders resolves it as a condition and not as a plain value.
     */
    private static String defaultFooterPlaceholders()
    {
        List<String> list = new ArrayList<>();
        list.add("min");
        list.add("minpercent");
        list.addAll(SettingSupport.resultKeys());
        list.add("bestval");
        list.add("worstval");
        list.add("colorcount");
        list.add("arrowposcount");
        list.add("graphicallegend");
        list.add("indicatorlegend");
        list.add("hgeinzelpers");
        list.add("hgmehrerepers");
        return SettingSupport.buildHtml(list) + SettingSupport.buildListHtml(List.of("hgunterschiedlich"));

    }

    /**
     * Nur über getInstance() möglich.
     */
    private IndicatorOverview()
    {
    }

    /**
     * Gibt das einzige Exemplar dieser Klasse zurück.
     *
     * @return Indikatorprofil
     */
    public static IndicatorOverview getInstance()
    {
        return INSTANCE;
    }

    /**
     * Collects the text-bearing settings of this report: titles, column patterns, letter and
     * legend, the integrated-detail texts and the legend labels. In university mode it adds the
     * stack diagram items that StackDiagramSettings returns for the given textStore. The HashSet
     * drops duplicates and keeps no order.
     */
    @Override
    protected Set<Setting2> getCheckedParams(TextStore textStore)
    {
        Set<Setting2> set = new HashSet<>();
        set.add(headerText);
        set.add(titleText);
        set.add(letterText);
        set.add(legendText);
        set.add(firstColumnTitle);
        set.add(firstColumnPattern);
        set.add(indicatorColumnTitle);
        set.add(summaryColumnTitle);
        set.add(lastColumnTitle);
        set.add(lastColumnPattern);
        set.add(integratedDetailsIntro);
        set.add(integratedDetailsHeader);
        set.add(integratedDetailsHeading);
        set.add(integratedDetailsLetter);
        set.add(detailsFooterText);
        set.add(legendBetterLabel);
        set.add(legendWorseLabel);
        set.add(legendNotCalculableLabel);
        set.add(legendBelowLabel);

        if (Initializer.isUniversityMode())
        {
            set.addAll(StackDiagramSettings.getInstance().getItemsFor(textStore));
        }

        return set;
    }

    @Override
    public String listTitle()
    {
        return "Indikatoren";
    }

    /**
     * Builds one report per course set of the evaluation that yields at least one indicator group.
     * It can add a merged stack diagram report at the end, and it throws when nothing was produced
     * in reference value mode. A LimitReachedException thrown by buildReport for any single set
     * ends the whole call.
     */
    public Vector<EvaluationSet> createReports(Evaluation evaluation, List<Indicator> indicators,
                                                      EventScope indicatorConstants, Language language, @NotNull BaseEvalData voteCounts,
                                                      List<ResultFilter> appliedFilters) throws LimitReachedException
    {
        Vector<EvaluationSet> result = new Vector<>();
        List<CourseSet> groups = CourseSet.forEvaluation(evaluation, indicatorConstants);
        // Decided once for all course sets and passed to IndicatorGroup.buildGroups; it also
        // selects the error case at the end.
        boolean isRefValue = referenceValueOption.getEnum(evaluation) == ReferenceValueType.VAL_REF_VALUE;
        for (CourseSet group : groups)
        {
            List<Course> courses = group.getCourses();
            List<TeacherCourseKey> entries;
            // The groups depend on the courses of this set, so a set whose courses carry none of
            // the indicators yields an empty list and is skipped.
            List<IndicatorGroup> indicatorGroups = IndicatorGroup.buildGroups(isGroupingEnabled(evaluation), isRefValue, true, indicators, courses, new DefaultEvaluationContext(this, evaluation, voteCounts));
            if (!indicatorGroups.isEmpty())
            {
                // Entries include surveys when any group reports a matching indicator; see
                // selectEntries.
                entries = selectEntries(courses, indicatorGroups, IndicatorGroup::anyIndicatorMatches);

                EvaluationSet doc = buildReport(evaluation, indicatorGroups, entries, group.getDescription(), group.getName(),
                        language, voteCounts, appliedFilters);
                result.add(doc);
            }
        }
        // The merged stack report needs at least two single reports. Since result is only
        // non-empty when groups is non-empty, groups.get(0) always exists here, and the first
        // set's name labels the merged report.
        if (result.size() > 1 && StackDiagramSettings.stackDiaOption.getBoolean(evaluation))
        {
            StackDistributionWriter mergedReport = new StackDistributionWriter(evaluation, new ArrayList<>(result), shortTitle(),
                    groups.get(0).getName());
            applyLayout(mergedReport, evaluation);
            result.add(mergedReport);
        }
        // In reference value mode an empty result is reported as an error instead of an empty
        // vector; in the other modes the caller receives the empty vector.
        if (result.isEmpty() && isRefValue)
        {
            throw new LimitReachedException(Messages.getString("dekan.er.useref.maybenoref"));
        }
        return result;
    }

    /**
     * Chooses how entries are built for the given courses: if the filter accepts any element of
     * groups1, they come from Course.createEntriesWithSurvey, otherwise from
     * Course.createEntriesPlain. An empty groups1 makes anyMatch false, so the plain variant is
     * used.
     */
    public static <E> List<TeacherCourseKey> selectEntries(List<Course> courses, List<E> groups1, Predicate<E> filter)
    {
        List<TeacherCourseKey> entries;
        boolean anyHasSurveys = groups1.stream().anyMatch(filter);
        if (anyHasSurveys)
        {
            entries = Course.createEntriesWithSurvey(courses);
        }
        else
        {
            entries = Course.createEntriesPlain(courses);
        }
        return entries;
    }

    /**
     * Builds a single report from entries the caller picked by hand, instead of from course sets.
     * The groups are built from TeacherCourseKey.teachersOf(teacherCourses). The passed list is
     * handed to buildReport, which may remove entries from it in place, so it must be modifiable.
     */
    public Vector<EvaluationSet> createSelectedReport(Evaluation evaluation, List<Indicator> indicators,
    List<TeacherCourseKey> teacherCourses, Language language, @NotNull BaseEvalData voteCounts,
    List<ResultFilter> appliedFilters) throws LimitReachedException
    {
        Vector<EvaluationSet> result = new Vector<>(1);
        boolean isRefValue = referenceValueOption.getEnum(evaluation) == ReferenceValueType.VAL_REF_VALUE;
        List<IndicatorGroup> indicatorGroups = IndicatorGroup.buildGroups(isGroupingEnabled(evaluation), isRefValue, true,
                indicators, TeacherCourseKey.teachersOf(teacherCourses), new DefaultEvaluationContext(this, evaluation, voteCounts));
        if (!indicatorGroups.isEmpty())
        {
            // There is no course set here, so the group description is empty and a fixed label
            // takes the place of the group name.
            EvaluationSet doc = buildReport(evaluation, indicatorGroups, teacherCourses, "",
                    "selbstgewählte Veranstaltungen", language, voteCounts, appliedFilters);
            result.add(doc);
        }
        else if (isRefValue)
        {
            // Without indicator groups this throws in reference value mode; otherwise the method
            // returns an empty vector.
            throw new LimitReachedException(Messages.getString("dekan.er.useref.maybenoref"));
        }
        return result;
    }

    /**
     * Produces one report. It resolves the texts, removes entries that cannot be shown, computes
     * sort and summary data, and lists the table sections. teacherCourses is changed in place by
     * removeIf, iterator removal and row filtering. Each of these three steps throws
     * LimitReachedException if it leaves the list empty. indicatorGroups must not be empty,
     * because its first element is read unconditionally.
     */
    private ResultsPdfExport buildReport(Evaluation evaluation, List<IndicatorGroup> indicatorGroups,
    List<TeacherCourseKey> teacherCourses, String groupDescription, String groupName, @NotNull Language language,
            @NotNull BaseEvalData voteCounts, List<ResultFilter> appliedFilters) throws LimitReachedException
    {

        // Renderer settings are copied into a SettingsMap so that the ArrowRenderer built by the
        // extensions sees this evaluation's colors, version, style flags and angle; the same
        // painter is shared by every parallelization column and by the export.
        SettingsMap context = new SettingsMap();
        context.setValue(ColorKey.INDI_ARROW_BEST_VAL_COLOR, bestValueColor.getColor(evaluation));
        context.setValue(ColorKey.INDI_ARROW_MIDDLE_VAL_COLOR, middleValueColor.getColor(evaluation));
        context.setValue(ColorKey.INDI_ARROW_WORST_VAL_COLOR, worstValueColor.getColor(evaluation));
        context.setValue(ColorKey.INDI_VIZ_VERSION, vizVersion.getEnum(evaluation).getDbId());
        IndicatorStyle visualization = deviationVisualization.getEnum(evaluation);
        context.setValue(ColorKey.INDI_DRAW_ARROW, visualization.hasArrow());
        context.setValue(ColorKey.INDI_DRAW_COLOR, visualization.hasColorArea());
        context.setValue(ColorKey.INDI_DRAW_TRAFFIC_LIGHT, visualization.isTrafficLight());
        context.setValue(ColorKey.INDI_ARROW_MAX_ANGLE, maxArrowAngle.getEnum(evaluation).getDegrees());
        ArrowRenderer painter = Initializer.getExtensions().createArrowRenderer(context);

        // Placeholders are filled in this order: project, evaluation, group, grouptype, then
        // dates. Result fields in the title are filled later, and only if any text uses them.
        String title = SettingSupport.fillProject(titleText.getText(evaluation, language), evaluation);
        title = Stuff.replacePlaceholder(title, "evaluation", EvalMode.EVAL_SHORT.resolve(evaluation));
        title = Stuff.replacePlaceholder(title, "group", groupDescription);
        title = Stuff.replacePlaceholder(title, "grouptype", groupName);

        title = SettingSupport.fillDates(title, new Date());

        boolean detailedResultsPerTeacher = integratedDetailsEnabled.getBoolean(evaluation);
        String letter = letterText.getText(evaluation, language);
        if (detailedResultsPerTeacher)
        {
            String additionalText = integratedDetailsIntro.getText(evaluation, language);
            // Separates letter and intro with one space unless the intro starts with a line break.
            // For example, "Hello" plus "More" gives "Hello More", while "Hello" plus "\nMore"
            // gives "Hello\nMore".
            if (!additionalText.startsWith("\n"))
            {
                additionalText = " " + additionalText;
            }
            letter = letter + additionalText;
        }

        String legend = legendText.getText(evaluation, language);
        Color multiTeachersCellColor = multiPersonCellColor.getColor(evaluation);
        Color singleTeacherCellColor = singlePersonCellColor.getColor(evaluation);
        // The color placeholders are replaced before the numeric ones, in both legend and letter.
        legend = replaceColorPlaceholders(legend, singleTeacherCellColor, multiTeachersCellColor);

        letter = replaceColorPlaceholders(letter, singleTeacherCellColor, multiTeachersCellColor);
        int minVotesValue = minVotes.getInt(evaluation);

        // The integer is turned into text by concatenation with an empty string; with the default
        // of 5, every min placeholder becomes "5".
        letter = Stuff.replacePlaceholder(letter, "min", "" + minVotesValue);
        legend = Stuff.replacePlaceholder(legend, "min", "" + minVotesValue);
        int minVotePercentValue = minVotePercent.getInt(evaluation);
        letter = Stuff.replacePlaceholder(letter, "minpercent", "" + minVotePercentValue);
        legend = Stuff.replacePlaceholder(legend, "minpercent", "" + minVotePercentValue);

        // bestval and worstval are the raw scale ends; with the defaults the letter shows 10 and
        // 1.
        letter = Stuff.replacePlaceholder(letter, "bestval", getBestValue(evaluation) + "");
        letter = Stuff.replacePlaceholder(letter, "worstval", getWorstValue(evaluation) + "");
        letter = Stuff.replacePlaceholder(letter, "arrowposcount", arrowSteps.getInt(evaluation) + "");
        letter = Stuff.replacePlaceholder(letter, "colorcount", colorSteps.getInt(evaluation) + "");
        // Only the letter gets date placeholders filled here; the header gets them later, together
        // with fillEnddate.
        letter = SettingSupport.fillDates(letter, new Date());

        legend = Stuff.replacePlaceholder(legend, "bestval", getBestValue(evaluation) + "");
        legend = Stuff.replacePlaceholder(legend, "worstval", getWorstValue(evaluation) + "");
        legend = Stuff.replacePlaceholder(legend, "arrowposcount", arrowSteps.getInt(evaluation) + "");
        legend = Stuff.replacePlaceholder(legend, "colorcount", colorSteps.getInt(evaluation) + "");

        if (onlyPublicResults.getBoolean(evaluation))
        {
            // removeIf requires a modifiable list; callers pass lists they own.
            teacherCourses.removeIf(key -> !key.course.isResultPublic());
            if (teacherCourses.isEmpty()) {
                throw new LimitReachedException("Es sind nur Veranstaltungen mit nicht-öffentlichem Ergebnis vorhanden, es ist aber \"Nur Veranstaltungen mit öffentlichem Ergebnis einbeziehen\" gewählt.");
            }
        }

        // remove teacher course where no group is having an indicator
        Iterator<TeacherCourseKey> courseKeyIterator = teacherCourses.iterator();
        // A course stays in the list as soon as any one group has an indicator for it. The loop
        // only checks for the presence of an indicator, not vote counts.
        while (courseKeyIterator.hasNext())
        {
            TeacherCourseKey key = courseKeyIterator.next();
            boolean hasIndicator = false;
            for (IndicatorGroup indicatorGroup : indicatorGroups)
            {
                if (indicatorGroup.getIndicator(key.course) != null)
                {
                    hasIndicator = true;
                    break;
                }
            }
            if (!hasIndicator)
            {
                courseKeyIterator.remove();
            }
        }
        if (teacherCourses.isEmpty()) {
            throw new LimitReachedException("Es wurden keine Veranstaltungen für die gewählten Indikatoren gefunden.");
        }

        // Row filters run only when filters were passed and the extensions provide row filters; an
        // empty result uses the filter framework's own message.
        if (appliedFilters != null && Initializer.getExtensions().hasRowFilters())
        {
            ResultFilters.filterRows(teacherCourses, appliedFilters);

            if (teacherCourses.isEmpty()) {
                throw new LimitReachedException(Initializer.getExtensions().getResultFilters().getNoEvaluationMessage());
            }
        }
        // Read again under separate names; these values feed the result-field course list and the
        // score collector.
        int minVotesGlobal = minVotes.getInt(evaluation);
        int minVotesPercentGlobal = minVotePercent.getInt(evaluation);

        // Same placeholder order as the title, plus fillEnddate before the dates are filled.
        String header = SettingSupport.fillProject(headerText.getText(evaluation, language), evaluation);
        header = Stuff.replacePlaceholder(header, "evaluation", EvalMode.EVAL_SHORT.resolve(evaluation));
        header = Stuff.replacePlaceholder(header, "group", groupDescription);
        header = Stuff.replacePlaceholder(header, "grouptype", groupName);
        header = SettingSupport.fillDates(SettingSupport.fillEnddate(evaluation, header), new Date());

        // Stays null unless a text uses result fields or the stack diagram option is on;
        // ResultsPdfExport receives whichever value results.
        EvaluationSummary groupedTeachers = null;
        if (SettingSupport.isResultField(letter) || SettingSupport.isResultField(header)
                || SettingSupport.isResultField(title) || SettingSupport.isResultField(legend)
                || StackDiagramSettings.stackDiaOption.getBoolean(evaluation))
        {
            List<Course> courses = new ArrayList<>();
            for (IndicatorGroup indicatorGroup : indicatorGroups)
            {
                for (TeacherCourseKey key : teacherCourses)
                {
                    Course course = key.course;
                    // A course is added once, for the first group that has an indicator for it and
                    // an entry that meets the vote thresholds, so the summary counts distinct
                    // courses that pass those thresholds.
                    if (!courses.contains(course) && indicatorGroup.getIndicator(course) != null
                        && AbstractScoreCollector.matches(minVotesGlobal, minVotesPercentGlobal, key, voteCounts))
                    {
                        courses.add(course);
                    }
                }
            }

            groupedTeachers = new EvaluationSummary(courses);
            letter = SettingSupport.fillResults(groupedTeachers, letter);
            legend = SettingSupport.fillResults(groupedTeachers, legend);
            header = SettingSupport.fillResults(groupedTeachers, header);
            title = SettingSupport.fillResults(groupedTeachers, title);
        }

        boolean excludeSelf = excludeSelfFromMean.getBoolean(evaluation);
        // Compares the scale ends: best 10 and worst 1 give false; best 1 and worst 5 give true.
        // The collectors receive this to decide the direction of better values.
        boolean lowerIsBetter = getBestValue(evaluation) < getWorstValue(evaluation);
        boolean overallRatingAvailable = computeOverallRating.getBoolean(evaluation);

        // Safe because both callers reach buildReport only with a non-empty group list.
        IndicatorGroup firstIndicatorGroup = indicatorGroups.get(0);
        // false, sobald eine Veranstaltung den ersten Indikator nicht, aber einen anderen besitzt
        boolean firstIndicatorDividable = true;
        // Only needed for BY_FIRST_INDICATOR. Example: if an entry lacks the first indicator but
        // the second group has one for its course, firstIndicatorDividable becomes false and
        // createComparator falls back. An entry that has no indicator at all leaves the flag
        // unchanged.
        if (sortOrder.getEnum(evaluation) == SortOrder2.BY_FIRST_INDICATOR)
        {
            for (TeacherCourseKey key : teacherCourses)
            {
                if (firstIndicatorGroup.getIndicator(key.course) == null)
                {
                    if (!firstIndicatorDividable)
                    {
                        break;
                    }
                    for (int i = 1; i < indicatorGroups.size(); i++)
                    {
                        if (indicatorGroups.get(i).getIndicator(key.course) != null)
                        {
                            firstIndicatorDividable = false;
                            break;
                        }
                    }
                }
            }
        }

        // The indicator legend is a line per group, built with the same decimal format as the
        // table and inserted into both legend and letter.
        if (Stuff.stripIfContains(legend, "indicatorlegend") || Stuff.stripIfContains(letter, "indicatorlegend"))
        {
            StringBuilder buffer = new StringBuilder();
            EvaluationContext calculation = new DefaultEvaluationContext(this, evaluation, voteCounts);
            for (IndicatorGroup indicatorGroup : indicatorGroups)
            {
                buffer.append(Indicator.renderGroupText(calculation, indicatorGroup, language, createDecimalFormat(evaluation, decimalPlaces), true));
                buffer.append("\n");
            }
            // Removes the trailing line break. Example: groups A and B give "A\nB\n", which
            // becomes "A\nB". The buffer is never empty here, because indicatorGroups has at least
            // one element.
            buffer.setLength(buffer.length() - 1);
            legend = Stuff.replacePlaceholder(legend, "indicatorlegend", buffer.toString());
            letter = Stuff.replacePlaceholder(letter, "indicatorlegend", buffer.toString());
        }

        AbstractScoreCollector<AggregatedScore> reportContext;
        // VAL_EVAL compares against the scope of the whole evaluation via ScopeScoreCollector with
        // EventScope.EVAL. Every other reference type uses ReferenceGroupScoreCollector. Both get
        // the same thresholds, groups, flags and comparator.
        if (referenceValueOption.getEnum(evaluation) == ReferenceValueType.VAL_EVAL)
        {
            reportContext = new ScopeScoreCollector(minVotesGlobal, minVotesPercentGlobal, indicatorGroups,
                    EventScope.EVAL, excludeSelf, lowerIsBetter, createComparator(evaluation,
                    overallRatingAvailable, firstIndicatorDividable,
                    firstIndicatorGroup, language), voteCounts);
        }
        else
        {
            reportContext = new ReferenceGroupScoreCollector(minVotesGlobal, minVotesPercentGlobal, indicatorGroups,
                    excludeSelf, lowerIsBetter, createComparator(evaluation,
                    overallRatingAvailable, firstIndicatorDividable,
                    firstIndicatorGroup, language), voteCounts);
        }

        // Sections are added in this order: text, number, event, lecturer, category and event type
        // columns, the ID columns, the optional summary column, two renderers per indicator group,
        // and the last text column.
        List reportSections = new ArrayList<>();
        reportSections.add(
                new TextCellStrategy(firstColumnTitle.getText(evaluation, language),
                        firstColumnPattern.getText(evaluation, language), showMeanValue.getBoolean(evaluation),
                        footerTitle.getText(evaluation, language), appliedFilters));

        reportSections.add(new NumberColumn(footerTitle.getText(evaluation, language)));
        reportSections.add(new EventNameColumn());
        reportSections.add(new LecturerColumn(appliedFilters));
        reportSections.add(new CategoryColumn7());
        reportSections.add(new EventTypeColumn2());

        // Adds one IdColumn2 per configured ID column, numbered from 1; a count of 0 adds none.
        int free = Initializer.getIdColumnCount();
        for (int i = 1; i <= free; i++)
        {
            reportSections.add(new IdColumn2(i));
        }
        // A single format instance is shared by the summary column and all indicator cell
        // renderers.
        DecimalFormat format = createDecimalFormat(evaluation, decimalPlaces);
        if (overallRatingAvailable)
        {
            reportSections.add(new FormattedColumn(format, summaryColumnTitle.getText(evaluation, language)));
        }
        for (IndicatorGroup group : indicatorGroups)
        {
            // Each group contributes a graphic cell followed by a value cell; the graphic cell
            // gets the total group count.
            reportSections.add(new ParallelizationCellRenderer(group, painter, indicatorGroups.size(), evaluation, multiTeachersCellColor, singleTeacherCellColor));
            reportSections.add(new IndicatorCellRenderer(group, format, 2, language,
                    indicatorColumnTitle.getText(evaluation, language), multiTeachersCellColor, singleTeacherCellColor));
        }
        reportSections.add(new NumberedTextCellRenderer(lastColumnTitle.getText(evaluation, language),
                lastColumnPattern.getText(evaluation, language)));

        // Flags more than 15 indicator groups; with 16 groups the flag is true and with 15 it is
        // false. The landscape setting itself is passed next to it.
        ResultsPdfExport result = new ResultsPdfExport(indicatorGroups, reportContext,
                showUndervoted.getBoolean(evaluation), header, title,
                EvalMode.of(evaluation), letter, legend, teacherCourses, reportSections,
                shortTitle(), groupDescription, groupName, legendPosition.getEnum(evaluation).getValue(),
                deviationVisualization, maxArrowAngle.getEnum(evaluation), detailsLinkText, detailsLinkColor, legendWorseLabel,
                legendBetterLabel, legendNotCalculableLabel, legendBelowLabel, firstIndicatorGroup.getScale(),
                indicatorGroups.size() > 15, landscapeOnly, evaluation, detailedResultsPerTeacher,
                integratedDetailsHeader.getText(evaluation, language), showMeanValue.getBoolean(evaluation), groupedTeachers, painter);

        // Fonts are set after construction, and createReports applies the same call to the merged
        // stack report.
        applyLayout(result, evaluation);
        return result;
    }

    /**
     * Resolves the three color placeholders shared by letter and legend. hgunterschiedlich is a
     * condition that is true when the two colors differ, for example light grey versus white. The
     * two color keys become the HTML color values of the single- and multi-person backgrounds.
     */
    private String replaceColorPlaceholders(String text, Color singleTeacherCellColor, Color multiTeachersCellColor)
    {
        text = Stuff.replaceCondition(text, "hgunterschiedlich", !singleTeacherCellColor.equals(multiTeachersCellColor));
        text = Stuff.replacePlaceholder(text, "hgeinzelpers", Stuff.toHtmlColor(singleTeacherCellColor));
        text = Stuff.replacePlaceholder(text, "hgmehrerepers", Stuff.toHtmlColor(multiTeachersCellColor));
        return text;
    }

    /**
     * Maps the five size settings onto font families. Headings use the small font at
     * headingFontSize, whose default rounds 11.9 to 12. Subheadings use the medium font at
     * subheadingFontSize, which rounds 10.01 to 10. The title uses the heading font at 14, body
     * text the small font at 7 (passed twice to ReportLayout), and header and footer the large
     * font at 7.
     */
    private void applyLayout(EvaluationSet report, Evaluation evaluation)
    {
        FontSpec small = PdfDocumentUtils.getSmallFont(evaluation).withSize(headingFontSize.getInt(evaluation));
        FontSpec small2 = PdfDocumentUtils.getMediumFont(evaluation).withSize(subheadingFontSize.getInt(evaluation));
        FontSpec heading = PdfDocumentUtils.getHeadingFont(evaluation).withSize(titleFontSize.getInt(evaluation));
        FontSpec normal = PdfDocumentUtils.getSmallFont(evaluation).withSize(baseFontSize.getInt(evaluation));
        FontSpec header = PdfDocumentUtils.getLargeFont(evaluation).withSize(headerFontSize.getInt(evaluation));
        LayoutSettings2 layoutSettings = new LayoutSettings2(lineSpacing.getInt(evaluation));
        report.setReport(new ReportLayout(header, heading, small, small2, normal, normal, layoutSettings));
    }

    /**
     * Chooses the row comparator. everybody carries the computeOverallRating value.
     * BY_FIRST_INDICATOR with a usable first indicator gives SummaryComparator. BY_TOTAL_VALUE
     * with overall rating on, or BY_FIRST_INDICATOR falling back with overall rating on, gives
     * null. Every other combination, for example BY_TOTAL_VALUE with overall rating off, gives
     * AnswerComparator.
     */
    private Comparator<AggregatedScore> createComparator(Evaluation evaluation, boolean everybody, boolean useFirstIndicatorIfPossible, IndicatorGroup firstIndicator, Language language)
    {
        Comparator<AggregatedScore> comparator;
        if (sortOrder.getEnum(evaluation) == SortOrder2.BY_FIRST_INDICATOR)
        {
            if (useFirstIndicatorIfPossible)
            {
                comparator = new SummaryComparator(firstIndicator);
            }
            else
            {
                if (everybody)
                {
                    comparator = null;
                }
                else
                {
                    comparator = new AnswerComparator(evaluation, language);
                }
            }
        }
        else
        {
            if (everybody)
            {
                if (sortOrder.getEnum(evaluation) == SortOrder2.BY_TOTAL_VALUE)
                {
                    comparator = null;
                }
                else
                {
                    comparator = new AnswerComparator(evaluation, language);
                }
            }
            else
            {
                comparator = new AnswerComparator(evaluation, language);
            }
        }
        return comparator;
    }

    /**
     * Erzeugt das Zahlenformat für den Indikatorwert mit der gewünschten Anzahl an Nachkommastellen.
     *
     * @param evaluation Quelle der Einstellungswerte
     * @param decimalPlaces Anzahl der Nachkommastellen
     * @return DecimalFormat-Objekt
     */
    public static DecimalFormat createDecimalFormat(TextStore evaluation, IntSetting decimalPlaces)
    {
        // Builds the pattern: "#0" keeps at least one integer digit, and the first pass adds the
        // decimal point. For example, 0 places give "#0", 1 gives "#0.0" and 2 gives "#0.00". The
        // symbols, such as the decimal separator, come from Messages.getLocale2().
        StringBuilder accuracyMask = new StringBuilder("#0");
        for (int i = 0; i < decimalPlaces.getInt(evaluation); i++)
        {
            if (i == 0)
            {
                accuracyMask.append(".");
            }
            accuracyMask.append("0");
        }

        return new DecimalFormat(accuracyMask.toString(), DecimalFormatSymbols.getInstance(Messages.getLocale2()));
    }

    /**
     * Sortiert die Fragen, die innerhalb der Kataloge und Fragebögen verwendet werden, nach Gruppen.
     *
     * @param evaluation Evaluation
     * @return eine SortedMap von Gruppe zu den darin enthaltenen Indikatorfragen
     */
    public static SortedMap<FragenkatalogQuestionCatalog, List<Indicator>> mapQuestionsByGroup(Evaluation evaluation)
    {
        // A TreeMap orders the groups by their natural ordering, so FragenkatalogQuestionCatalog
        // must be Comparable or insertion throws ClassCastException.
        SortedMap<FragenkatalogQuestionCatalog, List<Indicator>> groups = new TreeMap<>();
        for (Course course : evaluation.getCourses())
        {
            for (FragenkatalogQuestionCatalog group : course.getAllGroups())
            {
                // A group is collected the first time any course lists it; later courses that
                // share the group do not add to its list.
                if (groups.containsKey(group))
                {
                    continue;
                }

                List<Indicator> questions = new ArrayList<>();
                for (Indicator placement : group.getPlacements())
                {
                    if (placement.isQuestionMeasure())
                    {
                        questions.add(placement);
                    }
                }

                // The extensions filter the list in place, which may empty it.
                Initializer.getExtensions().filterIndicators(questions);

                // Groups left without questions are not stored, so they are not skipped by
                // containsKey and are examined again for each later course that lists them.
                if (!questions.isEmpty())
                {
                    groups.put(group, questions);
                }
            }
        }
        return groups;
    }

    @Override
    public Setting2[] getParams()
    {
        // Returns the shared array built in the static block, not a copy.
        return allSettings;
    }

    @Override
    public String getDescription()
    {
        // The pro edition gets a different description text than other editions.
        if (Initializer.isProEdition())
        {
            return "Einstellungen für Indikatorüberblick-Auswertungen";
        }
        else
        {
            return "Indikatorprofil/Indikatorüberblick";
        }
    }

    @Override
    public String displayTitle()
    {
        if (Initializer.isProEdition())
        {
            return "Indikatorüberblick";
        }
        else
        {
            return "Indikatoren";
        }
    }

    @Override
    public String shortTitle()
    {
        // Also used as the title of the merged stack report and passed to every ResultsPdfExport.
        return "Indikatorüberblick";
    }

    @Override
    public int getWorstValue(Evaluation evaluation)
    {
        // Backed by worstScale; buildReport compares it with getBestValue to derive lowerIsBetter.
        return worstScale.getInt(evaluation);
    }

    @Override
    public int getBestValue(Evaluation evaluation)
    {
        // Backed by bestScale; printed for the bestval placeholder.
        return bestScale.getInt(evaluation);
    }

    @Override
    public int getColorSteps(Evaluation evaluation)
    {
        // Backed by colorSteps.
        return colorSteps.getInt(evaluation);
    }

    @Override
    public int getArrowSteps(Evaluation evaluation)
    {
        // Backed by arrowSteps.
        return arrowSteps.getInt(evaluation);
    }

    @Override
    public IndicatorCalculation getAverageType(Evaluation evaluation)
    {
        // Backed by averageType, default QUESTION.
        return averageType.getEnum(evaluation);
    }

    @Override
    public CensusVersion getVizVersion(Evaluation evaluation)
    {
        // Backed by vizVersion; buildReport stores its database id in the renderer context.
        return vizVersion.getEnum(evaluation);
    }

    /*
     * The evaluation context's view of these settings: answer and valid count are the bounds of
     * the target scale (ScoreCollector.scaleForQuestion takes the lower bound first, and the best
     * value is the lower one, see IndicatorPanel), total and missing count the color and arrow steps.
     */

    @Override
    public int getAnswerCount(Evaluation evaluation)
    {
        // Delegates to getBestValue, so it follows bestScale.
        return getBestValue(evaluation);
    }

    @Override
    public int getTotalCount(Evaluation evaluation)
    {
        // Delegates to getColorSteps.
        return getColorSteps(evaluation);
    }

    @Override
    public int getValidCount(Evaluation evaluation)
    {
        // Delegates to getWorstValue, so it follows worstScale.
        return getWorstValue(evaluation);
    }

    @Override
    public int getMissingCount(Evaluation evaluation)
    {
        // Delegates to getArrowSteps.
        return getArrowSteps(evaluation);
    }

    @Override
    public IndicatorCalculation getCalculation(Evaluation evaluation)
    {
        // Same value as getAverageType, under the name EvaluationDataSource uses.
        return getAverageType(evaluation);
    }

    @Override
    public CensusVersion getCensusVersion(Evaluation evaluation)
    {
        // Same value as getVizVersion.
        return getVizVersion(evaluation);
    }

    public static boolean isGroupingEnabled(
            Evaluation evaluation)
    {
        // Default true; both createReports and createSelectedReport pass this to
        // IndicatorGroup.buildGroups.
        return groupByKey.getBoolean(evaluation);
    }
}
