/*
 * Supplies a text section whose body is a free text and whose optional alternative text feeds the
 * page header. Both texts get the person name, course values and dates filled in. Images come from
 * the logos of the comparison group.
 */
package SourceFile;

import de.talvano.common.Stuff;

import org.jetbrains.annotations.NotNull;

class PersonalizedTextElement extends TextSection {

    /**
     * Help HTML listing the veranstaltung and person placeholders, followed by the print date
     * keys.
     */
    public static final String HELP_TEXT =
            "<li>$$veranstaltung$$ wird ersetzt durch den Namen der Veranstaltung." +
            "</li><li>$$person$$ wird ersetzt durch den Namen der Person, auf " +
            "die sich die Auswertung bezieht.</li>" +
            SettingSupport.buildHtmlList(SettingSupport.printDateKeys(), new String[0]);
    private String text;
    private String alternateText;
    private boolean alternateEnabled;

    @NotNull
    @Override
    PageImagePair buildFilter(Course evaluationContext) {
        return EvalMode.createLogos(getComparisonGroup(evaluationContext));
    }

    @Override
    protected String buildText(Course evaluationContext, Person subject) {
        // Blank or null text yields no body.
        if (Stuff.isBlank(text, true)) {
            return null;
        }
        String legendText = text;
        // Person and course placeholders are filled only when a course is given, and subject must
        // then be non-null. Dates are filled in every case from the inherited report date.
        if (evaluationContext != null) {
            legendText = Stuff
                    .replacePlaceholder(legendText, "person", subject.getDisplayName());
            legendText =
                    SettingSupport.fillAll(evaluationContext, subject, legendText);
        }

        return SettingSupport.fillDates(legendText, date);
    }

    @Override
    protected String buildAltText(Course evaluationContext, Person subject) {
        // Disabled alternative text yields null whatever alternateText holds. Enabled text goes
        // through the same filling as the body.
        if (!alternateEnabled) {
            return null;
        }
        String alternateText = this.alternateText;
        if (evaluationContext != null) {
            alternateText = Stuff.replacePlaceholder(alternateText, "person", subject
                    .getDisplayName());
            alternateText =
                    SettingSupport.fillAll(evaluationContext, subject, alternateText);
        }

        return SettingSupport.fillDates(alternateText, date);
    }

    /**
     * Sets only this class's body text. The legend template held by TextSection is set through
     * configure.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Flag and text are set together, so the alternative text can be switched off without losing
     * it.
     */
    public void setAlternateText(boolean alternateEnabled, String alternateText) {
        this.alternateEnabled = alternateEnabled;
        this.alternateText = alternateText;
    }
}
