package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

/**
 * Builds report texts from a primary template with an optional fallback and footer supplement.
 */
public class ReportBuilder extends TextSection {

    /**
     * Base placeholders plus the print date and questionnaire id placeholders.
     */
    public final static String ALL_PLACEHOLDERS = BASE_PLACEHOLDERS + SettingSupport.buildHtml(SettingSupport.printDateKeys())
            + SettingSupport.buildHtml(new String[]{"questionnaireid"});

    /**
     * Help for the title and header texts, which this builder fills as its primary and fallback texts.
     */
    public final static String placeholderHelp = ALL_PLACEHOLDERS;
    public final static String DEFAULT_HELP = ALL_PLACEHOLDERS;
    public final static String DEFAULT_HELP_TEXT = ALL_PLACEHOLDERS;
    public final static String headerPlaceholderHelp = ALL_PLACEHOLDERS;
    public final static String HEADER_HELP = ALL_PLACEHOLDERS;

    /**
     * Help for the cover letter and end texts, which are filled as the legend text given to configure.
     */
    public final static String coverLetterHelp = FULL_LEGEND_TEMPLATE;
    public final static String DEFAULT_TEXT = FULL_LEGEND_TEMPLATE;
    public final static String letterPlaceholderHelp = FULL_LEGEND_TEMPLATE;
    public final static String END_COMMENT_HELP = FULL_LEGEND_TEMPLATE;

    /**
     * The course placeholders alone, for help texts that add their own person and vote keys.
     */
    public final static String placeholderHelpPrefix = BASE_PLACEHOLDERS;

    /**
     * No questionnaire is known to a report, so a numbered placeholder keeps only its digits and a
     * bare one is removed, as SettingSupport.fillQuestionnaireId does without an id.
     */
    private final String questionnaireId = "$1";

    private boolean showSupplement = false;

    private boolean fallbackEnabled = true;

    private String primaryText;

    private String fallbackText;

    @Override
    protected String buildText(Course course, Person person) {
        // A blank primary text yields null rather than an empty report.
        if(Stuff.isEmpty(primaryText,true)) {
            return null;
        }
        String report = SettingSupport.fillQuestionnaireIdPattern(primaryText, this.questionnaireId);
        if (course != null) {
            // Course placeholders are filled first, then person, then course and person together.
            report = SettingSupport.fillAll(course, person,
                    Stuff.replacePlaceholder(SettingSupport.fillAll(course, (Person) null, report),
                            "person", resolveSubjectName(course, person)));
        }
        return report;
    }

    @Override
    protected String buildAltText(Course course, Person person) {
        if (!fallbackEnabled) {
            return null;
        }
        // The fallback replaces the person placeholder before the course placeholders, the reverse
        // of buildText.
        String fallBackText = SettingSupport.fillQuestionnaireIdPattern(fallbackText, this.questionnaireId);
        if (course != null) {
            fallBackText = SettingSupport.fillAll(course, person,
                    SettingSupport.fillAll(course, null,
                            Stuff.replacePlaceholder(fallBackText, "person", resolveSubjectName(course, person))));
        }

        return fallBackText;
    }

    @NotNull
    @Override
    PageImagePair buildFilter(Course course) {
        return EvalMode.createLogos(getComparisonGroup(course));
    }

    @Override
    protected String buildFooterText(Course course, Language language) {
        // The footer uses the course's supplement only when enabled; otherwise there is none.
        if (showSupplement) {
            return course.getSupplementalText(language);
        }
        return null;
    }



    public void setShowSupplement(boolean showSupplement) {
        this.showSupplement = showSupplement;
    }

    /**
     * Fallback is on by default; with it on and no text set, buildAltText fills a null template.
     */
    public void setFallback(boolean fallbackEnabled, String fallbackText) {
        this.fallbackEnabled = fallbackEnabled;
        this.fallbackText = fallbackText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    /** Same as {@link #setShowSupplement(boolean)}. */
    public void setEnabled(boolean showSupplement) {
        setShowSupplement(showSupplement);
    }

    /** Same as {@link #setShowSupplement(boolean)}. */
    public void setActive(boolean showSupplement) {
        setShowSupplement(showSupplement);
    }

    /** Same as {@link #setShowSupplement(boolean)}. */
    public void setCollapsed(boolean showSupplement) {
        setShowSupplement(showSupplement);
    }

    /** Same as {@link #setShowSupplement(boolean)}. */
    public void setSupplementaryText(boolean showSupplement) {
        setShowSupplement(showSupplement);
    }

    /** Same as {@link #setShowSupplement(boolean)}. */
    public void setTitleVisible(boolean showSupplement) {
        setShowSupplement(showSupplement);
    }

    /** Same as {@link #setFallback(boolean, String)}. */
    public void setHeader(boolean fallbackEnabled, String fallbackText) {
        setFallback(fallbackEnabled, fallbackText);
    }

    /** Same as {@link #setFallback(boolean, String)}. */
    public void addText(boolean fallbackEnabled, String fallbackText) {
        setFallback(fallbackEnabled, fallbackText);
    }

    /** Same as {@link #setFallback(boolean, String)}. */
    public void setLabel(boolean fallbackEnabled, String fallbackText) {
        setFallback(fallbackEnabled, fallbackText);
    }

    /** Same as {@link #setFallback(boolean, String)}. */
    public void setVisibleText(boolean fallbackEnabled, String fallbackText) {
        setFallback(fallbackEnabled, fallbackText);
    }

    /** Same as {@link #setFallback(boolean, String)}. */
    public void setAlternateText(boolean fallbackEnabled, String fallbackText) {
        setFallback(fallbackEnabled, fallbackText);
    }

    /** Same as {@link #setPrimaryText(String)}. */
    public void setTitle(String primaryText) {
        setPrimaryText(primaryText);
    }

    /** Same as {@link #setPrimaryText(String)}. */
    public void setTitleText(String primaryText) {
        setPrimaryText(primaryText);
    }

    /** Same as {@link #setPrimaryText(String)}. */
    public void setText(String primaryText) {
        setPrimaryText(primaryText);
    }

    /** Same as {@link #setPrimaryText(String)}. */
    public void setHeadingText(String primaryText) {
        setPrimaryText(primaryText);
    }

    /** Same as {@link #setPrimaryText(String)}. */
    public void addText(String primaryText) {
        setPrimaryText(primaryText);
    }

    /** Same as {@link #setComparisonScope(EventScope)}. */
    public void setScope(EventScope scope) {
        setComparisonScope(scope);
    }

    /** Same as {@link #setComparisonScope(EventScope)}. */
    public void setComparison(EventScope scope) {
        setComparisonScope(scope);
    }

    /** Same as {@link #configure(String, String, ChartRenderer, BaseEvalData)}. */
    public void initialise(String text, String alternateText, ChartRenderer chartRenderer, @NotNull BaseEvalData group) {
        configure(text, alternateText, chartRenderer, group);
    }

    /** Same as {@link #configure(String, String, ChartRenderer, BaseEvalData)}. */
    public void initReport(String text, String alternateText, ChartRenderer chartRenderer, @NotNull BaseEvalData group) {
        configure(text, alternateText, chartRenderer, group);
    }

    /** Same as {@link #configure(String, String, ChartRenderer, BaseEvalData)}. */
    public void setContent(String text, String alternateText, ChartRenderer chartRenderer, @NotNull BaseEvalData group) {
        configure(text, alternateText, chartRenderer, group);
    }

    /** Same as {@link #configure(String, String, ChartRenderer, BaseEvalData)}. */
    public void addText(String text, String alternateText, ChartRenderer chartRenderer, @NotNull BaseEvalData group) {
        configure(text, alternateText, chartRenderer, group);
    }

    /** Same as {@link #configure(String, String, ChartRenderer, BaseEvalData, Evaluation)}. */
    public void setReportContent(String text, String alternateText, ChartRenderer chartRenderer, @NotNull BaseEvalData group, Evaluation fallbackGroup) {
        configure(text, alternateText, chartRenderer, group, fallbackGroup);
    }
}
