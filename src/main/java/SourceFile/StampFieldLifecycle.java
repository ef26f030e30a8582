/*
 * Provides the delete steps for StampField's ChangeTracker. It tests whether the field is unsaved
 * by its id, never reports blocking references, deletes the row by id, and resets the owner after
 * the delete.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class StampFieldLifecycle implements QuestionTask {

    final StampField owner;

    StampFieldLifecycle(StampField owner) {
        this.owner = owner;
    }

    @Override
    public boolean isUnsaved() {
        return owner.getId() == null;
    }

    @Override
    public boolean hasNoReferences(Connection con) {
        // Always true, so no references ever block a delete.
        return true;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection con) throws SQLException {
        PreparedStatement deleteStampFieldStatement = con.prepareStatement("DELETE FROM stampfield WHERE id=?");
        // Unboxes the owner's id, so calling this on an unsaved field throws NullPointerException.
        deleteStampFieldStatement.setInt(1, owner.getId());
        return new PreparedStatement[]{deleteStampFieldStatement};
    }

    @Override
    public void cleanUp(Connection con) throws SQLException {
        owner.delete(con);
    }

    @Override
    public void afterDelete() {
        // Clears the id, after which isUnsaved reports true, and then closes the owner.
        owner.onNotFound();
        owner.close();
    }
}
