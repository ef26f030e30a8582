/*
 * Defines the delete steps that ChangeTracker runs for one object: a reference check, an optional
 * reason for refusing, cleanUp, the delete statements, a check for an unsaved object, and the
 * inherited afterDelete.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface QuestionTask extends AfterDelete {

    boolean hasNoReferences(Connection con) throws SQLException;
    /**
     * Returning null makes ChangeTracker use its generic "not deletable" message.
     */
    @NonNls
    @Nullable
    default String getReferenceError(Connection con) {
        return null;
    }

    /**
     * ChangeTracker.performDelete runs and closes these in array order, after cleanUp.
     */
    PreparedStatement[] createDeleteStatements(Connection con) throws SQLException;
    void cleanUp(Connection con) throws SQLException;

    boolean isUnsaved();
}
