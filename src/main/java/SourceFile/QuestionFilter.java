/*
 * A question rule bound to one renderer and one course. Every decision reads the owning renderer's
 * fields at call time, so changing those fields changes the outcome without rebuilding the rule.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

class QuestionFilter
        extends QuestionRule {
    
    final Course context;
    final QuestionRenderer owner;

    QuestionFilter(QuestionRenderer owner, Course context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public boolean acceptsSurvey(FragenkatalogQuestionCatalog currentSurvey) {
        // A null filterFlag counts as false; in that case the owner's isLecturerQuestion decides.
        return (owner.filterFlag != null && owner.filterFlag) || owner.isLecturerQuestion(currentSurvey);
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

    /**
     * Inside this method, context is the Person parameter, which hides the Course field of the
     * same name; this.context is used only for the summary at the end. The checks run in order,
     * and the first failing one hides the question.
     */
    @Override
    public boolean isVisible(Frage frage, Person context) {
        if (owner.extraFilters != null) {
            for (QuestionRule rule : owner.extraFilters) {
                // null entries are skipped
                if (rule != null && !rule.isVisible(frage, context)) {
                    return false;
                }
            }
        }
        if (!ResultFilters.matchesForQuestion(owner.resultFilters, owner.survey, context, frage)) {
            return false;
        }
        if (!owner.compact && frage.isOwnedByLecturer()) {
            return false;
        }
        if (frage.isTutor()) {
            if (!owner.showNumbers) {
                return false;
            }
        } else if (!owner.showLabels) {
            return false;
        }
        // Questions that are neither free text nor wildcard are shown unless they are explanations
        // while the footer is off, or images while the box is off.
        if (!frage.isFreetext() && !frage.isWildcard()) {
            if (!owner.footerEnabled && frage.isExplanation()) return false;
            if(!owner.boxEnabled&&frage.isImage()) return false;
            return true;
        }
        // Free-text and wildcard questions need a primary delegate. Its summary for this course
        // decides; without a delegate they stay hidden.
        return owner.primaryDelegate != null && owner.primaryDelegate.createSummary(this.context).isVisible(frage, context);
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public boolean isStrict() {
        return true;
    }

    @Override
    public Person getFilter() {
        // There is no person filter when both labels and summary are shown; otherwise the owner's
        // fallbackContext is used.
        if (owner.showLabels && owner.showSummary) {
            return null;
        }
        return owner.fallbackContext;
    }

    @Override
    public boolean acceptsType(PageBreakScope type) {
        return type == PageBreakScope.DETAIL_RESULT;
    }
    
}
