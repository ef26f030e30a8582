/*
 * Supplies the delete steps for a PersonMailLog: a single DELETE by id with no reference check.
 * After the delete, the owner's id is cleared and the owner is closed.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class PersonMailLogLifecycle implements QuestionTask
{
    final PersonMailLog owner;

    PersonMailLogLifecycle(PersonMailLog owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean isUnsaved()
    {
        return owner.getId() == null;
    }

    @Override
    public boolean hasNoReferences(Connection connection)
    {
        return true;
    }

    /**
     * The owner's id must be set, because a null id fails when unboxed for setInt.
     */
    @Override
    public PreparedStatement[] createDeleteStatements(Connection connection) throws SQLException
    {
        PreparedStatement p = connection.prepareStatement("DELETE FROM personmaillog WHERE id=?");
        p.setInt(1, owner.getId());
        return new PreparedStatement[]
        {p};
    }

    @Override
    public void cleanUp(Connection connection) throws SQLException
    {
        owner.delete(connection);
    }


    @Override
    public void afterDelete()
    {
        owner.onNotFound();
        owner.close();
    }
}
