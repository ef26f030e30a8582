/*
 * Decides which questions and catalogs go into a raw data export. isVisible runs a fixed chain of
 * checks and rejects a question at the first one that fails. acceptsSurvey restricts catalogs when
 * only lecturer catalogs are wanted, and every other rule flag returns a constant.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.List;

public class QuestionExportFilter extends QuestionRule {
    private List<FragenkatalogQuestionCatalog> allowedGroups;
    private boolean onlyLecturers;
    private Person teacher;
    private QuestionRule parentFilter;
    private List<ResultFilter> exclusions;
    private Course course;
    private PublicExportMode publicMode;

    public QuestionExportFilter(boolean onlyLecturers, Person teacher, Course course, QuestionRule parentFilter, List<ResultFilter> exclusions, List<FragenkatalogQuestionCatalog> allowedGroups, PublicExportMode publicMode) {
        this.onlyLecturers = onlyLecturers;
        this.teacher = teacher;
        this.course = course;
        this.parentFilter = parentFilter;
        this.exclusions = exclusions;
        this.allowedGroups = allowedGroups;
        this.publicMode = publicMode;
    }

    @Override
    public boolean isVisible(Frage qf, Person dozF) {
        if (parentFilter != null && !parentFilter.isVisible(qf, dozF))
            return false;
        if (!ResultFilters.matchesForQuestion(exclusions, course, dozF, qf))
            return false;
        if (qf.isTutor())
            return false;
        if (!qf.isMcChoice() && !qf.isScaled() && !qf.isNumber() && !qf.isDate() && !qf.isSubHeading() && !qf.isImage() && !qf.isExplanation() && !qf.isFreetext())
            return false;
        if (qf.isNumber()) {
            // Number questions in ONE_PER_HASHGROUP format are limited by getMinRange and all
            // others by getAnswerCount; above 10000 they are hidden.
            if (qf.getRawdataStrategy() == NumberColumnFormat.ONE_PER_HASHGROUP) {
                if (qf.getMinRange() > 10000)
                    return false;
            } else  {
                if (qf.getAnswerCount() > 10000)
                    return false;
            }
        }
        if (qf.isDate() && qf.getAnswerCount() > 10000)
            return false;
        if (allowedGroups != null && !allowedGroups.contains(qf.getForm()))
            return false;
        if (qf.isFreetext()) {
            // publicMode is dereferenced here, so it must be non-null whenever a free text
            // question gets this far.
            if (publicMode.equals(PublicExportMode.DONT_EXPORT))
                return false;
            return qf.isPublicRep() || !publicMode.equals(PublicExportMode.EXPORT_ONLY_PUBLIC);
        }
        return true;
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
    public boolean acceptsSurvey(FragenkatalogQuestionCatalog fragenkatalog) {
        // With onlyLecturers false every catalog is accepted; otherwise only catalogs with target
        // group DOZENT are.
        return !onlyLecturers || fragenkatalog.getTargetGroup() == TargetGroup.DOZENT;
    }

    @Override
    public Person getFilter() {
        return teacher;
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
