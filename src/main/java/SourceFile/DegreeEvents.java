/*
 * Loads the courses linked to the parent degree through the va2degree join table. Deleting and
 * saving do nothing, and getCourses loads on demand before returning a read-only view.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DegreeEvents extends LoadableEntity<Degree, Object> {
    private List<Course> courses = new ArrayList<Course> ();

    DegreeEvents(Degree parent) {
        super(parent);
    }

    @Override
    protected boolean loadData(Object query) {
        // Clearing first keeps a reload from appending duplicates.
        courses.clear();
        try (AbstractQuery statement = loaderCache.prepare("SELECT v.id FROM veranstaltung v, va2degree vd WHERE v.id=vd.veranstaltungid AND vd.degreeid=?")) {
            statement.setIntParam(1, entity.getId());
            ResultSetWrapper set = statement.executeQuery();
            // On a query error, load reports failure and leaves the list empty.
            if (statement.hasError())
                return false;

            while (set.next()) {
                courses.add(Course.loadById(set.getInt(1)));
            }
        }
        return true;
    }

    @Override
    protected void deleteRows(Connection con) {
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    public List<Course> getCourses() {
        // Loads first, so callers need no separate load call.
        load();
        return Collections.unmodifiableList(courses);
    }
}
