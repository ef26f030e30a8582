/*
 * Supplies the delete steps for one QuestionnaireStampField to its ChangeTracker. A field without
 * an id counts as unsaved, references never block deletion, a single DELETE by id does the work,
 * and afterwards the owner's id is cleared and the owner is closed.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class StampFieldDeleter implements QuestionTask {

    final QuestionnaireStampField owner;

    StampFieldDeleter(QuestionnaireStampField owner) {
        this.owner = owner;
    }

    @Override
    public boolean isUnsaved() {
        return owner.getId() == null;
    }

    @Override
    public boolean hasNoReferences(Connection conn) {
        return true;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection conn) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("DELETE FROM questionnairestampfield WHERE id=?");
        // getId() is unboxed here, so this needs a saved field with a non-null id.
        stmt.setInt(1, owner.getId());
        return new PreparedStatement[]{stmt};
    }

    @Override
    public void cleanUp(Connection conn) throws SQLException {
        owner.delete(conn);
    }

    @Override
    public void afterDelete() {
        // onNotFound clears the id, so isUnsaved reports true from then on.
        owner.onNotFound();
        owner.close();
    }

}
