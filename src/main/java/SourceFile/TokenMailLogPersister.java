/*
 * Supplies the deletion steps for one TokenMailLog to its ChangeTracker: the entry counts as
 * unsaved while its id is null, never reports blocking references, is removed with a single DELETE
 * by id, and afterwards loses its id.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class TokenMailLogPersister implements QuestionTask {

    final TokenMailLog owner;

    TokenMailLogPersister(TokenMailLog owner) {
        this.owner = owner;
    }

    @Override
    public boolean isUnsaved() {
        return owner.getId() == null;
    }

    @Override
    public boolean hasNoReferences(Connection c) {
        return true;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection c) throws SQLException {
        PreparedStatement stmt = c.prepareStatement("DELETE FROM tokenmaillog WHERE id=?");
        stmt.setInt(1, owner.getId());
        return new PreparedStatement[] { stmt };
    }

    @Override
    public void cleanUp(Connection c) throws SQLException {
        // Passes the connection on to the owner's delete overload.
        owner.delete(c);
    }

    @Override
    public void afterDelete() {
        // After deletion the id is cleared so isUnsaved reports true.
        owner.onNotFound();
        owner.close();
    }
}
