package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Histogram chart report with free-text comments and other answers.
 */
public class HistogramChartDefaults extends LecturerDetailReport {

    /**
     * Singleton; the constructor is private, and the instance is created when the class is
     * initialized.
     */
    public static HistogramChartDefaults getInstance() {
        return INSTANCE;
    }


    @Override
    public Setting2[] getParams() {
        // This report has no parameters of its own.
        return new Setting2[0];
    }

    private HistogramChartDefaults() {
    }

    private static final HistogramChartDefaults INSTANCE = new HistogramChartDefaults();

    /**
     * Builds the report sections for the given context.
     *
     * @param reportContext the evaluation data
     * @param language the output language
     * @return the sections in print order
     */
    @Override
    public ReportSection[] resolveItemsWith(@NotNull TextStore reportContext, @NotNull Language language, QuestionRule calcSettings) {

        // The chart type chosen here decides between the circles legend and the bars legend
        // further down.
        final ChartType3 type = personSelectionIdLow.resolve(reportContext);

        final SettingsMap renderContext = new SettingsMap();
        renderContext.setBoolean(ColorKey.DRAW_PRIMARY_FORK, true);
        renderContext.setBoolean(ColorKey.DRAW_SECONDARY_FORK, true);
        renderContext.setBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER, true);
        renderContext.setValue(ColorKey.DRAW_FORK_STDDEV, showPageNumber.get(reportContext));

        renderContext.setValue(ColorKey.PRIMARY_FORK_COLOR, CROSS_SIZE.resolve(reportContext));
        renderContext.setValue(ColorKey.SECONDARY_FORK_COLOR, paperDefinition.resolve(reportContext));
        renderContext.setValue(ColorKey.DETAIL_FILL_COLOR, klausurXmlFile.resolve(reportContext));
        renderContext.setValue(ColorKey.DETAIL_HATCH_FILLING, Config2.get(reportContext));

        renderContext.setValue(ColorKey.HISTO_DRAW_OUTLINES, ErrorDispatcher.get(reportContext));
        renderContext.setValue(ColorKey.HISTO_PRINT_N, ErrorListener.get(reportContext));
        renderContext.setValue(ColorKey.HISTO_PRINT_NZ, pdfSaver.get(reportContext));
        renderContext.setValue(ColorKey.HISTO_MARK_MEDIAN_ANSWER, EvalMode.MEDIAN_ANSWER_MARK.get(reportContext));
        renderContext.setValue(ColorKey.HISTO_ANSWERS_NOT_VISUALIZABLE, EvalMode.ANSWERS_NOT_VISIBLE_HINT.getText(reportContext, language));

        EvalMode.fillGraphicalLegend(renderContext, reportContext, language);

        final LayoutSettings layout = new LayoutSettings(pageCount, showFillInFrames, pageTemplateText, hasPageTotal, layoutFactory, questionnaireLayout, pageNumberByPage, reportContext);

        final ChartPosition position = EvalMode.HISTOGRAM_TEXT_POSITION_PDF.resolve(reportContext);

        final EventScope constants = EvalMode.getComparisonValue(reportContext);

        // Stored in a field and shared by the chart and all text sections, so every section uses
        // the same counts.
        voteCounts = BaseEvalData.create(reportContext);

        Session2.setupChart(
                type,
                renderContext,
                position,
                voteCounts,
                layout,
                EvalMode.HISTOGRAM_BORDER_EMPTY_FIELDS.get(reportContext),
                EvalMode.MC_QUESTIONS_POPULATION.resolve(reportContext),
                EvalMode.ANSWERS_DISPLAY_ALGORITHM.resolve(reportContext),
                EvalMode.DATE_QUESTION_DAYS.getText(reportContext, language),
                EvalMode.DATE_QUESTION_MONTHS.getText(reportContext, language));

        Session2.setVoteCounts(voteCounts);

        final AlignmentEnum align = EvalMode.HISTOGRAM_LEGEND_POSITION.resolve(reportContext);
        final FontSizeEnum fontSize = EvalMode.HISTOGRAM_LEGEND_SIZE.resolve(reportContext);
        // no legend for now; it may be set at the end
        Session2.setLegend("", "", null, align, fontSize);

        Session2.setConstants(constants);

        Session2.setChartRenderOptions(false,
                true,
                getNumbering(reportContext),
                getDetailLevel(reportContext),
                null,
                new QuestionRule[0]
        );

        Session2.setEdition(Edition.get(reportContext));
        Session2.setQuestionLayouts(questionLayouts.get(reportContext));
        Session2.setKeepTogetherCount(keepTogetherCount.get(reportContext));
        Session2.setPageTemplate(pageTemplate.get(reportContext));

        final String bubberLegend;
        if (type == ChartType3.BLUBBER) {
            bubberLegend = EvalMode.getCirclesLegend(reportContext, language, ErrorListener, pdfSaver);
        } else {
            bubberLegend = EvalMode.getBarsLegend(reportContext, language, ErrorListener, pdfSaver);
        }


        Database.setConstants(constants);
        Database.setDetails(IndicatorOverview.integratedDetailsLetter.getText(reportContext, language), bubberLegend, Session2, voteCounts);
        Database.setMode(mode.get(reportContext));
        Database.setHeading(IndicatorOverview.integratedDetailsHeading.getText(reportContext, language));
        Database.setSideTable(false, "");

        // free-text comments and other answers are placed before, inline or after the chart section
        final ColumnPlacement mainComments = IndicatorOverview.freeTextAnswers.resolve(reportContext);
        final ColumnPlacement otherAnswers = IndicatorOverview.otherAnswers.resolve(reportContext);

        BufferedOutput.setActive(true);
        BufferedOutput.setPlacement(otherAnswers);
        BufferedOutput.setRenderOptions(
                false,
                true,
                getNumbering(reportContext),
                new QuestionRule[0]
        );

        ColorPalette.setCommentOptions(getCommentColumns(reportContext), getCommentStyle(reportContext));
        ColorPalette.setEnumerated(EvalMode.FREETEXT_ENUMERATE.get(reportContext));

        ColorPalette.setRenderOptions(
                false,
                true,
                getNumbering(reportContext),
                new QuestionRule[0]
        );

        // The list order is the print order, and the database section always comes first.
        final ArrayList<ReportSection> sections = new ArrayList<>();
        sections.add(Database);

        final String templateABC = EvalMode.COMMENTS_TEMPLATE.getText(reportContext, language);
        final String templateAC = EvalMode.COMMENTS_EMPTY_TEMPLATE.getText(reportContext, language);
        final String token = EvalMode.FREETEXT_HINT_NON_ANSWERED.getText(reportContext, language);
        final UniteMode uniteMode = EvalMode.FREETEXT_UNITE.resolve(reportContext);

        // With BEFORE, the comment section is added before the chart and carries no footer or
        // legend.
        if (mainComments == ColumnPlacement.BEFORE) {
            sections.add(ColorPalette);
            ColorPalette.setContent(
                    printDate.get(reportContext),
                    EvalMode.FREETEXT_COMMENTS_HEADING.getText(reportContext, language),
                    EvalMode.FREETEXT_HINT_PUBLIC.getText(reportContext, language),
                    "",
                    "",
                    "",
                    null,
                    voteCounts,
                    templateABC,
                    templateAC,
                    token,
                    uniteMode);
        }

        sections.add(Session2);
        // Inline other answers are rendered inside the chart, so they are not added as a separate
        // section; the inline link is cleared otherwise so none is left over from an earlier run.
        if (otherAnswers == ColumnPlacement.INLINE) {
            Session2.setInlineOtherAnswers(BufferedOutput);
            BufferedOutput.setInlineContent(
                    "",
                    null,
                    voteCounts,
                    templateABC,
                    templateAC, token, uniteMode);
        } else {
            Session2.setInlineOtherAnswers((InlineTextSection) null);
            if (otherAnswers == ColumnPlacement.AFTER) {
                sections.add(BufferedOutput);
                BufferedOutput.setContent(
                        printDate.get(reportContext),
                        EvalMode.OTHER_ANSWERS_HEADING.getText(reportContext, language),
                        "",
                        "", "", "",
                        null,
                        voteCounts,
                        templateABC,
                        templateAC, token, uniteMode);
            }
        }

        // Only with AFTER does the comment section itself receive the footer text and legend.
        if (mainComments == ColumnPlacement.INLINE) {
            Session2.setInlineComments(ColorPalette);
            ColorPalette.setInlineContent(
                    EvalMode.FREETEXT_HINT_PUBLIC.getText(reportContext, language),
                    Session2,
                    voteCounts,
                    templateABC,
                    templateAC, token, uniteMode);
        } else {
            Session2.setInlineComments((InlineTextSection) null);
            if (mainComments == ColumnPlacement.AFTER) {
                sections.add(ColorPalette);
                ColorPalette.setContent(
                        printDate.get(reportContext),
                        EvalMode.FREETEXT_COMMENTS_HEADING.getText(reportContext, language),
                        EvalMode.FREETEXT_HINT_PUBLIC.getText(reportContext, language), "",
                        IndicatorOverview.detailsFooterText.getText(reportContext, language),
                        bubberLegend,
                        Session2,
                        voteCounts,
                        templateABC,
                        templateAC, token, uniteMode);
            }
        }

        // the footer text and legend go to the chart or to the other answers when the comments do not carry them
        if (mainComments == ColumnPlacement.BEFORE || !sections.contains(ColorPalette)) {

            final String details = IndicatorOverview.detailsFooterText.getText(reportContext, language);
            if (!sections.contains(BufferedOutput)) {
                Session2.setLegend(details, bubberLegend, null, align, fontSize);
            } else {
                BufferedOutput.setFooterLegend(details, bubberLegend, Session2);
            }
        }


        final ReportSection[] result = sections.toArray(new ReportSection[0]);
        // Layout context is applied only after the section list is final, so every section
        // included receives it.
        ReportSection.applyContext(layout, result);

        return result;
    }
}
