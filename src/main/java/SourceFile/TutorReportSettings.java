/*
 * Defines the settings for the tutor (exercise-group) PDF report and turns their stored values
 * into the ordered list of report sections. The static setting objects carry keys, labels,
 * defaults and help texts; getParams exposes them as one array, and getCheckedParams picks the
 * settings that matter for the current choices. resolveItemsWith reads the values from a TextStore
 * and reconfigures five writer objects that the constructor creates once. It then returns those
 * writers in output order. Because the writers are fields of the instance returned by getInstance,
 * state set by one resolveItemsWith call stays until the next call overwrites it.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter fuer die PDF-Ausgabe.
 * Hier entstehen die Auswertungen fuer die Uebungsgruppenleiter.
 */
public class TutorReportSettings extends ReportType {
    /**
     * The five writers are created once in the constructor and reconfigured on every
     * resolveItemsWith call. Which of them appear in the returned array depends on the free-text
     * and other-answers placements; evaluatorWriter is always the first section.
     */
    private PersonalizedTextElement evaluatorWriter;
    private QuestionRenderer pageWriter;
    /**
     * Renders free-text answers. It is either a standalone section (placement BEFORE or AFTER) or
     * the primary delegate of pageWriter (placement INLINE), and it is also wrapped by textWriter.
     */
    private PublicCommentsFilter tableWriter;
    /**
     * Only added as a section when free text is placed BEFORE; it then carries the heading shown
     * between the free-text answers and the histograms.
     */
    private ConditionalTextFilter textWriter;
    /**
     * Renders "other" answers, either as pageWriter's secondary delegate (INLINE) or as its own
     * section (AFTER).
     */
    private OtherAnswersRenderer answerWriter;


    /**
     * resolveItemsWith builds the bar legend for BALKEN and the circle legend for BLUBBER. Any
     * other chart type gets an empty legend string.
     */
    private final static EnumSetting2<ChartType3> visualizationStyle = new EnumSetting2<ChartType3>("tut_rend", "Allgemein: Visualisierung",
            ChartType3.BLUBBER, List.of(ChartType3.PROFILE_LINE), ChartType3.class,
            "<html><h2>Visualisierung</h2><p>Die grafischen Auswertungen der einzelnen Fragen werden wahlweise mit " +
                    "einem Kreis- oder Balkenhistogramm dargestellt.</p></html>");
    /**
     * The default uses $$…$$ placeholders and [i] markup. getCheckedParams includes this setting
     * only while useHeaderFooter is on.
     */
    public final static FlagSetting2 headerText = new FlagSetting2("tutHeader", "Allgemein: Text der Kopfzeile",
            "$$evaluation$$, $$veranstaltung$$ [i]($$person$$)[/i]", ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.textFormattingHelp, ReportBuilder.HEADER_HELP), null);
    private final static YesNoSetting2 useHeaderFooter = new YesNoSetting2("tutUseHead", "Allgemein: Kopf- und Fußzeile anzeigen", true);
    private final static FlagSetting2 titleText = new FlagSetting2("tutHead", "Allgemein: Titel des Dokuments",
            new LocalizedDefaultProvider("tut.de.heading", Messages.getDdValueFormatted("displayname", true),
                    Messages.getDdValueFormatted("veranstaltung", true)), ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp, PersonalizedTextElement.HELP_TEXT), null);
    private final static ExtendedStringSetting coverLetter = new ExtendedStringSetting("tut_anschr", "Allgemein: Anschreiben",
            new LocalizedDefaultProvider("tut.de.anschreiben"),
            ComponentFactory.buildHelpText((String) null, PdfDocumentUtils.paragraphRulesHelp, TextSection.FULL_LEGEND_TEMPLATE), null);
    /**
     * resolveItemsWith passes this text to exactly one section. That section is the free-text
     * table when it is placed AFTER, otherwise answerWriter if present, otherwise pageWriter.
     */
    private final static ExtendedStringSetting endLegend = new ExtendedStringSetting("tutEndCom", "Allgemein: Legende am Ende des Dokuments",
            new LocalizedDefaultProvider("dozentresult.default.comment.at.end.it", Messages.getDdValue("graphicallegend")),
            ComponentFactory.buildHelpText("Dieser Text wird am Ende jedes Auswertungsdokumentes eingefügt", PdfDocumentUtils.allRulesHtml, ReportBuilder.END_COMMENT_HELP), null);
    /**
     * BEFORE puts the free-text table and a histogram heading ahead of the histograms, INLINE
     * attaches the table to pageWriter, and AFTER appends it as a section. Any other value adds no
     * free-text table.
     */
    private final static EnumSetting2<SummaryPosition> freeTextAnswers = new EnumSetting2<SummaryPosition>("tutInclFTA", "Allgemein: Antworten auf Freitextfragen einfügen",
            SummaryPosition.INLINE, SummaryPosition.class,
            "Wählen Sie hier, ob und wenn ja wo Antworten auf Freitextfragen " +
                    "in der Auswertung angezeigt werden.", null);
    private final static YesNoSetting2 commentSubheadings = new YesNoSetting2("tutTxtTxts", "Allgemein: Zwischenüberschriften bei Kommentaren", true);
    /**
     * Read only when free-text answers are placed BEFORE; resolveItemsWith prefixes it with a line
     * break and renders it through textWriter.
     */
    public final static FlagSetting2 histogramHeader = new FlagSetting2("tutBefDetHeaA", "Allgemein: Überschrift vor der Histogrammauswertung (nach Freitextantworten)",
            new LocalizedDefaultProvider("indiprofile.de.heading.after"), "Diese Überschrift wird nur dann angezeigt, wenn " +
            "vor den Histogrammen Freitextantworten eingefügt wurden.", null);
    private final static YesNoSetting2 showExplanations = new YesNoSetting2("tutExpl",
            "Allgemein: Erläuterungen anzeigen", true, LecturerDetailReport.getExplanationsHelp());
    private final static YesNoSetting2 showImages = new YesNoSetting2("tutImg",
            "Allgemein: Bilder aus dem Fragebogen anzeigen", true, "<html><h2>Bilder aus dem Fragebogen anzeigen</h2>"
            + "<p>Bilder, die im Fragebogen verwendet wurden, erscheinen auch in der Auswertung.</html>");
    /**
     * INLINE makes answerWriter pageWriter's secondary delegate and AFTER appends it as a section.
     * Any other value leaves it out; getCheckedParams skips the heading only for NONE.
     */
    private final static EnumSetting2<SummaryPosition> otherAnswers = new EnumSetting2<SummaryPosition>("tutOthAns",
            "Allgemein: Sonstiges-Antworten anzeigen", SummaryPosition.INLINE, List.of(SummaryPosition.BEFORE),
            SummaryPosition.class, "Wählen Sie hier, ob und wenn ja wo Sonstiges-Antworten " +
                    "in der Auswertung angezeigt werden.", null);
    /**
     * The default pattern is computed per evaluation and language by buildFileName, and getFormat
     * returns this setting.
     */
    public final static FlagSetting2 filenamePattern = new FlagSetting2("tutFilPat", "Allgemein: Namensmuster für Übungsgruppendetails",
            (evaluation, language) -> buildFileName(evaluation, language), null, AcceptAllFilter.INSTANCE);
    private final static YesNoSetting2 showStdDev = new YesNoSetting2("tutStdDev",
            "Histogramm: Standardabweichung/ Quartile anzeigen", true, ComponentFactory.buildHelpText("Wenn diese Option aktiviert ist, " +
            "so werden unter den Histogrammen neben Mittelwert bzw. Schätzmedian auch die Standardabweichung bzw. das erste und " +
            "dritte Quartil visualisiert.", (String) null, (String) null));
    private final static ColorSetting fillColor = new ColorSetting("tutFillCol",
            "Histogramm: Füllfarbe der Balken bzw. Kreise", UiColors.highlightColor);
    protected final static YesNoSetting2 hatchFill = new YesNoSetting2("tutHatchFill",
            "Histogramm: Balken bzw. Kreise schraffieren", false);
    protected final static YesNoSetting2 drawBorder = new YesNoSetting2("tutBorder",
            "Histogramm: Rahmen um Balken zeichnen", true);
    /**
     * getLockLevel reads this setting for an evaluation.
     */
    private final static EnumSetting2<PrintOption> pdfLock = new EnumSetting2<PrintOption>("tutPdfLock",
            "PDF-Dokument sperren", PrintOption.NONE, List.of(PrintOption.USER_PASSWORD),
            PrintOption.class, PrintOption.getHelpText(), null);
    private final static ColorSetting primaryColor = new ColorSetting("tutPrimCol", "Histogramm: Farbe des Mittelwertes", UiColors.accentColor);
    private final static ColorSetting secondaryColor = new ColorSetting("tutSecCol", "Histogramm: Farbe des Vergleichsmittelwertes", UiColors.greyColor);
    private final static YesNoSetting2 showN = new YesNoSetting2("tutShowN", "Histogramm: Anzahl N (Grundmenge) einblenden", false);
    private final static YesNoSetting2 showNz = new YesNoSetting2("turShowNz", "Histogramm: Anzahl Nz (Verweigerungen) einblenden", false);
    private final static YesNoSetting2 showPercent = new YesNoSetting2("tutHistPer", "Histogramm: Prozentwerte zusätzlich einblenden", false);
    /**
     * Defaults are rounded to whole numbers: 7 for the header, 14 for the title, 12 (from 11.9)
     * for headings, 10 (from 10.01) for subheadings, 7 for text and 6 (from 5.6) for graphs. These
     * six sizes and lineSpacing feed the ReportLayout built in resolveItemsWith.
     */
    private final static IntegerSetting2 headerFontSize = new IntegerSetting2("tutHeadFS", "Layout: Schriftgröße Kopfzeile",
            Math.round(7f), 1, "Hier können Sie die Schriftgröße der Kopfzeile für das PDF einstellen.", null);
    private final static IntegerSetting2 titleFontSize = new IntegerSetting2("tutDHingFS", "Layout: Schriftgröße Dokumententitel",
            Math.round(14f), 1, "Hier können Sie die Schriftgröße des Dokumententitels für das PDF einstellen.", null);
    private final static IntegerSetting2 headingFontSize = new IntegerSetting2("tutHeingFS", "Layout: Schriftgröße Überschriften",
            Math.round(11.9f), 1, "Hier können Sie die Schriftgröße der Überschriften für das PDF einstellen.", null);
    private final static IntegerSetting2 subheadingFontSize = new IntegerSetting2("tutSHingFS", "Layout: Schriftgröße Unterüberschriften",
            Math.round(10.01f), 1, "Hier können Sie die Schriftgröße der Unterüberschriften für das PDF einstellen.", null);
    private final static IntegerSetting2 baseFontSize = new IntegerSetting2("tutBaseFS", "Layout: Schriftgröße Text",
            Math.round(7f), 1, "Hier können Sie die Basisschriftgröße für das PDF einstellen.", null);
    protected final static IntegerSetting2 graphFontSize = new IntegerSetting2("tutBaseGFS", Messages.getString("settings.layout.font.size.graph.name"),
            Math.round(5.6f), 1, Messages.getString("settings.layout.font.size.graph.help"), null);
    /**
     * Per the help text, the value is a percentage of the font size.
     */
    private final static IntegerSetting2 lineSpacing = new IntegerSetting2("tutLSpace", "Layout: Zeilenabstand",
            UnitConverter.defaultLayout.getLineSpacing(), 1, "Hier können Sie den Zeilenabstand in PDF-Auswertungen " +
            "in Prozent der Schriftgröße einstellen.", null);
    /**
     * getParams exposes exactly this array, and it contains every setting declared above. A new
     * setting must be added here to appear through getParams.
     */
    private static Setting2[] settings =  {visualizationStyle, headerText, useHeaderFooter, titleText, coverLetter, endLegend,
        freeTextAnswers, commentSubheadings, histogramHeader, showExplanations, showImages, otherAnswers, filenamePattern,
        showStdDev, fillColor, hatchFill, primaryColor, secondaryColor, showN, showNz, showPercent, headerFontSize, titleFontSize,
            headingFontSize, subheadingFontSize, baseFontSize, graphFontSize, lineSpacing, drawBorder, pdfLock};

    private static TutorReportSettings instance = new TutorReportSettings();
    /**
     * Returns the eagerly created instance. All its callers share one set of writer objects.
     */
    public static TutorReportSettings getInstance() {
        return instance;
    }

    /**
     * The report type of the tutor reports, see {@link #getInstance()}.
     */
    public static ReportType getReportType() {
        // Returns the same object as getInstance, typed as ReportType.
        return getInstance();
    }


    @Override
    public Setting2[] getParams() {
        return settings;
    }


    @Override
    public String getDescription() {
        return "Einstellungen für Übungsgruppendetails";
    }

    @Override
    public String shortTitle() {
        return "Übungsgruppendetails";
    }

    @Override
    public String displayTitle() {
        return "Übungsgruppen";
    }


    /**
     * tableWriter must be created before textWriter, because it is passed into textWriter's
     * constructor.
     */
    public TutorReportSettings() {
        evaluatorWriter = new PersonalizedTextElement();
        pageWriter = new QuestionRenderer();
        tableWriter = new PublicCommentsFilter();
        textWriter = new ConditionalTextFilter(null, null, tableWriter);
        answerWriter = new OtherAnswersRenderer();
    }

    @Override
    public TeachingRole createSection() {
        return TeachingRole.TUTOR;
    }

    @Override
    protected Set<Setting2> getCheckedParams(TextStore from) {
        Set<Setting2> preCheck = new HashSet<>();
        preCheck.add(EvalMode.ANSWERS_NOT_VISIBLE_HINT);
        EvalMode.addLegendScaleItems(preCheck);
        EvalMode.addHistogramLegends(visualizationStyle, from, preCheck, showN, showNz);
        preCheck.add(coverLetter);
        preCheck.add(titleText);
        if (useHeaderFooter.getBoolean(from)) {
            preCheck.add(headerText);
        }
        if (freeTextAnswers.getEnum(from) == SummaryPosition.BEFORE) {
            preCheck.add(histogramHeader);
        }
        preCheck.add(EvalMode.FREETEXT_COMMENTS_HEADING);
        preCheck.add(EvalMode.FREETEXT_HINT_PUBLIC);
        if (otherAnswers.getEnum(from) != SummaryPosition.NONE) {
            preCheck.add(EvalMode.OTHER_ANSWERS_HEADING);
        }
        return preCheck;
    }

    /**
     * Builds the default file-name pattern from placeholders. For German with the SEKRETARIATE
     * feature allowed it returns
     * "Uebung_$$nummer$$_$$sekretariat$$_$$nachname$$_$$vorname$$_$$veranstaltung$$". For any
     * other language, without that feature, it returns
     * "Assistant_$$nummer$$_$$nachname$$_$$vorname$$_$$veranstaltung$$".
     */
    private static String buildFileName(Evaluation of, Language forLanguage) {
        StringBuilder sb = new StringBuilder();
        if (Language.getLanguage("de").equals(forLanguage)) {
            sb.append("Uebung");
        } else {
            sb.append("Assistant");
        }
        sb.append("_$$nummer$$");

        if (Initializer.isFeatureAllowed(Feature.SEKRETARIATE)) {
            sb.append("_$$sekretariat$$");
        }

        sb.append("_$$nachname$$_$$vorname$$_$$veranstaltung$$");
        return sb.toString();
    }

    @Override
    public PrintOption getLockLevel(Evaluation from) {
        return pdfLock.getEnum((TextStore) from);
    }

    @Override
    public FlagSetting2 getFormat() {
        return filenamePattern;
    }

    @Override
    public String formatValue(Course course, Person of, int[] values, BaseEvalData votes) {
        if (values == null) {
            return null;
        }
        return course.getThresholdMessage(values[0], values[1], of, false, votes);
    }


    @Override
    protected ReportSection[] resolveItemsWith(@NotNull TextStore params, @NotNull Language language, QuestionRule rule) {
        // Chart options for pageWriter. The three fork and axis flags are always on; the other
        // entries come from the histogram settings and the shared EvalMode settings.
        SettingsMap paramValues = new SettingsMap();
        paramValues.setBoolean(ColorKey.DRAW_PRIMARY_FORK, true);
        paramValues.setBoolean(ColorKey.DRAW_SECONDARY_FORK, true);
        paramValues.setBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER, true);
        paramValues.setBoolean(ColorKey.DRAW_FORK_STDDEV, showStdDev.getBoolean(params));
        paramValues.setValue(ColorKey.PRIMARY_FORK_COLOR, primaryColor.getColor(params));
        paramValues.setValue(ColorKey.SECONDARY_FORK_COLOR, secondaryColor.getColor(params));
        paramValues.setValue(ColorKey.DETAIL_FILL_COLOR, fillColor.getColor(params));
        paramValues.setBoolean(ColorKey.DETAIL_HATCH_FILLING, hatchFill.getBoolean(params));
        paramValues.setBoolean(ColorKey.HISTO_DRAW_OUTLINES, drawBorder.getBoolean(params));
        paramValues.setBoolean(ColorKey.HISTO_PRINT_N, showN.getBoolean(params));
        paramValues.setBoolean(ColorKey.HISTO_PRINT_NZ, showNz.getBoolean(params));
        paramValues.setBoolean(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, showPercent.getBoolean(params));
        paramValues.setBoolean(ColorKey.HISTO_MARK_MEDIAN_ANSWER, EvalMode.MEDIAN_ANSWER_MARK.getBoolean(params));
        paramValues.setValue(ColorKey.HISTO_ANSWERS_NOT_VISUALIZABLE, EvalMode.ANSWERS_NOT_VISIBLE_HINT.readValue(params, language));
        EvalMode.fillGraphicalLegend(paramValues, params, language);
        ReportLayout layout = new ReportLayout(headerFontSize, titleFontSize, headingFontSize, subheadingFontSize, baseFontSize, graphFontSize, lineSpacing, params);
        ChartPosition splitMode = EvalMode.HISTOGRAM_TEXT_POSITION_PDF.getEnum(params);
        EventScope comparisonValue = EvalMode.getComparisonValue(params);
        // Stays empty unless the chart type is BALKEN or BLUBBER.
        String legend = "";
        ChartType3 type = visualizationStyle.getEnum(params);
        if (type == ChartType3.BALKEN) {
            legend = EvalMode.getBarsLegend(params, language, showN, showNz);
        } else if (type == ChartType3.BLUBBER) {
            legend = EvalMode.getCirclesLegend(params, language, showN, showNz);
        }

        // The title section receives the cover letter, the chart legend and pageWriter. The header
        // text is used only if useHeaderFooter is on.
        evaluatorWriter.configure(coverLetter.readValue(params, language), legend, pageWriter, context);
        evaluatorWriter.setText(titleText.readValue(params, language));
        evaluatorWriter.setAlternateText(useHeaderFooter.getBoolean(params), headerText.readValue(params, language));
        pageWriter.configure(type, paramValues, splitMode, context, layout,
                EvalMode.HISTOGRAM_BORDER_EMPTY_FIELDS.getBoolean(params),
                EvalMode.MC_QUESTIONS_POPULATION.getEnum(params),
                EvalMode.ANSWERS_DISPLAY_ALGORITHM.getEnum(params),
                EvalMode.DATE_QUESTION_DAYS.readValue(params, language),
                EvalMode.DATE_QUESTION_MONTHS.readValue(params, language));
        pageWriter.configureOptions(true, false,
                false, false, null);
        pageWriter.setEventScope(comparisonValue);
        pageWriter.setFooterEnabled(showExplanations.getBoolean(params));
        pageWriter.setBoxEnabled(showImages.getBoolean(params));

        // Read once here, because it decides both the delegate wiring and whether answerWriter
        // becomes a section.
        SummaryPosition answerMode = otherAnswers.getEnum(params);
        answerWriter.setShowOther(true);
        answerWriter.setPlacement(answerMode);
        answerWriter.setRenderers(true, false, false);

        tableWriter.setOptions(true, false);
        tableWriter.setAnonymized(EvalMode.FREETEXT_ENUMERATE.getBoolean(params));
        tableWriter.configure(true, false, false);

        // Order of additions is the output order, so pageWriter must be added after the BEFORE
        // block and before the AFTER sections.
        ArrayList<ReportSection> sections = new ArrayList<>();
        sections.add(evaluatorWriter);
        String templateContent = EvalMode.COMMENTS_TEMPLATE.readValue(params, language);
        String errorTemplate = EvalMode.COMMENTS_EMPTY_TEMPLATE.readValue(params, language);
        String emptyCommentHint = EvalMode.FREETEXT_HINT_NON_ANSWERED.readValue(params, language);
        UniteMode uniteFreeTextAnswer = EvalMode.FREETEXT_UNITE.getEnum(params);
        SummaryPosition freeTextMode = freeTextAnswers.getEnum(params);
        // For BEFORE, textWriter is configured with empty texts and setEnabled(false), with only
        // the third source enabled. Its text is a line break followed by the histogram heading, so
        // the heading sits between the answers and the charts.
        if (freeTextMode == SummaryPosition.BEFORE) {
            sections.add(tableWriter);
            tableWriter.configureQuestion(commentSubheadings.getBoolean(params),
                    EvalMode.FREETEXT_COMMENTS_HEADING.readValue(params, language),
                    EvalMode.FREETEXT_HINT_PUBLIC.readValue(params, language), "", "", "", null, context,
                    templateContent, errorTemplate, emptyCommentHint, uniteFreeTextAnswer);
            textWriter.setEnabledSources(false, false, true);
            textWriter.configure("", "", null, context);
            textWriter.setEnabled(false);
            textWriter.setText("\n" + histogramHeader.readValue(params, language));
            textWriter.setAlternateText(false, "");
            sections.add(textWriter);
        }
        sections.add(pageWriter);
        // For INLINE, pageWriter hands other answers to answerWriter. Otherwise the delegate is
        // reset to null, so a delegate set by an earlier call on these shared writers does not
        // carry over.
        if (answerMode == SummaryPosition.INLINE) {
            pageWriter.setSecondaryDelegate(answerWriter);
            answerWriter.configureStatic("", null, context, templateContent, errorTemplate, emptyCommentHint, uniteFreeTextAnswer);
        } else {
            pageWriter.setSecondaryDelegate((RowRenderer) null);
            if (answerMode == SummaryPosition.AFTER) {
                sections.add(answerWriter);
                answerWriter.configureQuestion(
                        commentSubheadings.getBoolean(params), EvalMode.OTHER_ANSWERS_HEADING.readValue(params, language),
                        "", "", "", "", null, context, templateContent, errorTemplate, emptyCommentHint, uniteFreeTextAnswer);
            }
        }
        // Same wiring for free text: INLINE makes tableWriter the primary delegate, and other
        // modes clear it.
        if (freeTextMode == SummaryPosition.INLINE) {
            pageWriter.setPrimaryDelegate(tableWriter);
            tableWriter.configureStatic(EvalMode.FREETEXT_HINT_PUBLIC.readValue(params, language), pageWriter, context, templateContent, errorTemplate, emptyCommentHint, uniteFreeTextAnswer);
        } else {
            pageWriter.setPrimaryDelegate((RowRenderer) null);
            if (freeTextMode == SummaryPosition.AFTER) {
                sections.add(tableWriter);
                // As the last section, the AFTER table also receives the end legend and the chart
                // legend.
                tableWriter.configureQuestion(commentSubheadings.getBoolean(params),
                        EvalMode.FREETEXT_COMMENTS_HEADING.readValue(params, language),
                        EvalMode.FREETEXT_HINT_PUBLIC.readValue(params, language),
                        "", endLegend.readValue(params, language), legend, pageWriter, context, templateContent, errorTemplate, emptyCommentHint, uniteFreeTextAnswer);
            }
        }
        // The end legend goes to the last section that is not the free-text table
        if (freeTextMode == SummaryPosition.BEFORE || !sections.contains(tableWriter)) {
            // Only reached when the table did not take the end legend. Example: with free text
            // NONE and other answers AFTER, the sections are evaluatorWriter, pageWriter and
            // answerWriter, so answerWriter gets the end text.
            String endText = endLegend.readValue(params, language);
            // Without an answers section pageWriter is the last section, so it also places the
            // legend using the configured position and size.
            if (!sections.contains(answerWriter)) {
                Alignment colorRule = EvalMode.HISTOGRAM_LEGEND_POSITION.getEnum(params);
                FontSizeEnum scale = EvalMode.HISTOGRAM_LEGEND_SIZE.getEnum(params);
                pageWriter.initReport(endText, legend, null, colorRule, scale);
            } else {
                answerWriter.setTexts(endText, legend, pageWriter);
            }
        }
        // Applies the shared layout to every returned section before the array is handed back.
        ReportSection[] sectionArray = sections.toArray(new ReportSection[0]);
        ReportSection.applyContext(layout, sectionArray);
        return sectionArray;
    }
}
