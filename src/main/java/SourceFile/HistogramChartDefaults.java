/*
 * Builds the sections of the histogram detail report. The inherited builder, question renderer,
 * comments filter and comment renderer are configured from the report settings. The sections are
 * returned in print order. Where the free-text comments and other answers go (before, inline or
 * after the chart) decides which objects become sections and which are attached to the chart
 * renderer as delegates. The footer text and chart legend go to exactly one place. All sections
 * share one evaluation data object and one layout.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Histogram chart report with free-text comments and other answers.
 */
public class HistogramChartDefaults extends LecturerDetailReport {

    /**
     * Returns the single instance. Each call to resolveItemsWith reconfigures the renderer objects
     * that this instance holds.
     */
    public static HistogramChartDefaults getInstance() {
        return INSTANCE;
    }


    @Override
    public Setting2[] getParams() {
        // Returns an empty array, so this report lists no settings of its own here.
        return new Setting2[0];
    }

    /**
     * Private, so INSTANCE is the only object.
     */
    private HistogramChartDefaults() {
    }

    /**
     * Created when the class is initialized. It stays valid even though it is declared after
     * getInstance.
     */
    private static final HistogramChartDefaults INSTANCE = new HistogramChartDefaults();

    /**
     * Builds the report sections for the given context.
     *
     * @param reportContext the evaluation data
     * @param language the output language
     * @return the sections in print order
     */
    @Override
    public ReportSection[] resolveItemsWith(@NotNull TextStore reportContext, @NotNull Language language, QuestionRule rule) {

        // The chart type later decides between the circles legend and the bars legend.
        final ChartType3 type = detailsVisualization.getEnum(reportContext);

        // Rendering flags and colors keyed by ColorKey. Primary and secondary forks and the
        // centered y-axis label are always on. Every other entry comes from the settings.
        final SettingsMap renderContext = new SettingsMap();
        renderContext.setBoolean(ColorKey.DRAW_PRIMARY_FORK, true);
        renderContext.setBoolean(ColorKey.DRAW_SECONDARY_FORK, true);
        renderContext.setBoolean(ColorKey.HISTO_PRINT_Y_AXIS_CENTER, true);
        renderContext.setBoolean(ColorKey.DRAW_FORK_STDDEV, showStddev.getBoolean(reportContext));

        renderContext.setValue(ColorKey.PRIMARY_FORK_COLOR, colorPrimary.getColor(reportContext));
        renderContext.setValue(ColorKey.SECONDARY_FORK_COLOR, colorSecondary.getColor(reportContext));
        renderContext.setValue(ColorKey.DETAIL_FILL_COLOR, colorFill.getColor(reportContext));
        renderContext.setBoolean(ColorKey.DETAIL_HATCH_FILLING, hatchedFilling.getBoolean(reportContext));

        renderContext.setBoolean(ColorKey.HISTO_DRAW_OUTLINES, drawBorder.getBoolean(reportContext));
        renderContext.setBoolean(ColorKey.HISTO_PRINT_N, showN.getBoolean(reportContext));
        renderContext.setBoolean(ColorKey.HISTO_PRINT_NZ, showNz.getBoolean(reportContext));
        renderContext.setValue(ColorKey.HISTO_MARK_MEDIAN_ANSWER, EvalMode.MEDIAN_ANSWER_MARK.get(reportContext));
        renderContext.setValue(ColorKey.HISTO_ANSWERS_NOT_VISUALIZABLE, EvalMode.ANSWERS_NOT_VISIBLE_HINT.getText(reportContext, language));

        // Runs after the explicit entries, so any legend values it writes go into the same map
        // before the map reaches the renderer.
        EvalMode.fillGraphicalLegend(renderContext, reportContext, language);

        // One layout built from the configured font sizes and line spacing. At the end it is
        // applied to every section.
        final ReportLayout layout = new ReportLayout(documentHeaderFontSize, documentTitleFontSize, headingsFontSize, subheadingsFontSize, contentFontSize, graphicsFontSize, lineSpacing, reportContext);

        final ChartPosition position = EvalMode.HISTOGRAM_TEXT_POSITION_PDF.resolve(reportContext);

        final EventScope comparisonScope = EvalMode.getComparisonValue(reportContext);

        // Stores the evaluation data in the inherited context field. The builder, renderer and
        // comment sections below all receive this same object.
        context = BaseEvalData.create(reportContext);

        questionRenderer.configure(
                type,
                renderContext,
                position,
                context,
                layout,
                EvalMode.HISTOGRAM_BORDER_EMPTY_FIELDS.get(reportContext),
                EvalMode.MC_QUESTIONS_POPULATION.resolve(reportContext),
                EvalMode.ANSWERS_DISPLAY_ALGORITHM.resolve(reportContext),
                EvalMode.DATE_QUESTION_DAYS.getText(reportContext, language),
                EvalMode.DATE_QUESTION_MONTHS.getText(reportContext, language));

        // Read once. Reused at the end if the chart section has to carry the footer and legend
        // itself.
        final Alignment align = EvalMode.HISTOGRAM_LEGEND_POSITION.resolve(reportContext);
        final FontSizeEnum fontSize = EvalMode.HISTOGRAM_LEGEND_SIZE.resolve(reportContext);
        // no legend for now; it may be set at the end
        questionRenderer.initReport("", "", null, align, fontSize);

        // Both the renderer and the builder get the same comparison scope.
        questionRenderer.setEventScope(comparisonScope);

        questionRenderer.configureOptions(false,
                true,
                isCompact(reportContext),
                showsFooter(reportContext),
                null,
                new QuestionRule[0]
        );

        // These four flags come straight from boolean settings. They switch the catalog title,
        // explanations, catalog images and percent per answer.
        questionRenderer.setHeaderEnabled(showCatalogTitle.getBoolean(reportContext));
        questionRenderer.setFooterEnabled(showExplanations.getBoolean(reportContext));
        questionRenderer.setBoxEnabled(showCatalogImages.getBoolean(reportContext));
        questionRenderer.setPercentPerAnswer(showPercent.getBoolean(reportContext));

        // Chosen once. It goes to the builder, and later to whichever section carries the footer:
        // the circles legend for BLUBBER, the bars legend for every other type.
        final String chartLegend;
        if (type == ChartType3.BLUBBER) {
            chartLegend = EvalMode.getCirclesLegend(reportContext, language, showN, showNz);
        } else {
            chartLegend = EvalMode.getBarsLegend(reportContext, language, showN, showNz);
        }


        reportBuilder.setScope(comparisonScope);
        // The builder prints the letter and heading before the chart. It is the first section.
        reportBuilder.initialise(IndicatorOverview.integratedDetailsLetter.getTextFor(reportContext, language), chartLegend, questionRenderer, context);
        reportBuilder.setEnabled(individualCourseText.getBoolean(reportContext));
        reportBuilder.setTitleText(IndicatorOverview.integratedDetailsHeading.readLocalizedValue(reportContext, language));
        reportBuilder.addText(false, "");

        // free-text comments and other answers are placed before, inline or after the chart section
        final SummaryPosition mainComments = IndicatorOverview.freeTextAnswers.getEnum(reportContext);
        // commentsFilter handles free-text comments and commentRenderer handles other answers.
        // Below, each position is compared with BEFORE, INLINE and AFTER. A value that matches
        // none of them leaves that section out.
        final SummaryPosition otherAnswers = IndicatorOverview.otherAnswers.getEnum(reportContext);

        // Configured the same way whatever the placement. Whether it is used is decided further
        // down.
        commentRenderer.setShowOther(true);
        commentRenderer.setPlacement(otherAnswers);
        commentRenderer.setRenderers(
                false,
                true,
                isCompact(reportContext),
                new QuestionRule[0]
        );

        commentsFilter.setOptions(showsFreeTextImages(reportContext), isPublicOnlyFreeText(reportContext));
        commentsFilter.setNumbered(EvalMode.FREETEXT_ENUMERATE.get(reportContext));

        commentsFilter.setRenderers(
                false,
                true,
                isCompact(reportContext),
                new QuestionRule[0]
        );

        // Print order: builder, then comments if BEFORE, then the chart section, then other
        // answers if AFTER, then comments if AFTER.
        final ArrayList<ReportSection> sections = new ArrayList<>();
        sections.add(reportBuilder);

        // These two templates and the token are shared by every configureQuestion and
        // configureStatic call below.
        final String templateABC = EvalMode.COMMENTS_TEMPLATE.getText(reportContext, language);
        final String templateAC = EvalMode.COMMENTS_EMPTY_TEMPLATE.getText(reportContext, language);
        final String token = EvalMode.FREETEXT_HINT_NON_ANSWERED.getText(reportContext, language);
        final UniteMode uniteMode = EvalMode.FREETEXT_UNITE.resolve(reportContext);

        // For BEFORE, the comments get no footer text, no legend and no parent renderer. The final
        // block then places the footer elsewhere.
        if (mainComments == SummaryPosition.BEFORE) {
            sections.add(commentsFilter);
            commentsFilter.configureQuestion(
                    freetextHeadings.getBoolean(reportContext),
                    EvalMode.FREETEXT_COMMENTS_HEADING.getText(reportContext, language),
                    EvalMode.FREETEXT_HINT_PUBLIC.getText(reportContext, language),
                    "",
                    "",
                    "",
                    null,
                    context,
                    templateABC,
                    templateAC,
                    token,
                    uniteMode);
        }

        sections.add(questionRenderer);
        // For INLINE, other answers are drawn inside the chart section as its secondary delegate
        // and are not a separate section.
        if (otherAnswers == SummaryPosition.INLINE) {
            questionRenderer.setSecondaryDelegate(commentRenderer);
            commentRenderer.configureStatic(
                    "",
                    null,
                    context,
                    templateABC,
                    templateAC, token, uniteMode);
        } else {
            // Set to null, because the renderer object may still hold a delegate from an earlier
            // call.
            questionRenderer.setSecondaryDelegate(null);
            // Only AFTER adds other answers as their own section, with the OTHER_ANSWERS_HEADING
            // heading and no footer.
            if (otherAnswers == SummaryPosition.AFTER) {
                sections.add(commentRenderer);
                commentRenderer.configureQuestion(
                        freetextHeadings.getBoolean(reportContext),
                        EvalMode.OTHER_ANSWERS_HEADING.getText(reportContext, language),
                        "",
                        "", "", "",
                        null,
                        context,
                        templateABC,
                        templateAC, token, uniteMode);
            }
        }

        // For INLINE, comments become the chart's primary delegate and receive the question
        // renderer.
        if (mainComments == SummaryPosition.INLINE) {
            questionRenderer.setPrimaryDelegate(commentsFilter);
            commentsFilter.configureStatic(
                    EvalMode.FREETEXT_HINT_PUBLIC.getText(reportContext, language),
                    questionRenderer,
                    context,
                    templateABC,
                    templateAC, token, uniteMode);
        } else {
            questionRenderer.setPrimaryDelegate(null);
            // For AFTER, the comments section carries the footer text and chart legend itself. The
            // final block is then skipped, because the condition below is false.
            if (mainComments == SummaryPosition.AFTER) {
                sections.add(commentsFilter);
                commentsFilter.configureQuestion(
                        freetextHeadings.getBoolean(reportContext),
                        EvalMode.FREETEXT_COMMENTS_HEADING.getText(reportContext, language),
                        EvalMode.FREETEXT_HINT_PUBLIC.getText(reportContext, language), "",
                        IndicatorOverview.detailsFooterText.getTextFor(reportContext, language),
                        chartLegend,
                        questionRenderer,
                        context,
                        templateABC,
                        templateAC, token, uniteMode);
            }
        }

        // the footer text and legend go to the chart or to the other answers when the comments do not carry them
        if (mainComments == SummaryPosition.BEFORE || !sections.contains(commentsFilter)) {

            // Reached when comments are BEFORE, INLINE or unplaced. For example, BEFORE with other
            // answers INLINE sends the footer to the chart renderer.
            final String details = IndicatorOverview.detailsFooterText.getTextFor(reportContext, language);
            // If other answers are not a separate section, initReport is called a second time on
            // the chart, with the same alignment and font size as the first call. Otherwise the
            // other answers section gets the texts.
            if (!sections.contains(commentRenderer)) {
                questionRenderer.initReport(details, chartLegend, null, align, fontSize);
            } else {
                commentRenderer.setTexts(details, chartLegend, questionRenderer);
            }
        }


        final ReportSection[] result = sections.toArray(new ReportSection[0]);
        // Runs only after the list is complete, so every section returned gets the layout.
        ReportSection.applyContext(layout, result);

        return result;
    }
}
