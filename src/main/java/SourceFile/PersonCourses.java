/*
 * Loads the courses a person is linked to. Courses where the person is the main lecturer or an
 * additional lecturer go into one list, and tutored courses go into another. Each course id from
 * the three queries is turned into a Course through Course.loadById. Saving reports false and
 * deleting does nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

class PersonCourses extends LoadableEntity<Person, List<Course>>
{
    private final List<Course> ownCourses = new LinkedList<>();
    private final List<Course> tutorCourses = new LinkedList<>();


    public PersonCourses(Person entity)
    {
        super(entity);
    }


    @Override
    protected boolean loadData(List<Course> course)
    {
        // Clearing first makes a reload replace the earlier results instead of appending to them.
        ownCourses.clear();
        tutorCourses.clear();
        try (
                AbstractQuery cmd = loaderCache.createQuery(
                        "SELECT id FROM veranstaltung WHERE dozentid=?");
                AbstractQuery cmdDoz = loaderCache.createQuery(
                        "SELECT veranstaltungid FROM istdozent WHERE personid=?");
                AbstractQuery cmdTutor = loaderCache.createQuery(
                        "SELECT veranstaltungid FROM isttutor WHERE tutorid=?"))
        {
            // The same person id fills the single placeholder of each query.
            int id = entity.getId();

            cmd.setIntParam(1, id);
            cmdDoz.setIntParam(1, id);
            cmdTutor.setIntParam(1, id);

            ResultSetWrapper rs = cmd.executeQuery();
            while (rs.next())
            {
                ownCourses.add(Course.loadById(rs.getInt(1)));
            }

            // Additional lecturer assignments are appended to the same list as the main ones, so
            // both kinds of lecturing end up together.
            rs = cmdDoz.executeQuery();
            while (rs.next())
            {
                ownCourses.add(Course.loadById(rs.getInt(1)));
            }

            rs = cmdTutor.executeQuery();
            while (rs.next())
            {
                tutorCourses.add(Course.loadById(rs.getInt(1)));
            }

            // Returns true once all three result sets have been read.
            return true;
        }
    }




    @Override
    protected boolean saveData()
    {
        return false;
    }


    @Override
    protected void deleteRows(Connection connection)
    {
    }
}
