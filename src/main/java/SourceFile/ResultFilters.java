package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers which apply result filters to courses, persons and rows.
 */
public abstract class ResultFilters {


    /**
     * At least one filter must accept the course together with at least one of all its lecturers;
     * a course without lecturers never matches when filters exist.
     */
    public static boolean matchesAny(@Nullable List<ResultFilter> filters, @NotNull Course course) {
        return filters == null || filters.isEmpty() || matchesInternal(filters, course, null, true);
    }

    /**
     * Determines whether or not at least one filter accepts a combination of {@code course} and {@code person}.
     * If the object contains no filters, any combination is accepted.
     *
     * @param filters the filters to check against
     * @param course  the course
     * @param person  the person to check
     * @return true if either no filters are given or if at least one of the filters accepts the combination, also true if course == null.
     */
    public static boolean matchesAnyIn(@Nullable List<ResultFilter> filters, Course course, @NotNull Person person) {
        // Rejects the person outright when it is not among the course's lecturers, even if a
        // filter would accept it.
        return filters == null || filters.isEmpty() || course == null || matchesInternal(filters, course, person, true);
    }

    /**
     * Same as {@link ResultFilters#matchesAnyIn(List, Course, Person)}, but {@code all} selects whether all lecturers
     * or only the additional lecturers of the course are checked.
     */
    private static boolean matchesInternal(@NotNull List<ResultFilter> filters,
                                           @NotNull Course course,
                                           @Nullable Person person, boolean all) {

        // The list from the course is only read here, never modified; reassigning the local below
        // leaves the course untouched.
        List<Person> lecturers = all ? course.getAllLecturers() : course.getAdditionalLecturers();

        if (person != null) {

            // A person outside the chosen lecturer list never matches, so the filters are not
            // consulted for it.
            if (!lecturers.contains(person)) {
                return false;
            }
            // just check our combination
            lecturers = Collections.singletonList(person);
        }

        // Filters are alternatives: the first accepting filter and lecturer pair ends the search.
        for (ResultFilter filter : filters) {
            for (Person lecturer : lecturers) {
                if (filter.accepts(course, lecturer)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean matchesAnyRow(@Nullable List<ResultFilter> filters, @NotNull TeacherCourseKey key) {
        // Delegates with the row's course and teacher, so a row whose course is null is always
        // kept.
        return matchesAnyIn(filters, key.course, key.teacher);
    }


    public String getNoEvaluationMessage() {
        return "F\u00fcr die gew\u00e4hlten Spezialfilter sind keine Auswertungen verf\u00fcgbar";
    }


    /**
     * Removes rows in place through the iterator; the collection must support removal whenever
     * filters are given.
     */
    public static void filterRows(@NotNull Collection<TeacherCourseKey> keys, @Nullable List<ResultFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        for (final Iterator<TeacherCourseKey> iter = keys.iterator(); iter.hasNext(); ) {
            if (!matchesAnyRow(filters, iter.next())) {
                iter.remove();
            }
        }
    }


    /**
     * Removes courses that no filter accepts for any lecturer; with no filters the collection is
     * left unchanged.
     */
    public static void filterSurveys(@NotNull Collection<Course> courses, @Nullable List<ResultFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        for (final Iterator<Course> iter = courses.iterator(); iter.hasNext(); ) {
            if (!matchesAny(filters, iter.next())) {
                iter.remove();
            }
        }
    }


    /**
     * Removes persons in place; a person who is not a lecturer of the course is always removed
     * when filters exist.
     */
    public static void filterItems(@NotNull List<Person> persons, @NotNull Course course, @Nullable List<ResultFilter> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }

        for (final Iterator<Person> iter = persons.iterator(); iter.hasNext(); ) {
            if (!matchesAnyIn(filters, course, iter.next())) {
                iter.remove();
            }
        }
    }


    /**
     * Tutor questions are checked against the additional lecturers only, lecturer-owned questions
     * against all lecturers, and other questions against the course alone.
     */
    public static boolean matchesForQuestion(@Nullable List<ResultFilter> filters, @Nullable Course course, @Nullable Person person, @NotNull Frage question) {
        if (filters == null || filters.isEmpty() || course == null) {
            return true;
        }

        if (question.isTutor()) {
            return matchesInternal(filters, course, person, false);
        } else if (!question.isOwnedByLecturer()) {
            return matchesAny(filters, course);
        } else {
            return matchesInternal(filters, course, person, true);
        }
    }
}
