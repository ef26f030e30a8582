/*
 * Pairs a course with a score and orders the entries. Within one evaluation, entries are ordered
 * by course name through compareByName; across evaluations, by the evaluations' order values. Both
 * comparisons run with the arguments swapped, so the order is reversed relative to compareByName
 * and getOrder.
 */
package SourceFile;

class RankEntry implements Comparable
{
    Course course;
    Double score;


    public RankEntry(RankingEntry2 entry, Course course, Double score)
    {
        this.score = score;
        this.course = course;
    }


    public int compareCourses(RankEntry course)
    {
        // A null argument throws a NullPointerException explicitly.
        if (course == null)
        {
            throw new NullPointerException();
        }

        Evaluation aThis = this.course.getEvaluation();
        Evaluation aParam = course.course.getEvaluation();

        if (aThis.equals(aParam))
        {
            return course.course.compareByName(this.course);
        }
        else
        {
            return aParam.getOrder().compareTo(aThis.getOrder());
        }
    }


    @Override
    public int compareTo(Object o)
    {
        return compareCourses((RankEntry) o);
    }
}
