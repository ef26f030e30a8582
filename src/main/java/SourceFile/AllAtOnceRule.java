/*
 * Describes one page-break rule bound to a course, the rule that puts every question on a single
 * page. It hides formula questions, and it hides tutor questions unless the course has additional
 * lecturers. All of its other flags return fixed constants.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

public class AllAtOnceRule extends QuestionRule {
    /**
     * The course consulted by isVisible and isFirstOnly on every call; it is set once in the
     * constructor.
     */
    private Course survey;

    public AllAtOnceRule(Course survey) {
        this.survey = survey;
    }

    @Override
    public PageBreakMode2 getStepMode() {
        return PageBreakMode2.ALL_AT_ONCE;
    }

    @Override
    public boolean isVisible(Frage f, Person p) {
        if (f.hasFormula())
            return false;

        // A non-formula question passes when the course has additional lecturers; otherwise only
        // questions that are not tutor questions pass.
        return survey.hasAdditionalLecturers() || !f.isTutor();
    }

    @Override
    public boolean isFirstOnly() {
        // This is true only with two or more additional lecturers; with zero or one it is false.
        return survey.getAdditionalLecturers().size() > 1;
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    @Override
    public boolean acceptsType(PageBreakScope type) {
        return false;
    }

    @Override
    public boolean isDefault() {
        return false;
    }
}
