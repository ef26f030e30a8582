/*
 * Carries out the deletion of a person as a QuestionTask. A person without an id counts as
 * unsaved, and references are checked through the person's cached queries. Delete statements are
 * then prepared for the person's indicator values and for the person row. Before those statements
 * are built, the person's faculty id is read, so that afterDelete can reload that faculty's
 * sections and broadcast a change for all cache keys.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class PersonDeletion implements QuestionTask
{
    private Integer cachedFachId;
    final Person person;


    PersonDeletion(Person person)
    {
        this.person = person;
    }


    @Override
    public boolean isUnsaved()
    {
        return person.getId() == null;
    }


    @Override
    public boolean hasNoReferences(Connection conn)
    {
        return person.noReferencingRows(conn, Person.getCachedQueries());
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection conn) throws SQLException
    {
        // This must be read before the person row is deleted, because afterwards the query finds
        // no row and the faculty id would be null.
        cachedFachId = loadFachId(conn);

        // Both statements take the person's id as their only parameter.
        String[] queries = {
                "DELETE FROM indikatorvalue WHERE dozentid=?",
                "DELETE FROM person WHERE id=?"};
        PreparedStatement[] ret = new PreparedStatement[queries.length];

        for (int i = 0; i < queries.length; i++)
        {
            ret[i] = conn.prepareStatement(queries[i]);
            // Unboxes the id, so it throws if the person has no id; check isUnsaved first.
            ret[i].setInt(1, person.getId());
        }
        return ret;
    }


    private Integer loadFachId(Connection conn) throws SQLException
    {
        try (PreparedStatement p = conn.prepareStatement("SELECT fachid FROM person WHERE id=?"))
        {
            p.setInt(1, person.getId());
            try (ResultSet rs = p.executeQuery())
            {
                if (rs.next())
                {
                    return rs.getInt(1);
                }
            }
        }
        // Null when no person row matches the id.
        return null;
    }


    @Override
    public void cleanUp(Connection conn) throws SQLException
    {
        person.delete(conn);
    }


    @Override
    public void afterDelete()
    {
        person.onNotFound();
        person.close();

        // The faculty is reloaded only when a faculty id was read and that faculty has a number.
        if (cachedFachId != null)
        {
            Area2 fach = Area2.getById(cachedFachId);
            if (fach.getNumber() != null)
            {
                fach.reloadSections();
            }
        }

        DataChangeDispatcher.dispatch(CacheKey.all());
    }
}
