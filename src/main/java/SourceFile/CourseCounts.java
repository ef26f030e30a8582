/*
 * Counts how many courses a person lectures and tutors, using one database query built from three
 * single-row counts. loadData fills the two counters. Saving reports false and deleting does
 * nothing, so the counts are only ever read.
 */
package SourceFile;

import java.sql.Connection;

class CourseCounts extends LoadableEntity<Person, Object>
{
    private int lecturerCount = 0;
    private int tutorCount = 0;



    public CourseCounts(Person entity)
    {
        super(entity);
    }


    @Override
    protected boolean loadData(Object data)
    {
        // The counters are reset first, so a failed or empty query leaves zero and not the values
        // from an earlier load.
        lecturerCount = 0;
        tutorCount = 0;

        // Each subquery yields exactly one row, so joining them gives one row of three counts. The
        // same person id fills all three placeholders.
        try (AbstractQuery cmdAnzTutoren = loaderCache.createQuery(
                "SELECT * FROM(SELECT count(*) AS asDoz FROM veranstaltung WHERE dozentid = ?) AS asDozT," +
                        "(SELECT count(*) AS asZusDoz FROM istdozent WHERE personid = ?) AS asZusDozT," +
                        "(SELECT count(*) AS asTut FROM isttutor WHERE tutorid = ?) AS asTutT"))
        {
            final int id = entity.getId();
            cmdAnzTutoren.setIntParam(1, id);
            cmdAnzTutoren.setIntParam(2, id);
            cmdAnzTutoren.setIntParam(3, id);
            final ResultSetWrapper rsAnz = cmdAnzTutoren.executeQuery();
            // On a query error the counters stay at zero and the load reports failure.
            if (cmdAnzTutoren.hasError())
            {
                return false;
            }
            if (rsAnz.next())
            {
                // main and additional lecturer assignments count together
                lecturerCount = rsAnz.getInt(1) + rsAnz.getInt(2);
                tutorCount = rsAnz.getInt(3);
            }

            return true;
        }
    }


    @Override
    protected boolean saveData()
    {
        return false;
    }


    @Override
    protected void deleteRows(Connection conn)
    {
    }
}
