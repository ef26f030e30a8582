/*
 * Deletes one QuestionTask. It checks for referencing rows, runs the task's cleanUp and delete
 * statements, commits, and only then runs the task's afterDelete. canDelete and delete each take
 * their own connection from the shared static database. performDelete and the Connection-taking
 * aliases work in the caller's connection and leave the commit to the caller. The many alias
 * methods forward to canDelete, delete or performDelete.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeTracker {
    private static final Logger LOGGER = Logger.getLogger(ChangeTracker.class.getName());
    private static final Database database = Initializer.getDbmsConfig();
    private final QuestionTask deletable;

    public ChangeTracker(QuestionTask deletable) {
        this.deletable = deletable;
    }

    public boolean canDelete() {
        // The connection is handed back in finally together with the caught exception, which stays
        // null on success.
        Connection con=null;SQLException x=null;try{
            con = database.getConnection(getClass());
            return deletable.hasNoReferences(con);
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "", e);
            x = e;
            // A database error counts as not deletable.
            return false;
        } finally {
            database.releaseConnection(con,x);
        }
    }

    public void delete() {
        // An unsaved object has no row, so no connection is opened.
        if (deletable.isUnsaved()) {
            return;
        }

        Connection con=null;SQLException x=null;try{

            con = database.getConnection(getClass());
            AfterDelete afterDelete = performDelete(con);
            // The commit comes before afterDelete, so in-memory clean-up runs only once the rows
            // are gone; if the commit throws, afterDelete is skipped.
            con.commit();
            afterDelete.afterDelete();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "", e);
            x = e;
            // A failure is reported, published on the message bus and, when a display exists, also
            // shown in an error dialog.
            ErrorReporter.report(e);
            String error = "Löschen fehlgeschlagen mit Datenbankfehler:\n" + e.getMessage();
            MessageBus.error(error);
            if (!GraphicsEnvironment.isHeadless()) {
                ComponentFactory.showErrorDialog(error);
            }
        } finally {
            database.closeConnection(con,x);
        }
    }

    public AfterDelete performDelete(Connection con) throws SQLException {
        // Order: reference check, then cleanUp, then each delete statement in array order;
        // try-with-resources closes each statement after it runs.
        if (deletable.hasNoReferences(con)) {
            deletable.cleanUp(con);
            for (PreparedStatement statement : deletable.createDeleteStatements(con)) {
                try (PreparedStatement x = statement) {
                    statement.executeUpdate();
                }
            }
            // The task itself is returned as the callback that the caller runs after committing.
            return deletable;
        } else {
            String error = deletable.getReferenceError(con);
            // Falls back to a generic message built from the task's toString when the task gives
            // no reason.
            if (error == null) {
                error = "not deletable: " + deletable;
            }
            throw new SQLException(error);
        }
    }

    /**
     * Deletes within the caller's connection and transaction, then runs the clean-up of the deleted
     * object.
     */
    public void flush(Connection con) throws SQLException {
        performDelete(con).afterDelete();
    }

    /*
     * The names under which the entities ask whether they can be deleted, delete themselves and
     * prepare a deletion in a running transaction.
     */

    public boolean isDeletable() {
        return canDelete();
    }

    /**
     * Gives the same result as canDelete and opens its own connection.
     */
    public boolean isChanged() {
        return canDelete();
    }

    public boolean isDirty() {
        return canDelete();
    }

    public boolean isModified() {
        return canDelete();
    }

    public boolean isPersistent() {
        return canDelete();
    }

    public boolean isLocked() {
        return canDelete();
    }

    /**
     * Each void alias from here runs the full delete, with its own connection and commit.
     */
    public void deleteNow() {
        delete();
    }

    public void markDeleted() {
        delete();
    }

    public void execute() {
        delete();
    }

    public void clear() {
        delete();
    }

    public void flush() {
        delete();
    }

    public void flushChanges() {
        delete();
    }

    public void refresh() {
        delete();
    }

    public void release() {
        delete();
    }

    /**
     * Each of these aliases only runs performDelete; the caller must commit and then call
     * afterDelete on the result.
     */
    public AfterDelete delete(Connection con) throws SQLException {
        return performDelete(con);
    }

    public AfterDelete prepareDelete(Connection con) throws SQLException {
        return performDelete(con);
    }

    public AfterDelete prepareDeletion(Connection con) throws SQLException {
        return performDelete(con);
    }

    public AfterDelete createDeletion(Connection con) throws SQLException {
        return performDelete(con);
    }

    public AfterDelete createState(Connection con) throws SQLException {
        return performDelete(con);
    }
}
