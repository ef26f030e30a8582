/*
 * Reads the domain's course links from va2domain into a list that each load refills and that is
 * handed out read-only; saving and row deletion do nothing.
 */
package SourceFile;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Datencontainer mit lazyloading der Veranstaltungen zu einem AuthDomain
 */
public class AuthDomainCourses extends LoadableEntity<AuthDomain, Object> {

    private final List<Course> courseList = new ArrayList<>();

    protected AuthDomainCourses(AuthDomain domain )
    {
        super(domain);
    }

    @Override
    protected boolean loadData(Object config) {

        // Clearing first makes a reload replace the list rather than extend it.
        courseList.clear();

        try (AbstractQuery ps = AuthDomain.database.prepare("SELECT veranstaltungid FROM va2domain WHERE authdomainid=?"))
        {
            ps.setIntParam(1, entity.getId());

            ResultSetWrapper rs = ps.executeQuery();

            // On a query error the list stays empty and false reports the failed load.
            if ( ps.hasError() )
            {
                return false;
            }

            while (rs.next())
            {
                courseList.add(Course.findById(rs.getInt(1)));
            }
        }

        return true;
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    public List<Course> getCourses() {
        load();

        // Loads first; the returned view wraps the same list, so it reflects later reloads.
        return Collections.unmodifiableList(courseList);
    }

    @Override
    protected void deleteRows(Connection C) {

    }
}
