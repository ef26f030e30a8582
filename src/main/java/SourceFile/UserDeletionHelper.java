/*
 * Performs the database side of deleting one User for its ChangeTracker: it reports no blocking
 * references, supplies the DELETE statements, clears the child loaders and, after deletion, writes
 * the audit entry and detaches the user. The statements remove the user's rows in two lock tables
 * before the benutzer row itself, in the order of the returned array.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

class UserDeletionHelper implements QuestionTask
{
    final User user;

    UserDeletionHelper(User user)
    {
        this.user = user;
    }

    @Override
    public boolean hasNoReferences(Connection connect)
    {
        return true;
    }

    @Override
    public PreparedStatement[] createDeleteStatements(Connection connect) throws SQLException
    {
        PreparedStatement stmtBenutzerSperre = connect.prepareStatement("DELETE FROM fragenkataloglock WHERE benutzerid=?");

        stmtBenutzerSperre.setInt(1, user.getId());

        PreparedStatement stmtVaTypSperre = connect.prepareStatement("DELETE FROM vatyplock WHERE benutzerid=?");

        stmtVaTypSperre.setInt(1, user.getId());

        PreparedStatement stmt = connect.prepareStatement("DELETE FROM benutzer WHERE id=?");

        stmt.setInt(1, user.getId());

        return new PreparedStatement[]{stmtBenutzerSperre, stmtVaTypSperre, stmt};
    }

    @Override
    public void cleanUp(Connection connect) throws SQLException
    {
        // Deletes the rows of the area, mail settings and attribute loaders through the given
        // connection.
        for (LoadableEntity<User, ?> child : user.getPrimaryChildren()) {
            child.deleteRows(connect);
        }
    }

    @Override
    public boolean isUnsaved()
    {
        return user.getUserId() == null;
    }

    @Override
    public void afterDelete()
    {
        if (AuditLog.isLogged(AuditEventType.DELETE_USER)) {
            // An audit failure goes to InternalErrorLogger and is not rethrown, so the user is
            // still detached below. The acting user's id and name stay null when nobody is logged
            // in, and the entry time comes from the database.
            try (Connection connect = User.database.getConnection(User.class)) {
                String userName = null;
                Integer userId = null;
                // The deleted user's description is recorded whether or not someone is logged in.
                String kommentar = AuditLog.describeUser(user);
                User current = Application.getUser();
                if (current != null) {
                    userId = current.getUserId();
                    userName = current.getName13();
                }
                Timestamp time = User.database.queryTimestamp(connect);

                AuditLog.insertEntry(connect, time, AuditEventType.DELETE_USER, userId, userName, null, null, null, null, kommentar);
            } catch (SQLException exception) {
                InternalErrorLogger.getInstance().onError(exception);
            }
        }
        // Clearing the id makes isUnsaved report true, then the cached entry is closed and all caches
        // are notified.
        user.onNotFound();

        user.close();

        DataChangeDispatcher.dispatch(CacheKindFlags.getAll());
    }

}
