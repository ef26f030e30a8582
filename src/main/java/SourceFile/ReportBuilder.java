package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

/**
 * Builds report texts from a primary template with an optional fallback and footer supplement.
 */
public class ReportBuilder extends LegendBuilder {

    /**
     * Base placeholders plus the print date and questionnaire id placeholders.
     */
    public final static String ALL_PLACEHOLDERS = BASE_PLACEHOLDERS + SettingSupport.buildHtml(SettingSupport.printDateKeys())
            + SettingSupport.buildHtml(new String[]{"questionnaireid"});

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
            report = SettingSupport.fillPlaceholders(course, person,
                    Stuff.replacePlaceholder(SettingSupport.fillPlaceholders(course, (Person) null, report),
                            "person", getPersonName(course, person)));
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
            fallBackText = SettingSupport.fillPlaceholders(course, person,
                    SettingSupport.fillPlaceholders(course, null,
                            Stuff.replacePlaceholder(fallBackText, "person", getPersonName(course, person)), ""));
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
}
