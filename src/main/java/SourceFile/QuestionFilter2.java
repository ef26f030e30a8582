/*
 * Decides which questions are exported for a course by chaining checks, any of which can hide a
 * question. The checks are an exclusion and an inclusion list of forms, an optional base rule, a
 * tutor rule, and finally the exportable question kinds. Of the fixed rule flags, only isEnabled
 * is true.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;

class QuestionFilter2 extends QuestionRule {

    final List excludedIds;
    final List includedIds;
    final QuestionRule baseFilter;
    final Course survey;

    QuestionFilter2( List excluded, List included, QuestionRule base, Course survey ) {

        excludedIds = excluded;
        includedIds = included;
        baseFilter = base;
        this.survey = survey;

    }

    @Override
    public boolean isVisible( Frage question, Person tutor ) {

        // Each list is compared with the question's form via contains; a null list disables that
        // check.
        if(excludedIds != null && excludedIds.contains(question.getForm())) {
            return false;
        }
        if( includedIds != null && !includedIds.contains( question.getForm())) {
            return false;
        }
        if( baseFilter != null && !baseFilter.isVisible(question, tutor)) {
            return false;
        }
        // Tutor questions stay hidden unless the course has additional lecturers.
        if( !survey.hasAdditionalLecturers() && question.isTutor()) {
            return false;
        }
        return RawDataExportTask.isExportable(question);
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public boolean isFirstOnly() {
        return false;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public boolean isPrintable() {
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
    public boolean acceptsType(PageBreakScope type ) {
        return false;
    }

}
