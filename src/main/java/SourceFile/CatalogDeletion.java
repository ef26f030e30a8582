/*
 * Deletes one catalog as a question task. The deletability checks both come from the catalog's
 * not-deletable reason, where null means deletable. createDeleteStatements runs every delete
 * itself on the given connection and records the evaluation id and the root block's after-delete
 * handle. afterDelete then uses those two fields, so it must run after createDeleteStatements.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import org.jetbrains.annotations.NonNls;

/**
 * Delete task for one catalog; createDeleteStatements records the evaluation and root block so afterDelete
 * can refresh them.
 */
class CatalogDeletion implements QuestionTask {
    /**
     * Stays 0 when no fragenkatalog row is found for the catalog.
     */
    private int evalId;
    /**
     * Null when the catalog has no root question block.
     */
    private AfterDelete questionBlock;
    final FragenkatalogQuestionCatalog catalog;

    CatalogDeletion(FragenkatalogQuestionCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public boolean isUnsaved() {
        return catalog.getId() == null;
    }

    @Override
    @NonNls public String getReferenceError(Connection aConnection) {
        try {
            // lets the compiler accept the SQLException handler below
            if (false) {
                throw (SQLException) null;
            }
            // Builds a message of the form "Catalog (ID= 7) not deletable: name" followed by the
            // reason on a second line.
            return "Catalog (ID= " + catalog.getId() + ") not deletable: " + catalog.getName()
                    + "\nReason: " + catalog.getNotDeletableReason(aConnection);
        } catch (SQLException ex) {
            // If finding the reason fails, the exception message stands in for the reason.
            FragenkatalogQuestionCatalog.LOGGER.log(Level.SEVERE, "exception while trying to find reason for not being deletable", ex);
            return "Catalog (ID= " + catalog.getId() + ") not deletable: " + catalog.getName()
                    + "\nReason: " + ex.getMessage();
        }
    }

    @Override
    public boolean hasNoReferences(Connection aConnection) {
        String reason = catalog.getNotDeletableReason(aConnection);
        if (reason != null)
            FragenkatalogQuestionCatalog.LOGGER.log(Level.FINE, "Reason: " + reason);
        return reason == null;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection aConnection) throws SQLException {
        // Reads the evaluation id before the catalog row is deleted below, because afterDelete
        // needs it to refresh that evaluation.
        try (PreparedStatement ps = aConnection.prepareStatement("SELECT evalid FROM fragenkatalog WHERE id=?")) {
            ps.setInt(1, catalog.getId());
            try (ResultSet res = ps.executeQuery()) {
                if (res.next())
                    evalId = res.getInt("evalid");
            }
        }
        // The root block is the one with no parent; only the first such row is used.
        try (PreparedStatement ps = aConnection.prepareStatement("SELECT id FROM questionblock WHERE parentid IS NULL AND catid=?")) {
            ps.setInt(1, catalog.getId());
            try (ResultSet r = ps.executeQuery()) {
                if (r.next())
                    questionBlock = QuestionBlock3.deleteBlock(aConnection, r.getInt("id"));
            }
        }
        AnswerRange.deleteByRangeSet(aConnection, catalog.getId());
        // The catalog row goes last, after its blocks and answer ranges.
        try (PreparedStatement ps = aConnection.prepareStatement("DELETE FROM fragenkatalog WHERE id=?")) {
            ps.setInt(1, catalog.getId());
            ps.executeUpdate();
        }
        // An empty array, because every delete has already been executed above.
        return new PreparedStatement[0];
    }

    @Override
    public void cleanUp(Connection aConnection) throws SQLException {
        catalog.deleteDependencies(aConnection);
    }

    @Override
    public void afterDelete() {
        if (questionBlock != null)
            questionBlock.afterDelete();

        // The catalog is invalidated and closed before the evaluation refresh and the change
        // event.
        catalog.invalidate();
        catalog.close();
        Evaluation.getById(evalId).refreshCatalogs();
        DataChangeDispatcher.dispatch(DataChangeEvent.create());
    }

}
