/*
 * Lists the "other" answers of several courses or of course groups as one list, reusing the
 * renderer it extends. addEntries and addEntriesGrouped choose the source by setting exactly one
 * of vas and groups, then configure the inherited renderer. The overridden fetch and has methods
 * are the callbacks through which the base class pulls its data. Each of them branches on which of
 * the two lists is set. setCompact must be called before addEntries, because configureEntries
 * reads the flag at that moment and passes it on.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The "other" answers of the multiple-choice questions over a list of courses or of course groups,
 * for the overall reports; {@link OtherAnswersRenderer} does the same for one course. The answers
 * are read the way {@link ScopeFilter} reads the comments of such a list.
 */
public class CommentList extends OtherAnswersRenderer {

    /**
     * Course groups of a grouped report. Only addEntriesGrouped sets it, and addEntries sets it
     * back to null.
     */
    private List<TeacherCourseKey> groups;

    /**
     * Plain course list. When it is non-null, every fetch method uses it and ignores groups.
     */
    private List<Course> vas;

    private boolean compact;

    /**
     * A compact list leaves out the sub-headings of the questionnaire (no text mode).
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Same as {@link #setRenderers(boolean, boolean, boolean, QuestionRule...)} with one rule.
     */
    public void setRules(boolean includeTutors, boolean includeNonTutors, boolean noFallback, QuestionRule rule) {
        setRenderers(includeTutors, includeNonTutors, noFallback, rule);
    }

    /**
     * Shows the other answers of the given courses under the heading; an empty heading places the
     * list without header, footer and instruction texts, next to its question.
     */
    public void addEntries(List<Course> courses, String heading, @NotNull BaseEvalData mappingContext,
            String commentKey, String countLabel, String emptyText, Evaluation fallbackScope, UniteMode uniteMode) {
        this.vas = courses;
        this.groups = null;
        configureEntries(heading, mappingContext, commentKey, countLabel, emptyText, fallbackScope, uniteMode);
    }

    /**
     * As {@link #addEntries}, for the course groups (course and teacher) of a grouped report.
     */
    public void addEntriesGrouped(List<TeacherCourseKey> rows, String heading, @NotNull BaseEvalData mappingContext,
            String commentKey, String countLabel, String emptyText, Evaluation fallbackScope, UniteMode uniteMode) {
        this.groups = rows;
        this.vas = null;
        configureEntries(heading, mappingContext, commentKey, countLabel, emptyText, fallbackScope, uniteMode);
    }

    private void configureEntries(String heading, BaseEvalData mappingContext, String commentKey, String countLabel,
            String emptyText, Evaluation fallbackScope, UniteMode uniteMode) {
        setShowOther(true);
        // A null or empty heading picks the static layout with empty texts. Any other heading
        // picks the question layout, whose first flag asks for sub-headings unless compact was
        // set.
        if (heading == null || heading.isEmpty()) {
            configureStaticFull("", null, mappingContext, fallbackScope, commentKey, countLabel, emptyText, uniteMode);
        } else {
            configureQuestionFull(!compact, heading, "", "", "", "", null, mappingContext, fallbackScope, commentKey,
                    countLabel, emptyText, uniteMode);
        }
    }

    /**
     * The closing text and graphical legend of the document, printed after the list with the fonts
     * of the histogram report.
     */
    public void addFooter(String outroText, String legend, QuestionReportBuilder chartRenderer) {
        setTexts(outroText, legend, chartRenderer);
    }

    @Override
    protected Collection<Comment> fetchOptions(Frage question, Person person, boolean withSampleDetails) {
        // Results are looked up for the whole course list in one call; the person argument plays
        // no part in the lookup.
        if (vas != null)
            return mappingContext.resultsFor(vas, question, withSampleDetails);

        List<Comment> result = new ArrayList<>();
        // One of the addEntries methods must have run first, since with neither list set groups is
        // null here. Each group is queried with its own teacher, and the results are concatenated
        // in group order.
        for (TeacherCourseKey group : groups)
            result.addAll(mappingContext.resultsFor(group.course, question, group.teacher, withSampleDetails));
        return result;
    }

    @Override
    protected Collection<DbAnswer> fetchComments(Frage question, Person person) {
        if (vas != null)
            return mappingContext.resultsFor(vas, question);

        List<DbAnswer> result = new ArrayList<>();
        for (TeacherCourseKey group : groups)
            result.addAll(mappingContext.resultsFor(group.course, question, group.teacher));
        return result;
    }

    @Override
    protected Collection<ImageComment> fetchImages(Frage question, Person person, boolean withSampleDetails) {
        if (vas != null)
            return mappingContext.rowsFor(vas, question, withSampleDetails);

        List<ImageComment> result = new ArrayList<>();
        for (TeacherCourseKey group : groups)
            result.addAll(mappingContext.rowsFor(group.course, question, group.teacher, withSampleDetails));
        return result;
    }

    @Override
    protected boolean hasOptions(Frage question, boolean isWildCard, Person person) {
        // A course list is first expanded to course groups for the question, so anyMatch always
        // works on the same kind of rows.
        if (vas != null)
            return ScopeFilter.anyMatch(question, isWildCard, ScopeFilter.expandToGroups(vas, question), mappingContext);
        return ScopeFilter.anyMatch(question, isWildCard, groups, mappingContext);
    }
}
