/*
 * Runs the delete steps of one Degree for ChangeTracker. The degree may be deleted only when no
 * va2degree row references it. cleanUp runs the degree's own delete on the connection, then its
 * row is removed, and afterDelete clears its id and closes it.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class DegreeDeleter implements QuestionTask {
    final Degree degree;

    DegreeDeleter(Degree degree) {
        this.degree = degree;
    }

    @Override
    public boolean isUnsaved() {
        return degree.getId() == null;
    }

    @Override
    public boolean hasNoReferences(Connection con) {
        // The query text is translated for the configured database before the reference check.
        String[] statements = { Initializer.getDbmsSettings().translateSql("SELECT * FROM va2degree WHERE degreeid=?") };
        return degree.noReferencingRows(con, statements);
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection con) throws SQLException {
        // Reading the evaluation loads the degree and its evaluation before the row is removed.
        degree.getEvaluation().load();
        PreparedStatement statement = con.prepareStatement("DELETE FROM degree WHERE id=?");
        statement.setInt(1, degree.getId());
        return new PreparedStatement[] { statement };
    }

    @Override
    public void cleanUp(Connection con) throws SQLException {
        degree.delete(con);
    }

    @Override
    public void afterDelete() {
        // With the id cleared, isUnsaved becomes true, so a second delete returns early.
        degree.onNotFound();
        degree.close();
    }
}
