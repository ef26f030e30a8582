/*
 * Answers the report framework's selection queries with fixed values, except for question
 * visibility, which follows the owning QuestionReport's list of question IDs.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

class QuestionReportPolicy extends QuestionRule {

    /**
     * Report whose questionIds decide which questions are visible.
     */
    final QuestionReport owner;

    QuestionReportPolicy(QuestionReport owner) {
        this.owner = owner;
    }

    @Override
    public boolean acceptsType(PageBreakScope type) {
        return false;
    }

    @Override
    public Person getFilter() {
        return null;
    }

    @Override
    public boolean acceptsSurvey(FragenkatalogQuestionCatalog survey) {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    /**
     * Reads the owner's list on each call, so it reflects the IDs passed to the most recent setup.
     */
    @Override
    public boolean isVisible(Frage item, Person person) {
        // a missing question list means all questions
        return owner.questionIds == null || owner.questionIds.contains(item.getId());
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public boolean isFirstOnly() {
        return false;
    }
}
