/*
 * Declares the general settings for evaluation result documents, and the static helpers that read
 * those settings back while documents are rendered. Each setting is a static descriptor with a
 * storage key, a label, a default and usually a help text. The static initializer collects them,
 * adds one group-name option for each group mode that has a property key, freezes the result into
 * the array the section returns, and then creates the single instance. The helpers take a
 * TextStore or an evaluation and produce legend texts with their placeholders filled, legend
 * entries in a SettingsMap, the settings a histogram needs, group names and logo pairs.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Only one instance exists, made by the static initializer through the private constructor. All
 * settings are static, so the instance mainly presents them as a section through getParams,
 * getDescription and shortTitle.
 */
public class EvalMode extends SettingsSection
{
    /**
     * Built once at class load from a help text that embeds the MEAN and MEDIAN constants in their
     * string form. Because it calls a method, it is not a compile-time constant. It must stay
     * declared above ANSWERS_DISPLAY_ALGORITHM, since a forward reference to it by simple name in
     * a static initializer would not compile.
     */
    public static final String HINT_CALCULATION_METHOD = GuiFactory.buildHelpText(
        "Mit dieser Einstellung beeinflussen Sie, wie der Gesamtwert einer Frage berechnet wird."
            + " Im Standardfall, <i>" + SummaryStatType.MEAN + ",</i> werden der Mittelwert"
            + " und die Standardabweichung berechnet.<br>"
            + "Dies ist statistisch gesehen nur bei Fragen erlaubt, die eine Normalverteilung aufweisen. Viele"
            + " Fragen in einer Lehrevaluation sind allerdings nicht normalverteilt, sondern rechtsschief."
            + "<br>"
            + "Mit der Einstellung <i>" + SummaryStatType.MEDIAN + "</i> werden Schätzmedian und erstes"
            + " und drittes Quartil berechnet und angezeigt. Dies ist für die Empfänger etwas ungewohnt,"
            + " aber die statistisch sinnvollere Variante.",
        null,
        null);

    /**
     * HTML list items that name the three legend placeholders in their formatted form. Both the
     * circle and the bar legend help texts below embed it, so it has to stay declared above them.
     */
    public static final String LEGEND_PLACEHOLDER_HINT =
        "<li>" + Messages.getDdValueFormatted("mediananswertext", true)
            + " wird ersetzt durch die \"Textlegende zur Medianantwort\"</li>"
            + "<li>" + Messages.getDdValueFormatted("nvaluetext", true) + " wird ersetzt durch die"
            + " \"Textlegende zur Gesamtantwortzahl\"</li>"
            + "<li>" + Messages.getDdValueFormatted("nzvaluetext", true)
            + " wird ersetzt durch die \"Textlegende zur Anzahl der Verweigerungen\"</li>";

    /**
     * Help text shared by the two fixed group-name options and by every per-mode option created in
     * the static initializer. It shows the formatted placeholder that these names take the place
     * of.
     */
    public static final String GROUP_TYPE_HINT = "Dieser Eintrag wird in den erzeugten Auswertungen"
        + " anstelle des Platzhalters "
        + Messages.getDdValueFormatted("grouptype", true) + " verwendet.";

    /**
     * Stores the key of an EventScope. The default is the key of EventScope.getDefault(), the
     * choices come from EventScope.getChoices(), and getComparisonValue turns the stored key back
     * into a scope.
     */
    public static final ConfigSetting COMPARISON_SCOPE =
        new ConfigSetting("general_result:comparison_scope",
            "Vergleichsmittelwert (Lehrendendetails, Lehrendenprofil)",
            (evaluation, language) -> EventScope.getDefault().getKey(), EventScope.getChoices(), null, null,
            Initializer.compactTextProvider);

    /**
     * The default is the evaluation's short name. A ReportTitleField is used here although the
     * field is declared as TextSetting2, and the alias EVAL_SHORT further down points at this same
     * object.
     */
    public static final TextSetting2 EVAL_SHORT_NAME =
        new ReportTitleField("general_result:eval_short_name", "Kurzer Name der Evaluation",
            (evaluation, language) -> {
                // A null evaluation yields an empty default instead of a call to getShortName on
                // null.
                if (evaluation == null)
                {
                    return "";
                }
                return evaluation.getShortName();
            }, null, Initializer.compactTextProvider);

    /**
     * Legend text for circle charts. Its localized default receives the three formatted
     * placeholder names as arguments, so the default text itself carries the placeholders that
     * replacePlaceholders fills. The field is private: callers read it through getCirclesLegend,
     * and addHistogramLegends offers it whenever the chart type is not BALKEN.
     */
    private static final TextOption HISTOGRAM_LEGEND_CIRCLES =
        new TextOption("general_result:histogram_legend_circles", "Textlegende zum Kreishistogramm",
            new LocalizedDefaultProvider("grp.de.textlegend.blubb",
                Messages.getDdValueFormatted("mediananswertext", true),
                Messages.getDdValueFormatted("nvaluetext", true),
                Messages.getDdValueFormatted("nzvaluetext", true)),
            GuiFactory.buildHelpText(
                "Diese Legende wird in Detailauswertungen verwendet, um die Variable $$"
                    + "textlegend" + "$$ zu ersetzen," + " wenn als"
                    + " Visualisierungsform \"Kreise\" gewählt ist.",
                PdfDocumentUtils.paragraphAndTextFormatting, LEGEND_PLACEHOLDER_HINT),
            Initializer.compactTextProvider);

    /**
     * Bar-chart counterpart of the circle legend, with the same placeholder arguments and the same
     * help text. It is read through getBarsLegend and is chosen by addHistogramLegends only when
     * the chart type is BALKEN.
     */
    private static final TextOption HISTOGRAM_LEGEND_BARS =
        new TextOption("general_result:histogram_legend_bars", "Textlegende zum Balkenhistogramm",
            new LocalizedDefaultProvider("grp.de.textlegend.bars",
                Messages.getDdValueFormatted("mediananswertext", true),
                Messages.getDdValueFormatted("nvaluetext", true),
                Messages.getDdValueFormatted("nzvaluetext", true)),
            GuiFactory.buildHelpText(
                "Diese Legende wird in Detailauswertungen verwendet, um die Variable $$"
                    + "textlegend" + "$$ zu ersetzen," + " wenn als"
                    + " Visualisierungsform \"Balken\" gewählt ist.",
                PdfDocumentUtils.paragraphAndTextFormatting, LEGEND_PLACEHOLDER_HINT),
            Initializer.compactTextProvider);

    /**
     * Text that replaces the answer-count placeholder. replacePlaceholders reads it only when the
     * caller's numAnswers flag is set, and addHistogramLegends adds it to the set under the same
     * condition. Its help lists the line prefixes that the text formatting understands.
     */
    private static final TextOption NUM_ANSWERS_LEGEND =
        new TextOption("general_result:num_answers_legend", "Textlegende zur Gesamtantwortzahl",
            new LocalizedDefaultProvider("grp.de.n.value.text"),
            GuiFactory.buildHelpText(
                "Hier können Sie den Text einstellen, durch den die Variable $$"
                    + "nvaluetext" + "$$ ersetzt wird.",
                PdfDocumentUtils.textFormattingHelp
                    + "<li>&gt;&gt; am Anfang der Zeile rückt die Zeile ein Stück ein.</li>"
                    + "<li>!! am Anfang der Zeile formatiert die Zeile als Zwischenüberschrift.</li>"
                    + "<li>** am Anfang der Zeile formatiert die Zeile als ein Element einer Aufzählung.</li>"
                    + "<li>## am Anfang der Zeile setzt das erste Wort fett und rückt den Rest ein.</li>",
                null),
            Initializer.compactTextProvider);

    /**
     * Refusal-count counterpart of NUM_ANSWERS_LEGEND. It is read and offered only when the
     * caller's numRefuses flag is set.
     */
    private static final TextOption NUM_REFUSES_LEGEND =
        new TextOption("general_result:num_refuses_legend", "Textlegende zur Anzahl der Verweigerungen",
            new LocalizedDefaultProvider("grp.de.nz.value.text"),
            GuiFactory.buildHelpText(
                "Hier können Sie den Text einstellen, durch den die Variable $$"
                    + "nzvaluetext" + "$$ ersetzt wird.",
                PdfDocumentUtils.textFormattingHelp
                    + "<li>&gt;&gt; am Anfang der Zeile rückt die Zeile ein Stück ein.</li>"
                    + "<li>!! am Anfang der Zeile formatiert die Zeile als Zwischenüberschrift.</li>"
                    + "<li>** am Anfang der Zeile formatiert die Zeile als ein Element einer Aufzählung.</li>"
                    + "<li>## am Anfang der Zeile setzt das erste Wort fett und rückt den Rest ein.</li>",
                null),
            Initializer.compactTextProvider);

    /**
     * Text for the median-answer placeholder. Unlike the two count texts, its use depends on the
     * stored MEDIAN_ANSWER_MARK setting, not on a flag passed in by the caller.
     */
    private static final TextOption MEDIAN_ANSWER_LEGEND =
        new TextOption("general_result:median_answer_legend", "Textlegende zur Medianantwort",
            new LocalizedDefaultProvider("grp.de.median.answer.text"),
            GuiFactory.buildHelpText(
                "Hier können Sie den Text einstellen, durch den die Variable $$"
                    + "mediananswertext" + "$$ ersetzt wird.",
                PdfDocumentUtils.textFormattingHelp
                    + "<li>&gt;&gt; am Anfang der Zeile rückt die Zeile ein Stück ein.</li>"
                    + "<li>!! am Anfang der Zeile formatiert die Zeile als Zwischenüberschrift.</li>"
                    + "<li>** am Anfang der Zeile formatiert die Zeile als ein Element einer Aufzählung.</li>"
                    + "<li>## am Anfang der Zeile setzt das erste Wort fett und rückt den Rest ein.</li>",
                null),
            Initializer.compactTextProvider);

    /**
     * Off by default. The help text states the rule: a numeric question's scale is narrowed to the
     * answers actually used only if at least 3 values remain and at least 20% are hidden. For
     * example, on a 10-value scale, answers in only 6 values hide 4, which is 40%, so the scale is
     * narrowed. Answers in 9 values hide only 10%, so it is not.
     */
    public static final YesNoSetting2 HISTOGRAM_NUM_SCALE =
        new YesNoSetting2("general_result:histogram_num_scale",
            "Histogramm: Wertebereich bei Zahlenwertfragen anpassen", false,
            "<html><h2>Wertebereich bei Zahlenwertfragen anpassen</h2>"
                + "<p>Wenn Sie diese Option wählen, so wird bei Zahlenwertfragen der angezeigte"
                + " Wertebereich auf die tatsächlich genutzten Antworten verkleinert, sofern"
                + " mindestens 3 Antworten übrig bleiben und mindestens 20% der möglichen"
                + " Antworten ausgeblendet werden.</html>",
            Initializer.standardTextProvider);

    /**
     * This option and the two after it use the short constructor with only key, label and
     * localized default, passing neither a help text nor a text provider.
     */
    public static final TextOption FREETEXT_COMMENTS_HEADING =
        new TextOption("general_result:freetext_comments_heading", "Allgemein: Überschrift Freitextkommentare",
            new LocalizedDefaultProvider("grp.de.heading.freetext"));

    public static final TextOption OTHER_ANSWERS_HEADING =
        new TextOption("general_result:other_answers_heading", "Allgemein: Überschrift Sonstiges-Antworten",
            new LocalizedDefaultProvider("grp.de.heading.other.answers"));

    public static final TextOption FREETEXT_HINT_NON_ANSWERED =
        new TextOption("general_result:freetext_questions_hint_non_answered",
            "Allgemein: Hinweistext für nicht beantwortete Freitextfragen",
            new LocalizedDefaultProvider("grp.de.freetext.not.answered"));

    /**
     * Passes null for the help text, together with the compact text provider.
     */
    public static final TextOption FREETEXT_HINT_PUBLIC =
        new TextOption("general_result:freetext_questions_hint_public",
            "Hinweis bei öffentlichen Freitextfragen",
            new LocalizedDefaultProvider("grp.de.freetext.public.text"), null, Initializer.compactTextProvider);

    /**
     * The help text is computed for each evaluation: the cast fixes the lambda as a UsageProvider.
     * Person field keys come before the comment and count placeholders only when the Initializer
     * check passes and RowRenderer reports an anonymous group for that evaluation. Otherwise an
     * empty list comes before those two names.
     */
    public static final TextOption COMMENTS_TEMPLATE = new TextOption("general_result:comments_template",
        "Allgemein: Muster für Textkommentareinträge", new LocalizedDefaultProvider("grp.de.comments.template",
            Messages.getDdValueFormatted("comment", true), Messages.getDdValueFormatted("count", true)),
        (UsageProvider) evaluation -> GuiFactory.buildHelpText(
            "Dieses Muster wird verwendet, um Einträge für Textkommentare"
                + " (Freitextfragen und Sonstiges-Antworten) darzustellen.",
            PdfDocumentUtils.textFormattingHelp + Messages.getString("pdfformatting.he.conditions.true.false")
                + HtmlTags.wrapUnorderedList(PdfDocumentUtils.qrCodeHelpText),
            SettingSupport.buildHtml(Initializer.isQuestorPro() && RowRenderer.isAnonymousGroup(evaluation)
                ? SettingSupport.personFieldKeys(evaluation) : List.of(), "comment",
                "count")));

    /**
     * Same help layout as COMMENTS_TEMPLATE, but built once at class load and listing only the
     * count placeholder. The localized default receives that placeholder as its argument.
     */
    public static final TextOption COMMENTS_EMPTY_TEMPLATE = new TextOption(
        "general_result:comments_empty_template", "Allgemein: Muster für Text zu leeren Textkommentaren",
        new LocalizedDefaultProvider("grp.de.comments.template.empty",
            Messages.getDdValueFormatted("count", true)),
        GuiFactory.buildHelpText(
            "Dieses Muster wird verwendet, um den Hinweistext zur Anzahl der leeren Textkommentare"
                + " (Freitextfragen und Sonstiges-Antworten) darzustellen.",
            PdfDocumentUtils.textFormattingHelp + Messages.getString("pdfformatting.he.conditions.true.false")
                + HtmlTags.wrapUnorderedList(PdfDocumentUtils.qrCodeHelpText),
            SettingSupport.buildHtml("count")),
        null);

    /**
     * Off by default. Its label is looked up through Messages rather than given as a literal.
     */
    public static final YesNoSetting2 COMPARISON_EXCLUDED =
        new YesNoSetting2("general_result:comparison_excluded",
            Messages.getString("generalresultparam.comparisonvalue.excludes.va"), false,
            Initializer.compactTextProvider);

    /**
     * Defaults to QUESTIONNAIRE. The help text gives an example: three questionnaires with answers
     * 2xA, 1xB, 3xC give N=3 counted by questionnaires but N=6 counted by answers. A would then
     * show as 2/3, about 67%, in the first case and 2/6, about 33%, in the second.
     */
    public static final EnumSetting2<PopulationType> MC_QUESTIONS_POPULATION =
        new EnumSetting2<>("general_result:mc_questions_population",
            "Daten: Grundgesamtheit für Mehrfachauswahlfragen", PopulationType.QUESTIONNAIRE,
            PopulationType.class, "Legen Sie hier fest, ob die Grundgesamtheit für Antworten auf Mehrfahrauswahlfragen die"
                + " Zahl der abgegebenen Fragebögen oder die Summe der gegebenen Antworten ist.\n"
                + "Dementsprechend werden dann die Prozentangaben der einzelnen Antworten berechnet.\n"
                + "Beispiel: Es wurden drei Fragebögen ausgefüllt, insgesamt wurden bei der Mehrfachantwortfrage"
                + " gewählt: 2xA, 1xB, 3xC." + "\nDie Grundgesamtheit für \"Anzahl der Fragebögen\" wäre N=3, "
                + " für die Anzahl der Antworten wäre sie N=6.",
            null);

    /**
     * Declared as YesNoSetting2 but built as a ReportFieldWriter, and off by default. Its last
     * argument is an AnyInhibitor over the extended text provider and an OperatorCondition on the
     * ONLINE_PORTAL feature. By its help text, the flag also affects return counts in master-data
     * tables and the vote count sent out through RPC, so changing it reaches beyond result
     * documents.
     */
    public static final YesNoSetting2 INCLUDE_PENDING = new ReportFieldWriter("general_result:include_pending",
        "Unvollständige Onlinebewertungen in die Auswertung einbeziehen", false,
        "Unvollständige Onlinebewertungen sind die begonnenen, aber noch nicht abgeschickten Onlinebögen."
            + " Wenn diese Option eingeschaltet ist, dann werden diese unvollständigen Bewertungen in die"
            + " Auswertungsdokumente aufgenommen. Weiterhin werden sie dann auch in die Rückläufe in den"
            + " Stammdaten-Tabellen eingerechnet, sowie in die Anzahl an Bewertungen (numvotes) via RPC Service für"
            + " externe Systeme.",
        new AnyInhibitor(Initializer.extendedTextProvider, OperatorCondition.getInstance(Feature.ONLINE_PORTAL)));

    /**
     * On by default. replacePlaceholders and addHistogramLegends both check it to decide whether
     * the median-answer legend text is used.
     */
    public static final YesNoSetting2 MEDIAN_ANSWER_MARK =
        new YesNoSetting2("general_result:median_answer_mark", "Histogramm: Medianantwort grau hinterlegen",
            true,
            "Wenn diese Option aktiv ist, wird die Medianantwort grau hinterlegt."
                + " Die Medianantwort hat die Eigenschaft, dass mindestens die Hälfte aller"
                + " Bewertungen kleiner oder gleich und mindestens die Hälfte aller Bewertungen"
                + " größer oder gleich dieser Antwort sind.");

    /**
     * Defaults to MEAN. fillGraphicalLegend switches the legend to quartiles only when this
     * setting reads MEDIAN.
     */
    public static final EnumSetting2<SummaryStatType> ANSWERS_DISPLAY_ALGORITHM =
        new EnumSetting2<>("general_result:answers_display_algorithm",
            "Histogramm: Fragenresultate werden dargestellt als", SummaryStatType.MEAN,
            SummaryStatType.class, HINT_CALCULATION_METHOD, null);

    /**
     * The default is given as a plain string rather than through a LocalizedDefaultProvider.
     */
    public static final TextOption INTERMEDIATE_RESULTS_WATERMARK =
        new TextOption("general_result:intermediate_results_watermark", "Wasserzeichen bei Zwischenergebnissen",
            "",
            "Dieser Text wird im Hintergrund von Auswertungen (nicht bei Gesamtauswertungen) eingeblendet,"
                + " wenn für die Veranstaltung bereits Onlinebewertungen abgegeben wurden und"
                + " zum Zeitpunkt des Erzeugens immer noch abgegeben werden können.",
            Initializer.compactTextProvider);

    public static final TextOption DETAIL_COVER_HEADING = new TextOption(
        "general_result:cover_detail_results_heading", "Auswertungsdeckblatt: Überschrift der Detailauswertungen",
        new LocalizedDefaultProvider("grp.de.coversheet.doz.text"), null, Initializer.compactTextProvider);

    public static final TextOption TUTORIAL_COVER_HEADING = new TextOption(
        "general_result:cover_tutorial_results_heading", "Auswertungsdeckblatt: Überschrift der Übungsgruppen-Auswertungen",
        new LocalizedDefaultProvider("grp.de.coversheet.tut.text"), null, Initializer.compactTextProvider);

    /**
     * The languages in which the cover page may be written when it lists detail results of
     * lecturers; stored as comma-joined language codes, by default the evaluation's languages.
     */
    public static final CoverLanguagesSetting LECTURER_COVER_LANGUAGES = new CoverLanguagesSetting(
        "general_result:cover_detail_results_languages", "Auswertungsdeckblatt: Sprachen der Detailauswertungen");

    /**
     * The languages in which the cover page may be written when it lists tutorial results; stored
     * like {@link #LECTURER_COVER_LANGUAGES}.
     */
    public static final CoverLanguagesSetting TUTOR_COVER_LANGUAGES = new CoverLanguagesSetting(
        "general_result:cover_tutorial_results_languages", "Auswertungsdeckblatt: Sprachen der Übungsgruppen-Auswertungen");

    public static final TextOption ANSWERS_NOT_VISIBLE_HINT =
        new TextOption("general_result:answers_not_visible_hint",
            "Histogramm: Hinweis, wenn zu viele Antworten für Auswertung",
            new LocalizedDefaultProvider("grp.answers.not.visualizable"));

    public static final YesNoSetting2 FREETEXT_ENUMERATE =
        new YesNoSetting2("general_result:freetext_answers_enumerate",
            "Allgemein: Freitextantworten durchnummerieren", false);

    public static final EnumSetting2<UniteMode> FREETEXT_UNITE =
        new EnumSetting2<>("general_result:freetext_answers_unite",
            "Allgemein: Freitextantworten zusammenfassen", UniteMode.UNITE_CASE_SENSITIVE,
            UniteMode.class, "Mit dieser Einstellung können identische oder ähnliche Freitextantworten"
                + " zusammengefasst werden.",
            null);

    /**
     * Defaults to BELOW, with both help text and text provider passed as null.
     */
    public static final EnumSetting2<ChartPosition> HISTOGRAM_TEXT_POSITION_PDF =
        new EnumSetting2<>("general_result:histogramm_text_position_pdf",
            "Histogramm: Position des Fragetexts bei Kreis / Balkendiagrammen in PDF-Auswertungen",
            ChartPosition.BELOW, ChartPosition.class,
            null, null);

    /**
     * Defaults to NORMAL. LEGEND_SCALE below is an alias for this same object, so both names read
     * and write one stored value.
     */
    public static final EnumSetting2<FontSizeEnum> HISTOGRAM_LEGEND_SIZE =
        new EnumSetting2<>("general_result:histogram_legend_size", "Grafiklegende: Größe", FontSizeEnum.NORMAL,
            FontSizeEnum.class, "Durch diese Einstellung kann die Anzeigegröße der Legende in"
                + " Detailauswertungen bestimmt werden",
            null);

    public static final EnumSetting2<Alignment> HISTOGRAM_LEGEND_POSITION =
        new EnumSetting2<>("general_result:histogram_legend_position", "Grafiklegende: Position",
            Alignment.LEFT, Alignment.class,
            null, null);

    /**
     * The text options from here down to LEGEND_QUARTILE_RANGE are each copied by
     * fillGraphicalLegend into a SettingsMap under their own ColorKey. They are also the items
     * addLegendScaleItems puts into a set.
     */
    public static final TextOption LEGEND_MEAN_VALUE = new TextOption(
        "general_result:histogram_legend_mean_value", "Grafiklegende: Mittelwert",
        new LocalizedDefaultProvider("graphical.legend.mean.value"));

    public static final TextOption LEGEND_STD_DEV = new TextOption(
        "general_result:histogram_legend_standard_dev", "Grafiklegende: Standardabweichung",
        new LocalizedDefaultProvider("graphical.legend.stddev"));

    public static final TextOption LEGEND_REFERENCE_GROUP = new TextOption(
        "general_result:histogram_legend_reference_group", "Grafiklegende: Vergleichsgruppe",
        new LocalizedDefaultProvider("graphical.legend.comparison.group"));

    public static final TextOption LEGEND_LEFT_SCALE_MARK = new TextOption("general_result:histogram_legend_left_scale_mark",
        "Grafiklegende Detail: Linker Pol", new LocalizedDefaultProvider("graphical.legend.left.scale.mark"));

    public static final TextOption LEGEND_RIGHT_SCALE_MARK = new TextOption(
        "general_result:histogram_legend_right_scale_mark", "Grafiklegende Detail: Rechter Pol",
        new LocalizedDefaultProvider("graphical.legend.right.scale.mark"));

    /**
     * Unlike the texts around it, this flag is not added by addLegendScaleItems.
     * fillGraphicalLegend still copies it, as a boolean.
     */
    public static final YesNoSetting2 LEGEND_SCALE_MARKS_BESIDE = new YesNoSetting2(
        "general_result:histogram_legend_scale_marks_beside", "Grafiklegende Detail: Linker/Rechter Pol neben statt in der Grafik",
        false);

    public static final TextOption LEGEND_SCALE_ANSWER = new TextOption(
        "general_result:histogram_legend_scale_answer", "Grafiklegende Detail: Skala/Antwort",
        new LocalizedDefaultProvider("graphical.legend.scale.answer"));

    public static final TextOption LEGEND_RELATIVE_FREQ = new TextOption(
        "general_result:histogram_legend_relative_freq", "Grafiklegende Detail: Relative Häufigkeit",
        new LocalizedDefaultProvider("graphical.legend.relative.frequency"));

    public static final TextOption LEGEND_ABSOLUTE_FREQ = new TextOption(
        "general_result:histogram_legend_absolute_freq", "Grafiklegende Detail: Absolute Häufigkeit",
        new LocalizedDefaultProvider("graphical.legend.absolute.frequency"));

    public static final TextOption LEGEND_N = new TextOption(
        "general_result:histogram_legend_num_overall", "Grafiklegende Detail: N=Gesamtzahl der Nennungen",
        new LocalizedDefaultProvider("graphical.legend.n"));

    public static final TextOption LEGEND_NZ = new TextOption(
        "general_result:histogram_legend_num_refuse", "Grafiklegende Detail: Nz=Anzahl Verweigerungen",
        new LocalizedDefaultProvider("graphical.legend.nz"));

    public static final TextOption LEGEND_MEDIAN_ANSWER = new TextOption(
        "general_result:histogram_legend_median_answer", "Grafiklegende Detail: Medianantwort",
        new LocalizedDefaultProvider("graphical.legend.median.answer"));

    public static final TextOption LEGEND_MEDIAN = new TextOption(
        "general_result:histogram_legend_median", "Grafiklegende Detail: Median",
        new LocalizedDefaultProvider("graphical.legend.median"));

    public static final TextOption LEGEND_QUARTILE_1 = new TextOption(
        "general_result:histogram_legend_quartile_1", "Grafiklegende Detail: 1. Quartil",
        new LocalizedDefaultProvider("graphical.legend.1.quartile"));

    public static final TextOption LEGEND_QUARTILE_3 = new TextOption(
        "general_result:histogram_legend_quartile_3", "Grafiklegende Detail: 3. Quartil",
        new LocalizedDefaultProvider("graphical.legend.3.quartile"));

    public static final TextOption LEGEND_QUARTILE_RANGE = new TextOption(
        "general_result:histogram_legend_quartile_inter_range", "Grafiklegende Detail: Quartilsabstand",
        new LocalizedDefaultProvider("graphical.legend.inter.quartile.range"));

    /**
     * The indicator-profile texts from here down to LEGEND_INDICATOR_DEVIATION all use the
     * extended text provider. They are exactly the seven items addIndicatorItems adds, and
     * fillGraphicalLegend copies none of them.
     */
    public static final TextOption LEGEND_INDICATOR_NAME = new TextOption(
        "general_result:histogram_legend_indicator_name", "Grafiklegende Indikatorprofil: Name des Indikators",
        new LocalizedDefaultProvider("graphical.legend.ip.indicator.name"), Initializer.extendedTextProvider);

    public static final TextOption LEGEND_INDICATOR_EXAMPLE = new TextOption(
        "general_result:histogram_legend_indicator_example", "Grafiklegende Indikatorprofil: Beispielindikator",
        new LocalizedDefaultProvider("graphical.legend.ip.example.indicator.name"), Initializer.extendedTextProvider);

    public static final TextOption LEGEND_INDICATOR_BEST = new TextOption(
        "general_result:histogram_legend_indicator_best", "Grafiklegende Indikatorprofil: Bester Wert",
        new LocalizedDefaultProvider("graphical.legend.ip.best.value"), Initializer.extendedTextProvider);

    public static final TextOption LEGEND_INDICATOR_WORST = new TextOption(
        "general_result:histogram_legend_indicator_worst", "Grafiklegende Indikatorprofil: Schlechtester Wert",
        new LocalizedDefaultProvider("graphical.legend.ip.worst.value"), Initializer.extendedTextProvider);

    public static final TextOption LEGEND_INDICATOR_REFERENCE = new TextOption(
        "general_result:histogram_legend_indicator_reference", "Grafiklegende Indikatorprofil: Referenzwert",
        new LocalizedDefaultProvider("graphical.legend.ip.ref.mean.value"), Initializer.extendedTextProvider);

    public static final TextOption LEGEND_INDICATOR_REF_STD_DEV = new TextOption(
        "general_result:histogram_legend_indicator_standard_dev", "Grafiklegende Indikatorprofil: Standardabweichung Referenzwert",
        new LocalizedDefaultProvider("graphical.legend.ip.ref.stddev"), Initializer.extendedTextProvider);

    public static final TextOption LEGEND_INDICATOR_DEVIATION = new TextOption(
        "general_result:histogram_legend_reference_dev", "Grafiklegende Indikatorprofil: Abweichung vom Referenzwert",
        new LocalizedDefaultProvider("graphical.legend.ip.dev"), Initializer.extendedTextProvider);

    /**
     * For each filter text, the help names the placeholders it takes; these help lists are built
     * with SettingSupport.buildHtml from the same names that are passed to its localized default.
     */
    public static final TextOption FILTER_HINT_MATCH_ALL =
        new TextOption("general_result:filter_hint_match_all",
            "Filter: Hinweis wenn alle Bedingungen erfüllt sein müssen",
            new LocalizedDefaultProvider("resultdocument.filtering.all.must.match"), null,
            Initializer.standardTextProvider);

    public static final TextOption FILTER_LANGUAGE = new TextOption(
        "general_result:filter_language", "Filter: Text für Sprachen-Filter",
        new LocalizedDefaultProvider("resultdocument.filtering.language.filter",
            Messages.getDdValueFormatted("language", true)),
        GuiFactory.buildHelpText("Dieser Text erscheint, wenn ein Sprachen-Filter gesetzt wurde", null,
            SettingSupport.buildHtml("language")),
        Initializer.standardTextProvider);

    public static final TextOption FILTER_HINT_MATCH_ONE =
        new TextOption("general_result:filter_hint_match_one",
            "Filter: Hinweis wenn nur eine Bedingung erfüllt sein muss",
            new LocalizedDefaultProvider("resultdocument.filtering.one.must.match"), null,
            Initializer.standardTextProvider);

    public static final TextOption FILTER_ANSWER = new TextOption(
        "general_result:filter_answer", "Filter: Text für Antworten-Filter",
        new LocalizedDefaultProvider("resultdocument.filtering.answer.filter",
            Messages.getDdValueFormatted("frage", true), Messages.getDdValueFormatted("antworten", true)),
        GuiFactory.buildHelpText("Dieser Text erscheint, wenn ein Antworten-Filter gesetzt wurde", null,
            SettingSupport.buildHtml("frage", "antworten")),
        Initializer.standardTextProvider);

    public static final TextOption FILTER_DATE = new TextOption(
        "general_result:filter_date", "Filter: Text für Datumsfilter",
        new LocalizedDefaultProvider("resultdocument.filtering.date.filter",
            Messages.getDdValueFormatted("start", true), Messages.getDdValueFormatted("ende", true)),
        GuiFactory.buildHelpText("Dieser Text erscheint, wenn ein Datumsfilter gesetzt wurde", null,
            SettingSupport.buildHtml("start", "ende")),
        Initializer.standardTextProvider);

    /**
     * The empty and not-empty participant texts take only the column placeholder, because their
     * comparison value is empty. The other participant comparisons also take a value placeholder.
     */
    public static final TextOption FILTER_PARTICIPANT_EMPTY =
        new TextOption("general_result:filter_participant_empty",
            "Filter: Text für Befragten-Filter (ist leer)",
            new LocalizedDefaultProvider("resultdocument.filtering.participant.isempty", "spalte"),
            GuiFactory.buildHelpText(
                "Dieser Text erscheint, wenn ein Befragten-Filter mit Vergleichstyp \"ist gleich\""
                    + " und einem leeren Vergleichswert gesetzt wurde",
                null, SettingSupport.buildHtml("spalte")),
            Initializer.standardTextProvider);

    public static final TextOption FILTER_PARTICIPANT_NOT_EMPTY =
        new TextOption("general_result:filter_participant_not_empty",
            "Filter: Text für Befragten-Filter (ist nicht leer)",
            new LocalizedDefaultProvider("resultdocument.filtering.participant.isnotempty", "spalte"),
            GuiFactory.buildHelpText(
                "Dieser Text erscheint, wenn ein Befragten-Filter mit Vergleichstyp \"ist nicht gleich\""
                    + " und einem leeren Vergleichswert gesetzt wurde",
                null, SettingSupport.buildHtml("spalte")),
            Initializer.standardTextProvider);

    public static final TextOption FILTER_PARTICIPANT_CONTAINS =
        new TextOption("general_result:filter_participant_contains",
            "Filter: Text für Befragten-Filter (enthält)",
            new LocalizedDefaultProvider("resultdocument.filtering.participant.contains", "spalte", "wert"),
            GuiFactory.buildHelpText(
                "Dieser Text erscheint, wenn ein Befragten-Filter mit Vergleichstyp \"enthält\" gesetzt wurde",
                null, SettingSupport.buildHtml("spalte", "wert")),
            Initializer.standardTextProvider);

    public static final TextOption FILTER_PARTICIPANT_BEGINS_WITH =
        new TextOption("general_result:filter_participant_begins_with",
            "Filter: Text für Befragten-Filter (beginnt mit)",
            new LocalizedDefaultProvider("resultdocument.filtering.participant.beginswith", "spalte", "wert"),
            GuiFactory.buildHelpText(
                "Dieser Text erscheint, wenn ein Befragten-Filter mit Vergleichstyp \"beginnt mit\""
                    + " gesetzt wurde",
                null, SettingSupport.buildHtml("spalte", "wert")),
            Initializer.standardTextProvider);

    public static final TextOption FILTER_PARTICIPANT_ENDS_WITH =
        new TextOption("general_result:filter_participant_ends_with",
            "Filter: Text für Befragten-Filter (endet mit)",
            new LocalizedDefaultProvider("resultdocument.filtering.participant.endswith", "spalte", "wert"),
            GuiFactory.buildHelpText(
                "Dieser Text erscheint, wenn ein Befragten-Filter mit Vergleichstyp \"endet mit\""
                    + " gesetzt wurde",
                null, SettingSupport.buildHtml("spalte", "wert")),
            Initializer.standardTextProvider);

    public static final TextOption FILTER_PARTICIPANT_EQUALS =
        new TextOption("general_result:filter_participant_equals",
            "Filter: Text für Befragten-Filter (ist gleich)",
            new LocalizedDefaultProvider("resultdocument.filtering.participant.equals", "spalte", "wert"),
            GuiFactory.buildHelpText(
                "Dieser Text erscheint, wenn ein Befragten-Filter mit Vergleichstyp \"ist gleich\" gesetzt wurde",
                null, SettingSupport.buildHtml("spalte", "wert")),
            Initializer.standardTextProvider);

    public static final TextOption FILTER_PARTICIPANT_NOT_EQUAL =
        new TextOption("general_result:filter_participant_not_equal",
            "Filter: Text für Befragten-Filter (ist nicht gleich)",
            new LocalizedDefaultProvider("resultdocument.filtering.participant.notequals", "spalte", "wert"),
            GuiFactory.buildHelpText(
                "Dieser Text erscheint, wenn ein Befragten-Filter mit Vergleichstyp \"ist nicht gleich\""
                    + " gesetzt wurde",
                null, SettingSupport.buildHtml("spalte", "wert")),
            Initializer.standardTextProvider);

    /**
     * The two date-question texts share one help text, given as a plain string.
     */
    public static final TextOption DATE_QUESTION_DAYS = new TextOption(
        "general_result:date_questions_days", "Datumsfrage: Text für Tage",
        new LocalizedDefaultProvider("resultdocument.datequestion.days"),
            "Dieser Text wird in den Diagrammen für die Anzeige von Standardabweichung und QR verwendet",
            Initializer.standardTextProvider);

    public static final TextOption DATE_QUESTION_MONTHS = new TextOption(
        "general_result:date_questions_months", "Datumsfrage: Text für Monate",
        new LocalizedDefaultProvider("resultdocument.datequestion.months"),
            "Dieser Text wird in den Diagrammen für die Anzeige von Standardabweichung und QR verwendet",
            Initializer.standardTextProvider);

    public static final YesNoSetting2 HISTOGRAM_BORDER_EMPTY_FIELDS = new YesNoSetting2(
        "general_result:histogram_border_empty_fields", "Histogramm: Rahmen um nicht genutzte Histogrammflächen drucken",
        true);

    /**
     * Same as {@link #EVAL_SHORT_NAME}.
     */
    public static final TextSetting2 EVAL_SHORT = EVAL_SHORT_NAME;

    /**
     * Same as {@link #INTERMEDIATE_RESULTS_WATERMARK}.
     */
    public static final TextOption INTERMEDIATE_WATERMARK = INTERMEDIATE_RESULTS_WATERMARK;

    /**
     * Same as {@link #HISTOGRAM_LEGEND_SIZE}: the size of the graphical legend, whose factor scales
     * the legend of the indicator tables.
     */
    public static final EnumSetting2<FontSizeEnum> LEGEND_SCALE = HISTOGRAM_LEGEND_SIZE;

    /**
     * Same as {@link #LEGEND_INDICATOR_REFERENCE}.
     */
    public static final TextOption LEGEND_INDICATOR_REFERENCE_NAME = LEGEND_INDICATOR_REFERENCE;

    /**
     * The texts of the participant filters by their comparison, see
     * {@link #FILTER_PARTICIPANT_EMPTY} and the options that follow it.
     */
    public static final TextOption FILTER_IS_EMPTY = FILTER_PARTICIPANT_EMPTY;
    /**
     * Each alias from here down is the same object as the participant option it names. It
     * therefore reads the same stored value and adds no second entry to ALL_ITEMS.
     */
    public static final TextOption FILTER_IS_NOT_EMPTY = FILTER_PARTICIPANT_NOT_EMPTY;
    public static final TextOption FILTER_CONTAINS = FILTER_PARTICIPANT_CONTAINS;
    public static final TextOption FILTER_BEGINS_WITH = FILTER_PARTICIPANT_BEGINS_WITH;
    public static final TextOption FILTER_ENDS_WITH = FILTER_PARTICIPANT_ENDS_WITH;
    public static final TextOption FILTER_EQUALS = FILTER_PARTICIPANT_EQUALS;
    public static final TextOption FILTER_NOT_EQUALS = FILTER_PARTICIPANT_NOT_EQUAL;

    /**
     * Filled only by the static initializer, which must stay below this declaration because it
     * puts into the map. As a LinkedHashMap it keeps GroupMode declaration order. Modes with a
     * null property key get no entry.
     */
    public static final Map<GroupMode, TextOption> GROUP_NAMES = new LinkedHashMap<>();

    /**
     * The two fixed group-name options, one for a single event and one for several. They follow
     * the main list in ALL_ITEMS, ahead of the per-mode options.
     */
    public static final TextOption GROUP_NAME_SINGLE = new TextOption(
        "general_result:group_name_va_single", "Gruppenname: Einzelne Veranstaltung",
        new LocalizedDefaultProvider("goupname.veranstaltung.single"), GROUP_TYPE_HINT, Initializer.compactTextProvider);

    public static final TextOption GROUP_NAME_MULTI = new TextOption(
        "general_result:group_name_va_multi", "Gruppenname: Mehrere Veranstaltungen",
        new LocalizedDefaultProvider("goupname.veranstaltung.multi"), GROUP_TYPE_HINT, Initializer.compactTextProvider);

    /**
     * Neither logo option has a help text or a text provider. createLogos wraps each one in a
     * LocalizedFile for the evaluation.
     */
    public static final ImageParameter LOGO_RIGHT = new ImageParameter(
        "general_result:results_pdf_logo_right", "Logo für PDF-Auswertungen, rechts",
        null, null, false);

    public static final ImageParameter LOGO_LEFT = new ImageParameter(
        "general_result:results_pdf_logo_left", "Logo für PDF-Auswertungen, links",
        null, null, false);

    /**
     * The help embeds the required paragraph style names from ReportStyles, so that list is fixed
     * into the text at class load. A WordTemplateProvider is passed as the last argument.
     */
    public static final ImageParameter DOCX_TEMPLATE = new ImageParameter(
        "general_result:results_docx_template", "Vorlage für Word-Auswertungen",
        HtmlTags.wrapHtml(HtmlTags.wrapH2("Vorlage für DocX-Auswertungen")
            + "<br />Hier kann ein Word-Dokument im DocX-Format gewählt werden, welches dann als Vorlage für"
            + " Auswertungen im DocX-Format verwendet wird.<br />In der Formatvorlage müssen"
            + " Absatzformatierungen mit den folgenden Namen enthalten sein:\n"
            + HtmlTags.bulletList(null, ReportStyles.requiredStyleNames)
            + "<p>Sie können die \"Systemvorlage\" herunterladen und nach Ihren Bedürfnissen anpassen."
            + " Wichtig ist hierbei, dass die oben genannten Absatzformatierungen namentlich"
            + " erhalten bleiben - diese können jedoch in Schrift, Form und Farbe umgestaltet werden.</p>"
            + "<p>Um die Vorlagen anzupassen, öffnen Sie das entsprechende Formatvorlagen-Fenster.</p>"),
        null, false, new WordTemplateProvider());


    /**
     * Built like DOCX_TEMPLATE, but with the compact text provider and a
     * PowerPointTemplateProvider. Its help names no required styles.
     */
    public static final ImageParameter PPTX_TEMPLATE = new ImageParameter(
        "general_result:results_pptx_template", "Vorlage für Powerpoint-Auswertungen",
        HtmlTags.wrapHtml(HtmlTags.wrapH2("Vorlage für Powerpoint-Auswertungen")
            + "<br />Hier kann ein Powerpoint-Dokument im PPTX-Format gewählt werden, welches dann als Vorlage für"
            + " Auswertungen im PPTX-Format verwendet wird.<br />"
            + "<p>Sie können die \"Systemvorlage\" herunterladen und nach Ihren Bedürfnissen anpassen."
            + " Wichtig ist hierbei, dass alle vorhandenen Folien erhalten bleiben.<br />Die in den "
            + "Folien enthaltenen Texte dienen als Platzhalter, Sie können diese in Schrift, Form und "
            + "Farbe, sowie in der Positionierung umgestalten - die Texte selbst müssen jedoch unverändert bleiben."),
        Initializer.compactTextProvider, false, new PowerPointTemplateProvider());

    /**
     * Set once, at the end of the static initializer and after ALL_ITEMS, so the instance exists
     * as soon as class initialization completes.
     */
    private static EvalMode INSTANCE;

    /**
     * Every registered setting, in the order getParams returns them. Aliases such as EVAL_SHORT
     * add no entries because they are the same objects.
     */
    private static final Setting2[] ALL_ITEMS;

    static
    {
        // Copied into an ArrayList because List.of returns an unmodifiable list, and the
        // group-name options still have to be appended below. The order written here is the order
        // callers of getParams see.
        final List<Setting2> all = new ArrayList<>(List.of(EVAL_SHORT_NAME, LOGO_RIGHT, LOGO_LEFT,
            HISTOGRAM_LEGEND_CIRCLES, HISTOGRAM_LEGEND_BARS, NUM_ANSWERS_LEGEND, NUM_REFUSES_LEGEND,
            MEDIAN_ANSWER_LEGEND, COMPARISON_EXCLUDED, OTHER_ANSWERS_HEADING, FREETEXT_COMMENTS_HEADING,
            FREETEXT_ENUMERATE, FREETEXT_UNITE,
            FREETEXT_HINT_NON_ANSWERED, COMMENTS_TEMPLATE, COMMENTS_EMPTY_TEMPLATE, HISTOGRAM_TEXT_POSITION_PDF,
            ANSWERS_DISPLAY_ALGORITHM, MEDIAN_ANSWER_MARK, HISTOGRAM_NUM_SCALE,
            ANSWERS_NOT_VISIBLE_HINT, HISTOGRAM_BORDER_EMPTY_FIELDS, FREETEXT_HINT_PUBLIC, COMPARISON_SCOPE,
            MC_QUESTIONS_POPULATION, INCLUDE_PENDING, INTERMEDIATE_RESULTS_WATERMARK, DETAIL_COVER_HEADING,
            TUTORIAL_COVER_HEADING, LECTURER_COVER_LANGUAGES, TUTOR_COVER_LANGUAGES, DOCX_TEMPLATE,PPTX_TEMPLATE,
            DATE_QUESTION_DAYS, DATE_QUESTION_MONTHS, FILTER_HINT_MATCH_ALL, FILTER_LANGUAGE, FILTER_HINT_MATCH_ONE,
            FILTER_ANSWER, FILTER_DATE, FILTER_PARTICIPANT_EMPTY, FILTER_PARTICIPANT_NOT_EMPTY,
            FILTER_PARTICIPANT_CONTAINS, FILTER_PARTICIPANT_BEGINS_WITH, FILTER_PARTICIPANT_ENDS_WITH,
            FILTER_PARTICIPANT_EQUALS, FILTER_PARTICIPANT_NOT_EQUAL, HISTOGRAM_LEGEND_SIZE,
            HISTOGRAM_LEGEND_POSITION, LEGEND_MEAN_VALUE, LEGEND_STD_DEV, LEGEND_REFERENCE_GROUP,
            LEGEND_LEFT_SCALE_MARK, LEGEND_RIGHT_SCALE_MARK, LEGEND_SCALE_MARKS_BESIDE, LEGEND_SCALE_ANSWER,
            LEGEND_RELATIVE_FREQ, LEGEND_ABSOLUTE_FREQ, LEGEND_N, LEGEND_NZ, LEGEND_MEDIAN_ANSWER,
            LEGEND_MEDIAN, LEGEND_QUARTILE_1, LEGEND_QUARTILE_3, LEGEND_QUARTILE_RANGE, LEGEND_INDICATOR_NAME,
            LEGEND_INDICATOR_EXAMPLE, LEGEND_INDICATOR_BEST, LEGEND_INDICATOR_WORST, LEGEND_INDICATOR_REFERENCE,
            LEGEND_INDICATOR_REF_STD_DEV, LEGEND_INDICATOR_DEVIATION));

        // The two fixed group-name options go after the main list and before the per-mode ones.
        all.addAll(List.of(GROUP_NAME_SINGLE, GROUP_NAME_MULTI));

        // one group name setting per group mode that has a property key
        for (final GroupMode mode : GroupMode.values())
        {
            final String propKey = mode.getPropertyKey();

            // A null property key means the mode has no group-name setting of its own. Such a mode
            // is skipped and gets neither an option nor a GROUP_NAMES entry.
            if (propKey != null)
            {
                // Each per-mode option uses the property key as its storage key, the mode's short
                // label in its name and the mode's default value as a plain default. A
                // ReportCondition for that mode is its last argument.
                final TextOption groupTextOption =
                    new TextOption(propKey, "Gruppenname: " + mode.getShortLabel(), mode.getDefaultValue(),
                        GROUP_TYPE_HINT, new ReportCondition(mode));

                // Registered both in the lookup map that getGroupName uses and in the list behind
                // getParams, so both always hold the same per-mode options.
                GROUP_NAMES.put(mode, groupTextOption);

                all.add(groupTextOption);
            }
        }

        // Frozen into an array once all appends are done. getItemCount reports its length, so
        // adding a setting anywhere above changes that count.
        ALL_ITEMS = all.toArray(new Setting2[0]);

        // Created last, so ALL_ITEMS is already assigned if construction of the section asks for
        // getParams.
        INSTANCE = new EvalMode();
    }

    /**
     * Has no initializer, so it stays null until the first splitGraphicalLegend call builds it.
     * Only that synchronized method reads or writes it.
     */
    private static Pattern SPLIT_PATTERN;

    /**
     * Returns the instance made by the static initializer. No lazy creation is needed, because
     * class initialization completes before this method can return.
     */
    public static EvalMode getInstance()
    {
        return INSTANCE;
    }

    /**
     * Private, so the instance made by the static initializer stays the only one.
     */
    private EvalMode()
    {

    }

    @Override
    public Setting2[] getParams()
    {
        // Returns the same array object on every call rather than a copy.
        return ALL_ITEMS;
    }

    @Override
    public String getDescription()
    {
        return "Allgemeine Auswertungseinstellungen";
    }

    @Override
    public String shortTitle()
    {
        return "Allgemein";
    }

    /**
     * Reads the stored scope key from conf and maps it through EventScope.fromKey. getEventScope
     * delegates here.
     */
    public static EventScope getComparisonValue(final TextStore conf)
    {
        return EventScope.fromKey(COMPARISON_SCOPE.readValue(conf));
    }

    /**
     * Same as {@link #getComparisonValue(TextStore)}.
     */
    public static EventScope getEventScope(final TextStore conf)
    {
        return getComparisonValue(conf);
    }

    /**
     * Reads the bar legend in the given language and fills its three placeholders. numAnswers and
     * numRefuses are flag settings supplied by the caller and are checked against the same conf.
     */
    public static String getBarsLegend(final TextStore conf, final Language language,
        final YesNoSetting2 numAnswers, final YesNoSetting2 numRefuses)
    {
        return replacePlaceholders(HISTOGRAM_LEGEND_BARS.readValue(conf, language), conf, language, numAnswers,
            numRefuses);
    }

    /**
     * Same steps as getBarsLegend, but starts from the circle legend text.
     */
    public static String getCirclesLegend(final TextStore conf, final Language language,
        final YesNoSetting2 numAnswers, final YesNoSetting2 numRefuses)
    {
        return replacePlaceholders(HISTOGRAM_LEGEND_CIRCLES.readValue(conf, language), conf, language, numAnswers,
            numRefuses);
    }

    /**
     * Replace the placeholders in the text legend by given strings.
     * @param text The legend text containing the placeholders.
     * @param conf Report which probably contains the texts for placeholders
     * @param language language translation
     * @param numAnswers Flag indicating whether the number of answers is supposed to be printed.
     * @param numRefuses Flag indicating whether the number of refusals is supposed to be printed.
     * @return The generated text containing the (substituted) placeholders.
     */
    private static String replacePlaceholders(final String text, final TextStore conf, final Language language,
        final YesNoSetting2 numAnswers, final YesNoSetting2 numRefuses)
    {
        final String legendText = text;

        // if median is marked placeholder needs to be replaced
        String replacement = null;
        // The median text depends on the stored MEDIAN_ANSWER_MARK. When the flag is off, or the
        // configured text is empty, emptyToNull passes null on, so both cases are handled the same
        // way.
        if (MEDIAN_ANSWER_MARK.getBoolean(conf))
        {
            replacement = MEDIAN_ANSWER_LEGEND.readValue(conf, language);
        }

        // replace medianpoint text
        final String medianLegend = Stuff.replacePlaceholder(legendText, "mediananswertext",
            Stuff.prepareReplacement(Stuff.emptyToNull(replacement, true)));

        // Reset before each pass. Without it, a switched-off answer count would inherit the median
        // text from the pass before.
        replacement = null;
        // Each pass works on the output of the previous one, in the order median answer, answer
        // count, refusal count.
        if (numAnswers.getBoolean(conf))
        {
            replacement = NUM_ANSWERS_LEGEND.readValue(conf, language);
        }

        // replace number of answers text
        final String nValueLegend =
            Stuff.replacePlaceholder(medianLegend, "nvaluetext",
                Stuff.prepareReplacement(Stuff.emptyToNull(replacement, true)));


        // Reset again, for the same reason, before the refusal-count pass.
        replacement = null;
        if (numRefuses.getBoolean(conf))
        {
            replacement = NUM_REFUSES_LEGEND.readValue(conf, language);
        }

        // replace number of refusals text
        return Stuff.replacePlaceholder(nValueLegend, "nzvaluetext",
            Stuff.prepareReplacement(Stuff.emptyToNull(replacement, true)));
    }

    /**
     * Counts every registered setting, including the per-mode group names added at class load.
     * Aliases are not counted.
     */
    public static int getItemCount()
    {
        return ALL_ITEMS.length;
    }

    /**
     * Retrieves the texts for the parts of the graphical legend from report settings.
     * @param setting The target setting map where the texts will be saved.
     * @param report The report to get the texts from.
     * @param language The language of the texts.
     */
    public static void fillGraphicalLegend(final SettingsMap setting, final TextStore report,
        final Language language)
    {
        // Each legend text is read in the given language and written under its own ColorKey. Only
        // the scale-marks flag and the quartile switch are written with setBoolean.
        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_LEFT_SCALE_MARK,
            LEGEND_LEFT_SCALE_MARK.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_RIGHT_SCALE_MARK,
            LEGEND_RIGHT_SCALE_MARK.readValue(report, language));

        setting.setBoolean(ColorKey.HISTO_GRAPHICAL_LEGEND_SCALE_MARKS_BESIDE,
            LEGEND_SCALE_MARKS_BESIDE.getBoolean(report));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_SCALE_ANSWER,
            LEGEND_SCALE_ANSWER.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_RELATIVE_FREQUENCY,
            LEGEND_RELATIVE_FREQ.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_ABSOLUTE_FREQUENCY,
            LEGEND_ABSOLUTE_FREQ.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_N, LEGEND_N.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_NZ, LEGEND_NZ.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_MEDIAN_ANSWER,
            LEGEND_MEDIAN_ANSWER.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_REFRENCE_GROUP,
            LEGEND_REFERENCE_GROUP.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_MEAN_VALUE,
            LEGEND_MEAN_VALUE.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_STDDEV,
            LEGEND_STD_DEV.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_MEDIAN,
            LEGEND_MEDIAN.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_1_QUARTILE,
            LEGEND_QUARTILE_1.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_3_QUARTILE,
            LEGEND_QUARTILE_3.readValue(report, language));

        setting.setValue(ColorKey.HISTO_GRAPHICAL_LEGEND_INTER_QUARTILE_RANGE,
            LEGEND_QUARTILE_RANGE.readValue(report, language));

        // True only when the display algorithm reads MEDIAN. For example, MEDIAN gives true, while
        // the default MEAN gives false.
        setting.setBoolean(ColorKey.HISTO_GRAPHICAL_LEGEND_USE_QUARTILES,
            ANSWERS_DISPLAY_ALGORITHM.getEnum(report) == SummaryStatType.MEDIAN);

    }

    /**
     * Adds all setting items needed for storing the data for the second part of legend which is drawn
     * directly below the histogram to the given set.
     * @param targetSet The set to which the items will be added.
     */
    public static void addLegendScaleItems(final Set<Setting2> targetSet)
    {
        // add settings necessary for second part of legend
        targetSet.add(LEGEND_LEFT_SCALE_MARK);
        // Adds only text options; LEGEND_SCALE_MARKS_BESIDE is not among them. Since the target is
        // a Set, items already present are left as they are.
        targetSet.add(LEGEND_RIGHT_SCALE_MARK);
        targetSet.add(LEGEND_SCALE_ANSWER);
        targetSet.add(LEGEND_RELATIVE_FREQ);
        targetSet.add(LEGEND_ABSOLUTE_FREQ);
        targetSet.add(LEGEND_N);
        targetSet.add(LEGEND_NZ);
        targetSet.add(LEGEND_MEDIAN_ANSWER);
        targetSet.add(LEGEND_REFERENCE_GROUP);
        targetSet.add(LEGEND_MEAN_VALUE);
        targetSet.add(LEGEND_STD_DEV);
        targetSet.add(LEGEND_MEDIAN);
        targetSet.add(LEGEND_QUARTILE_1);
        targetSet.add(LEGEND_QUARTILE_3);
        targetSet.add(LEGEND_QUARTILE_RANGE);
    }

    /**
     * Adds all setting items needed for storing the data for a graphical legend of an indicator profile
     * to the given set.
     * @param targetSet The set to which the items will be added.
     */
    public static void addIndicatorItems(final Set<Setting2> targetSet)
    {
        // Adds the seven indicator-profile texts. Because the target is a Set, a second call on
        // the same set changes nothing.
        targetSet.add(LEGEND_INDICATOR_NAME);
        targetSet.add(LEGEND_INDICATOR_EXAMPLE);
        targetSet.add(LEGEND_INDICATOR_BEST);
        targetSet.add(LEGEND_INDICATOR_WORST);
        targetSet.add(LEGEND_INDICATOR_REFERENCE);
        targetSet.add(LEGEND_INDICATOR_REF_STD_DEV);
        targetSet.add(LEGEND_INDICATOR_DEVIATION);
    }

    /**
     * Adds all setting items needed for adding the histogram with legends to the given set.
     * @param targetSet The set to which the items will be added.
     */
    public static void addHistogramLegends(final EnumSetting2<?> type, final TextStore conf,
        final Set<Setting2> targetSet, final YesNoSetting2 numAnswers, final YesNoSetting2 numRefuses)
    {
        // check whether pie chart or barchart is chosen
        if (type.getEnum(conf) == ChartType3.BALKEN)
        {
            // Only BALKEN selects the bar legend. Any other value of the given setting selects the
            // circle legend, which mirrors the choice between getBarsLegend and getCirclesLegend.
            targetSet.add(HISTOGRAM_LEGEND_BARS);
        }
        else
        {
            targetSet.add(HISTOGRAM_LEGEND_CIRCLES);
        }

        // if median is marked infotext needs to be written
        if (MEDIAN_ANSWER_MARK.getBoolean(conf))
        {
            // Checks the same stored flag as replacePlaceholders, so the set holds the median text
            // exactly when the legend would use it.
            targetSet.add(MEDIAN_ANSWER_LEGEND);
        }

        if (numAnswers.getBoolean(conf))
        {
            // The count texts follow the caller's flags, mirroring the checks in
            // replacePlaceholders.
            targetSet.add(NUM_ANSWERS_LEGEND);
        }

        if (numRefuses.getBoolean(conf))
        {
            targetSet.add(NUM_REFUSES_LEGEND);
        }
    }

    /**
     * Retrieves the appropriate group name parameter from the settings.
     * @param type The type of asked group name.
     * @param evaluation The related evaluation to take the setting from.
     * @return The read group name.
     */
    public static String getGroupName(final GroupMode type, final Evaluation evaluation, final Language language)
    {
        // type must be a mode with a property key, because only those modes have an entry in
        // GROUP_NAMES. The evaluation is read as a TextStore through a cast.
        return GROUP_NAMES.get(type).readValue((TextStore) evaluation, language);
    }

    /**
     * Splits the given text into all parts separated by one of the graphical legend keywords.
     * The keywords are not included in the resulting array.
     * @param input The text to be split.
     * @param limit Limit of result number.
     * @return An array of all split parts.
     */
    public static synchronized String[] splitGraphicalLegend(final String input, final int limit)
    {
        // Built on first use and then kept, so the keywords from Messages are read only once and
        // later changes to them are not picked up. Because the method is synchronized, two threads
        // cannot build the pattern at the same time.
        if (SPLIT_PATTERN == null)
        {
            // generate regex pattern
            final Set<String> keywords = Messages.getDdValueSet("graphicallegend", true);
            // For example, keywords A and B give (?:(?:\QA\E)|(?:\QB\E)). Pattern.quote makes
            // regex characters inside a keyword match literally.
            final StringBuilder regex = new StringBuilder("(?:");
            for (final String word : keywords)
            {
                regex.append("(?:").append(Pattern.quote(word)).append(")|");
            }
            // Drops the last '|' that the loop appended, before the outer group is closed.
            regex.setLength(regex.length() - 1);
            regex.append(")");

            // create pattern out of regex
            SPLIT_PATTERN = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        }

        // CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters. Following Pattern.split,
        // a positive limit gives at most that many parts, with the rest kept in the last one. A
        // limit of zero drops trailing empty parts, and a negative limit keeps them. Text before
        // the first keyword becomes the first part, even when it is empty.
        return SPLIT_PATTERN.split(input, limit);
    }

    /**
     * Creates and returns a new page image pair with images included in the report containing the logos.
     * @param evaluation The report to include the images.
     * @return The created page image pair.
     */
    public static PageImagePair createLogos(final Evaluation evaluation)
    {
        // Each logo setting is wrapped together with the evaluation. The right logo is built first
        // but passed second, since the pair is built with left, then right.
        final LocalizedFile right = new LocalizedFile(LOGO_RIGHT, evaluation);
        final LocalizedFile left = new LocalizedFile(LOGO_LEFT, evaluation);

        return new PageImagePair(left, right);
    }

    /**
     * Same as {@link #createLogos(Evaluation)}: the logos of the evaluation's reports.
     */
    public static PageImagePair of(final Evaluation evaluation)
    {
        // Delegates to createLogos, so each call builds a new pair.
        return createLogos(evaluation);
    }

    /**
     * A setting that holds a list of languages as their comma-joined two-letter codes, the way
     * the paper questionnaire settings store theirs.
     */
    public static final class CoverLanguagesSetting extends AbstractSetting
    {
        CoverLanguagesSetting(final String key, final String name)
        {
            // The default joins the evaluation's languages into two-letter codes through
            // Language.twoLetterCodesString, or gives an empty text when there is no evaluation.
            // The value is stored as a short string.
            super(key, name, (evaluation, language) -> evaluation == null ? ""
                : Language.twoLetterCodesString(evaluation.getLanguages()), ParamType.SHORT_STRING);
        }

        /**
         * @return the languages stored for the store, or by default the evaluation's languages
         */
        public List<Language> getValue(final TextStore store)
        {
            // readValue comes from AbstractSetting. A null result gives a new, modifiable empty
            // list; otherwise the codes are trimmed and then parsed, so a stored " de,en " reaches
            // Language.createLanguageList as "de,en".
            final String codes = readValue(store);
            return codes == null ? new ArrayList<>() : Language.createLanguageList(codes.trim());
        }
    }
}
