/*
 * Provides a lecturer-side question rule that admits only freetext questions carrying the
 * public-report flag, with tutor questions included only on request. It accepts only catalogs
 * whose target group is DOZENT and no page-break scope.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * A QuestionRule for lecturers.
 */
class DozentRule extends QuestionRule {
    /**
     * When true, isVisible stops excluding tutor questions; the other two conditions still apply.
     */
    private boolean includeHidden;

    DozentRule(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    @Override
    public boolean isVisible(Frage f, Person p) {
        // All three parts must hold; for example, a freetext public-report tutor question passes
        // only when includeHidden is true.
        return (includeHidden || !f.isTutor()) && f.isFreetext() && f.isPublicRep();
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public boolean isFirstOnly() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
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
        return false;
    }

    @Override
    public boolean acceptsSurvey(FragenkatalogQuestionCatalog catalog) {
        // Any catalog with another target group is rejected.
        return catalog.getTargetGroup() == TargetGroup.DOZENT;
    }

    @Override
    public boolean acceptsType(PageBreakScope type) {
        return false;
    }
}
