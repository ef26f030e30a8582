/*
 * Loads the courses whose veranstaltung row carries the parent category's id. Deleting and saving
 * do nothing, because the list is read only from the database.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryEventLoader extends LoadableEntity<Category, Object> {
    private List<Course> courses = new ArrayList<Course>();

    CategoryEventLoader(Category parent) {
        super(parent);
    }

    @Override
    protected boolean loadData(Object query) {
        // Clearing first keeps a reload from appending duplicates.
        courses.clear();
        try (AbstractQuery statement = loaderCache.prepare("SELECT id FROM veranstaltung WHERE categoryid=?")) {

            statement.setIntParam(1, entity.getIdValue());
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
        // Read-only view of the live list; a later load changes what it shows.
        return Collections.unmodifiableList(courses);
    }
}
