/*
 * Supplies the other-answers rendering with comments, answer aggregates and images drawn either
 * from a plain list of courses or from teacher-and-course pairs. Each configure method stores its
 * list, sets the other list to null and then runs the shared question setup. Every fetch method
 * and hasOptions checks courses first and otherwise falls back to the pairs, concatenating the
 * per-pair results in list order.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CourseSelectionRenderer extends OtherAnswersRenderer {

    /**
     * Set only by configureForTeachers; if neither configure method has run, the loops below
     * iterate a null list and throw NullPointerException.
     */
    private List<TeacherCourseKey> teacherCourses;

    private List<Course> courses;

    @Override
    protected Person resolveScope(QuestionItem2 question) {
        return null;
    }

    @Override
    protected Collection<Comment> fetchOptions(Frage question2, Person filter, boolean willFilter) {
        // Course mode passes false as the last flag whatever willFilter is, while the pair loop
        // forwards willFilter to each call.
        if (courses != null) {
            return mappingContext.commentsFor(courses, question2, false);
        }
        List<Comment> comments = new ArrayList<Comment>();
        for (TeacherCourseKey cr : teacherCourses) {
            comments.addAll(mappingContext.commentsFor(cr.teacher, question2, cr.course,
                    willFilter));
        }
        return comments;
    }

    @Override
    protected Collection<DbAnswer> fetchComments(Frage question2, Person filter) {
        if (courses != null) {
            return mappingContext.aggregatesFor(courses, question2);
        }
        List<DbAnswer> comments = new ArrayList<DbAnswer>();
        for (TeacherCourseKey cr : teacherCourses) {
            comments.addAll(mappingContext.aggregatesFor(cr.teacher, question2, cr.course));
        }
        return comments;
    }

    @Override
    protected Collection<ImageComment> fetchImages(Frage question2, Person filter,
            boolean willFilter) {
        if (courses != null) {
            return mappingContext.imagesFor(courses, question2, false);
        }
        List<ImageComment> comments = new ArrayList<ImageComment>();
        for (TeacherCourseKey cr : teacherCourses) {
            comments.addAll(mappingContext.imagesFor(cr.teacher, question2, cr.course, willFilter));
        }
        return comments;

    }

    @Override
    protected boolean acceptsCatalog(FragenkatalogQuestionCatalog catalog) {
        // Accepts every catalog, whereas the parent accepts only catalogs whose target group is
        // DOZENT.
        return true;
    }

    @Override
    protected boolean hasOptions(Frage question2, boolean all, Person scope) {
        if (courses != null) {
            // Course mode first expands the courses with ScopeFilter.expandToGroups and then asks
            // whether any match, while pair mode checks the pairs directly; the all and scope
            // arguments take no part in either branch.
            return ScopeFilter.anyMatch(question2, false, ScopeFilter.expandToGroups(courses, question2), mappingContext);
        } else {
            return ScopeFilter.anyMatch(question2, false, teacherCourses, mappingContext);
        }
    }

    public void configureForCourses(List<Course> course, String question, @NotNull BaseEvalData provider,
                                    String leftTitle, String middleTitle, String rightTitle, Evaluation evaluation,
                                    UniteMode uniteMode) {
        this.courses = course;
        this.teacherCourses = null;

        // Runs the shared setup only after the fields are set; the four empty strings and the null
        // are fixed, and both configure methods pass identical arguments otherwise.
        configureQuestionFull(false, question, "", "", "", "", null, provider, evaluation, leftTitle, middleTitle,
                              rightTitle, uniteMode);
    }

    public void configureForTeachers(List<TeacherCourseKey> teacherCourses, String question, @NotNull BaseEvalData provider,
                                     String leftTitle, String middleTitle, String rightTitle,
                                     Evaluation evaluation, UniteMode uniteMode) {
        this.teacherCourses = teacherCourses;
        this.courses = null;
        configureQuestionFull(false, question, "", "", "", "", null, provider, evaluation, leftTitle, middleTitle,
                              rightTitle, uniteMode);
    }
}
