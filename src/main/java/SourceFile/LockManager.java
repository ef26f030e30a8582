/*
 * Takes part in the catalog's entity lifecycle only on deletion. Loading and saving do nothing,
 * and deleteRows removes the catalog's rows from the lock table.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

public class LockManager extends LoadableEntity<FragenkatalogQuestionCatalog, Object> {
    private static final Logger LOG = Logger.getLogger(LockManager.class.getName());

    protected LockManager(FragenkatalogQuestionCatalog entity) {
        super(entity);
    }

    @Override
    protected boolean loadData(Object o) {
        return true;
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    @Override
    protected void deleteRows(Connection c) throws SQLException {

        // Try-with-resources closes the statement even when the update throws.
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM fragenkataloglock WHERE fragenkatalogid=?")) {
            // Unboxes the id, so the catalog must already have one.
            ps.setInt(1, entity.getId());
            ps.executeUpdate();
        }
    }
}
