/*
 * Manages area locks and lock requests stored in the schloss table, one row per user ID, client ID
 * and area (fachid), with an expiry time in timerep. Lock and lookup methods open a read-committed
 * transactional connection, work through acquireLock, releaseLocks or findSingleLock, and hand the
 * connection back to database.closeConnection along with any SQLException. acquireLock reads the
 * existing rows through selectLocks, which also purges expired unconfirmed rows. It then refreshes
 * a row the caller already holds (updateLock), inserts a new one (insertLock) or throws a
 * LockException. The bulk delete methods use AbstractQuery and can write the released locks to the
 * audit log.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LockDao {
    private static final Logger logger = Logger.getLogger(LockDao.class.getName());
    /**
     * Shared by every static method; it is fetched once, when the class is initialised.
     */
    private static final Database database = Initializer.getDbmsConfig();

    /**
     * Selects the locks on an area. Expired locks without a request confirmation are deleted instead of returned.
     *
     * @param connection  SQL connection
     * @param bereichsNr  area ID for querying locks
     * @param request     true to select lock requests, false to select locks
     * @param concurrent  true if concurrent, false if non-concurrent, null if both (ignored for requests)
     * @return the list of locks
     */
    private static List<ActionLogEntry> selectLocks(Connection connection, int bereichsNr, boolean request, Boolean concurrent) {
        List<ActionLogEntry> schlossInfos = new ArrayList<>();

        try {
            // The database clock is used so that expiry is judged against server time; the local
            // clock is used only when the database returns null.
            Timestamp now = database.currentTimestamp(connection);
            if (now == null) now = new Timestamp(System.currentTimeMillis());

            String sqlsel;
            if (request) {
                sqlsel = "SELECT benutzerid, clientid, timerep, requestMessage, requestconfirmed, "
                    + "permanent, concurrentwrite FROM schloss WHERE fachid=? AND requestMessage IS NOT NULL";
            } else {
                if (concurrent == null)
                    sqlsel = "SELECT benutzerid, clientid, timerep, requestMessage, requestconfirmed, "
                        + "permanent, concurrentwrite FROM schloss WHERE fachid=?  AND requestMessage IS NULL";
                else
                    sqlsel = "SELECT benutzerid, clientid, timerep, requestMessage, requestconfirmed, "
                        + "permanent, concurrentwrite FROM schloss WHERE fachid=? AND concurrentwrite=? AND requestMessage IS NULL";
            }

            try (PreparedStatement pst = connection.prepareStatement(sqlsel)) {
                // Only the concurrentwrite variant of the query has a second parameter, so it is
                // bound only in that case.
                if (!request && concurrent != null)
                    pst.setBoolean(2, concurrent);
                pst.setInt(1, bereichsNr);

                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        Timestamp timerep = rs.getTimestamp(3);
                        String request2 = null;
                        Timestamp reqc = null;
                        // Request columns are read only for request queries, so for plain locks
                        // reqc is always null and any expired lock is purged.
                        if (request) {
                            request2 = rs.getString(4);
                            if (rs.getObject(5) != null)
                                reqc = rs.getTimestamp(5);
                        }

                        int userID = rs.getInt(1);
                        int clientId = rs.getInt(2);

                        // Example: timerep 10:00 and now 10:05 with no confirmation deletes the
                        // row and leaves it out of the list. The delete skips the ownership check
                        // and is not committed here; it takes effect only if the caller commits
                        // this connection.
                        if ((reqc == null) && (timerep.compareTo(now) <= 0)) {
                            deleteLock(connection, userID, clientId, bereichsNr, false, true);
                        } else {
                            schlossInfos.add(new ActionLogEntry(User.getById(userID), Area2.getById(bereichsNr), clientId, now, timerep, request2,
                                reqc, rs.getBoolean(6), rs.getBoolean(7)));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // SQL errors are logged and swallowed, so callers get an empty or partial list instead
            // of an exception.
            logger.log(Level.SEVERE, "Exception: " + e);
        }

        return schlossInfos;
    }

    /**
     * Takes a three-minute permanent (block true) lock for the current user and client.
     */
    static void lockCurrentArea(Area2 bereich, boolean concurrent) throws LockException {
        lockArea(Application.getUser(), Initializer.getClientId(), bereich.getNumber(), 3, concurrent);
    }

    /**
     * The block flag true is stored in the permanent column, which deleteNonPermanentLocks leaves
     * untouched.
     */
    public static void lockArea(User user, int clientId, int areaId, int durationMinutes, boolean concurrent) throws LockException {
        acquireLock(user, clientId, areaId, durationMinutes, null, 0, true, concurrent);
    }

    /**
     * Same as lockArea but non-permanent, and it returns the resulting entry.
     */
    public static ActionLogEntry tryLockArea(User user, int clientId, int areaId, int minutes, boolean concurrent) throws LockException {
        return acquireLock(user, clientId, areaId, minutes, null, 0, false, concurrent);
    }

    /**
     * A non-null purpose makes acquireLock treat this as a request, so the row is stored with a
     * requestmessage.
     */
    public static void requestLock(User user, int clientId, int areaId, int minutes, String purpose) throws LockException {
        acquireLock(user, clientId, areaId, minutes, purpose, 0, false, false);
    }

    /**
     * A confirmation time of 5 minutes puts acquireLock into request mode. The lock's evaluation
     * ID is used as the client ID and the lock is extended to 6 minutes. If no matching request
     * row exists, NO_LOCK_REQUEST is thrown.
     */
    public static void extendLock(ActionLogEntry lock) throws LockException {
        if (lock == null) return;
        acquireLock(lock.getUser(), lock.getEvaluationId(), lock.getArea().getNumber(), 6, null, 5, false, false);
    }

    /**
     * Deletes the lock's row; passing true makes deleteLock check ownership among the area's lock
     * requests rather than its plain locks.
     */
    public static void refreshLock(ActionLogEntry lock) {
        if (lock == null) return;
        releaseLocks(lock.getUser(), lock.getEvaluationId(), lock.getArea().getNumber(), true);
    }

    private static ActionLogEntry acquireLock(User user, int clientId, int areaId, int minutes, String purpose,
                                              int requestConfirmMinutes, boolean block, boolean concurrent) throws LockException {
        // user must be non-null; its ID is compared against every existing row below.
        int userId = user.getUserId();

        Connection conn;
        SQLException exception;
        try {
            conn = getConnection();
            exception = null;
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "", e);
            // A failed connection is reported as SQLEXCEPTION before any row is read.
            throw new LockException(LockErrorCode.SQLEXCEPTION, e);
        }

        try {
            // Request mode covers both confirming (requestConfirmMinutes > 0, as extendLock does)
            // and creating a request (purpose set, as requestLock does).
            boolean requestLock = requestConfirmMinutes > 0 || purpose != null;
            // In request mode selectLocks ignores the concurrent flag and returns all requests;
            // otherwise this is the list of concurrent write locks.
            List<ActionLogEntry> concurrentLocks = selectLocks(conn, areaId, requestLock, Boolean.TRUE);
            // The single non-concurrent lock, or in request mode the first request, that the
            // caller must own in order to refresh it.
            ActionLogEntry schloss = findSingleLock(conn, areaId, requestLock);
            ActionLogEntry pendingRequest = null;

            if (!requestLock) {
                // Pending requests are looked at only when taking a real lock, because only then
                // can another user's request force a logout.
                List<ActionLogEntry> requests = selectLocks(conn, areaId, true, null);
                if (!requests.isEmpty()) {
                    pendingRequest = requests.get(0);
                    // A pending request from someone else (pendingRequest) is kept so that its close time
                    // can force a logout. A request that is the caller's own lock, or that belongs
                    // to the same user and client, is ignored.
                    if (pendingRequest.equals(schloss) || (pendingRequest.getUser().equals(user) && pendingRequest.getEvaluationId() == clientId))
                        pendingRequest = null;
                }
            }

            // An existing single lock may be refreshed only by the same user, and by the same
            // client unless the stored client ID is 0.
            if (schloss != null) {
                if (schloss.getUser().getUserId() != userId)
                    throw new LockException(LockErrorCode.LOCKED_BY_OTHER_USER, schloss.getUser().getUserId());
                if ((schloss.getEvaluationId() != 0) && (clientId != schloss.getEvaluationId()))
                    throw new LockException(LockErrorCode.LOCKED_BY_OTHER_CLIENTID, schloss.getEvaluationId());

                // A foreign request whose close time lies before server time means the holder must
                // give up the area.
                long serverTime = database.currentTimestamp(conn).getTime();
                if ((pendingRequest != null) && pendingRequest.hasCloseTime() && (pendingRequest.getCloseTime() < serverTime))
                    throw new LockException(LockErrorCode.FORCED_LOGOUT, pendingRequest.getUser().getUserId());

                // pendingRequest is passed on so that the returned entry carries the foreign
                // request's purpose and close time.
                return updateLock(clientId, areaId, minutes, requestConfirmMinutes, block, userId, conn, pendingRequest, concurrent);
            } else if (!requestLock && !concurrentLocks.isEmpty()) {
                // Asking for a non-concurrent lock while concurrent locks exist always throws,
                // choosing the most specific reason: other users first, then other clients of this
                // user, and otherwise an illegal state.
                if (!concurrent) {
                    Set<Integer> users = collectUserIds(concurrentLocks);
                    if (!users.contains(userId))
                        throw new LockException(LockErrorCode.LOCKED_BY_OTHER_USERS, users);

                    Set<Integer> clientIDs = collectClientUserIds(concurrentLocks, userId);
                    if (!clientIDs.contains(clientId))
                        throw new LockException(LockErrorCode.LOCKED_BY_OTHER_CLIENTIDS, clientIDs);

                    throw new IllegalStateException("Has concurrent write lock but wants non concurrent lock.");
                } else if (collectUserIds(concurrentLocks).contains(userId) && collectClientUserIds(concurrentLocks, userId).contains(clientId)) {
                    return updateLock(clientId, areaId, minutes, requestConfirmMinutes, block, userId, conn, pendingRequest, true);
                }
            }

            // Confirming needs an existing row; reaching this point means none was found.
            if (requestConfirmMinutes > 0)
                throw new LockException(LockErrorCode.NO_LOCK_REQUEST);

            // The forced-logout check is repeated for the insert path, which no branch above
            // covered.
            long serverTime = database.currentTimestamp(conn).getTime();
            if ((pendingRequest != null) && pendingRequest.hasCloseTime() && (pendingRequest.getCloseTime() < serverTime))
                throw new LockException(LockErrorCode.FORCED_LOGOUT, pendingRequest.getUser().getUserId());

            // block is stored as the permanent flag of the new row.
            return insertLock(clientId, areaId, minutes, purpose, block, concurrent, userId, conn, serverTime);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Exception: ", e);
            exception = e;
            // A LockException thrown above is not an SQLException, so in that case exception stays
            // null when the connection is closed.
            throw new LockException(LockErrorCode.SQLEXCEPTION, e);
        } finally {
            database.closeConnection(conn, exception);
        }
    }

    /**
     * @return the new lock
     */
    private static ActionLogEntry insertLock(int clientId, int areaId, int minutes, String purpose, boolean permanent,
                                             boolean concurrent, int userId, Connection conn, long serverTime) throws SQLException {
        // closeTime is server time plus minutes; 60000L forces long arithmetic, e.g. minutes 3
        // gives serverTime + 180000 ms.
        Timestamp closeTime = new Timestamp(serverTime + 60000L * minutes);

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "Locking area #" + areaId + " for user #" + userId + " and clientID #" + clientId);

        String sqllock = "INSERT INTO schloss (benutzerid,clientid,fachid,timerep,requestmessage,permanent,concurrentwrite) VALUES (?,?,?,?,?,?,?)";

        try (PreparedStatement pst = conn.prepareStatement(sqllock)) {
            pst.setInt(1, userId);
            pst.setInt(2, clientId);
            pst.setInt(3, areaId);
            pst.setTimestamp(4, closeTime);
            // A null purpose stores NULL in requestmessage, which makes the row a plain lock
            // rather than a request.
            if (purpose != null) pst.setString(5, purpose);
            else pst.setNull(5, Types.VARCHAR);
            pst.setBoolean(6, permanent);
            pst.setBoolean(7, concurrent);
            pst.executeUpdate();
        }
        // The insert is committed at once; the caller still closes the connection.
        conn.commit();

        // A new row has no request confirmation, hence the null.
        return new ActionLogEntry(User.getById(userId), Area2.getById(areaId), clientId, new Timestamp(serverTime), closeTime, purpose,
            null, permanent, concurrent);
    }

    private static ActionLogEntry updateLock(int clientId, int areaId, int minutes, int confirmMinutes, boolean block, int userId,
                                             Connection conn, ActionLogEntry pendingRequest, boolean concurrent) throws LockException {
        SQLException exception = null;
        try {
            // Fresh server time is read here, so the forced-logout check runs again just before
            // the write.
            long serverTime = database.currentTimestamp(conn).getTime();
            if ((pendingRequest != null) && pendingRequest.hasCloseTime() && (pendingRequest.getCloseTime() < serverTime))
                throw new LockException(LockErrorCode.FORCED_LOGOUT, pendingRequest.getUser().getUserId());

            Timestamp closeTime = new Timestamp(serverTime + 60000L * minutes);

            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "Updating lock for area #" + areaId + " and user #" + userId);

            // The WHERE clause matches every row of this user, client and area, lock and request
            // alike.
            String sqllock = "UPDATE schloss SET timerep=?, requestconfirmed=?, permanent=? WHERE benutzerid=? AND clientid=? AND fachid=?";

            try (PreparedStatement pst = conn.prepareStatement(sqllock)) {
                pst.setTimestamp(1, closeTime);
                // With confirmMinutes 5 the confirmation is set to server time + 300000 ms.
                // Otherwise it is set to NULL, and selectLocks will purge the row once timerep
                // passes.
                if (confirmMinutes > 0)
                    pst.setTimestamp(2, new Timestamp(serverTime + 60000L * confirmMinutes));
                else
                    pst.setNull(2, Types.TIMESTAMP);
                // The block argument overwrites the permanent flag, so a non-blocking refresh
                // turns a permanent lock into a non-permanent one.
                pst.setBoolean(3, block);
                pst.setInt(4, userId);
                pst.setInt(5, clientId);
                pst.setInt(6, areaId);
                pst.executeUpdate();
            }
            conn.commit();

            String purpose = null;
            Timestamp requestCloseTime = null;
            // The returned entry describes the pending foreign request, not a request of its own.
            if (pendingRequest != null) {
                purpose = pendingRequest.getPurpose();
                Long time = pendingRequest.getCloseTime();
                requestCloseTime = (time == null) ? null : new Timestamp(time);
            }
            return new ActionLogEntry(User.getById(userId), Area2.getById(areaId), clientId, new Timestamp(serverTime), closeTime,
                purpose, requestCloseTime, block, concurrent);
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Exception: ", e);
            exception = e;
            throw new LockException(LockErrorCode.SQLEXCEPTION, e);
        } finally {
            // This closes the connection that acquireLock opened and passed in.
            database.closeConnection(conn, exception);
        }
    }

    /**
     * Returns the client IDs of the entries held by the given user; other users' entries are
     * skipped.
     */
    private static Set<Integer> collectClientUserIds(List<ActionLogEntry> list, int userId) {
        Set<Integer> clientIds = new HashSet<>();
        for (ActionLogEntry lockInfo : list)
            if (lockInfo.getUser().getUserId() == userId)
                clientIds.add(lockInfo.getEvaluationId());
        return clientIds;
    }

    /**
     * Returns the distinct user IDs across all entries; the set is sized to the list, which is its
     * upper bound.
     */
    private static Set<Integer> collectUserIds(List<ActionLogEntry> list) {
        Set<Integer> userIds = new HashSet<>(list.size());
        for (ActionLogEntry info : list)
            userIds.add(info.getUser().getUserId());
        return userIds;
    }

    /**
     * Releases the current user's lock on this client; passing false makes deleteLock check
     * ownership among plain locks.
     */
    public static void unlockArea(Area2 area) {
        releaseLocks(Application.getUser(), Initializer.getClientId(), area.getNumber(), false);
    }

    /**
     * Removes every row for the area's ID, locks and requests alike, and commits straight away;
     * errors are logged, not thrown.
     */
    public static void deleteAreaLocks(Area2 area) {
        Connection connection = null;
        SQLException exception = null;
        try {
            connection = getConnection();
            try (PreparedStatement pst = connection.prepareStatement("DELETE FROM schloss WHERE fachid=?")) {
                pst.setInt(1, area.getId());
                pst.executeUpdate();
                connection.commit();
            }
        } catch (SQLException e) {
            exception = e;
            logger.log(Level.SEVERE, "Exception: ", e);
        } finally {
            database.closeConnection(connection, exception);
        }
    }

    /**
     * Passing false makes deleteLock check ownership among plain locks, both concurrent and
     * non-concurrent.
     */
    public static void releaseLock(User user, int clientId, int areaId) {
        releaseLocks(user, clientId, areaId, false);
    }

    public static void lockAreaOfClient(User user, int clientId, Integer areaId) {
        // Deletes through releaseLocks with true, so ownership is checked among the area's lock
        // requests.
        releaseLocks(user, clientId, areaId, true);
    }

    /**
     * Release lock for given area
     */
    private static void releaseLocks(User user, int clientId, int areaId, boolean concurrent) {
        int userId = user.getUserId();
        Connection conn = null;
        SQLException exception = null;
        try {
            conn = getConnection();
            // deleteLock may return without deleting anything; the commit also makes permanent any
            // expired rows purged during its check.
            deleteLock(conn, userId, clientId, areaId, concurrent, false);
            conn.commit();
        } catch (SQLException e) {
            exception = e;
            logger.log(Level.SEVERE, "Exception: ", e);
        } finally {
            database.closeConnection(conn, exception);
        }
    }

    private static Connection getConnection() throws SQLException {
        // Every connection from here runs as a READ COMMITTED transaction, so callers must commit
        // and then close it through database.closeConnection.
        return database.getTransactionConnectionWithIsolation(Connection.TRANSACTION_READ_COMMITTED, LockDao.class);
    }

    private static void deleteLock(Connection connection, int userId, int clientId, int bereichsNr, boolean concurrent,
                                   boolean ignoreWarnings) throws SQLException {
        // Hier nochmal überprüfen, ob Sperre noch zum angegebenen benutzer gehört
        if (!ignoreWarnings) {
            // The concurrent argument is passed as selectLocks's request flag, so true checks lock
            // requests and false checks plain locks.
            List<ActionLogEntry> schl = selectLocks(connection, bereichsNr, concurrent, null);
            if (schl.isEmpty())
                return;
            // The delete goes ahead only if some entry matches both user and client; otherwise the
            // method returns silently.
            boolean errorsSet = true;
            for (ActionLogEntry schloss : schl)
                if ((schloss.getUser().getUserId() == userId) && (clientId == schloss.getEvaluationId()))
                    errorsSet = false;
            if (errorsSet)
                return;
        }

        // Nothing is committed here; the caller's transaction decides.
        try (PreparedStatement pst = connection.prepareStatement("DELETE FROM schloss WHERE benutzerid=? AND clientid=? AND fachid=?")) {
            pst.setInt(1, userId);
            pst.setInt(2, clientId);
            pst.setInt(3, bereichsNr);
            pst.executeUpdate();
        }
    }

    /**
     * Deletes the locks of a user and client ID on other areas, and all lock requests of that user and client ID
     */
    public static int deleteOtherAreaLocks(User user, int clientId, int bereichsNr) {
        int userId = user.getUserId();
        int deletedEntries;

        // Example: two locks on other areas plus one request on this area give 3. A request on
        // another area is removed by this first statement and is not counted again.
        try (AbstractQuery query = database.createQuery("DELETE FROM schloss WHERE benutzerid=? AND clientid=? AND fachid<>?")) {
            query.setIntParam(1, userId);
            query.setIntParam(2, clientId);
            query.setIntParam(3, bereichsNr);
            deletedEntries = query.executeUpdate();
        }

        try (AbstractQuery query = database.createQuery("DELETE FROM schloss WHERE benutzerid=? AND clientid=? AND requestmessage IS NOT NULL")) {
            query.setIntParam(1, userId);
            query.setIntParam(2, clientId);
            deletedEntries += query.executeUpdate();
        }

        return deletedEntries;
    }

    /**
     * Deletes all locks and lock requests for this client.
     */
    public static int deleteClientLocks(int userId, int clientId) {
        int deletedEntries;
        List<Integer> deletedLocks = null;
        // The (user, area) pairs are read before the delete only when logout events are audited,
        // because afterwards they would be gone.
        if (AuditLog.isLogged(AuditEventType.LOGOUT)) {
            try (AbstractQuery query = database.createQuery("SELECT benutzerid, fachid FROM schloss WHERE benutzerid=? AND clientid=?")) {
                query.setIntParam(1, userId);
                query.setIntParam(2, clientId);
                deletedLocks = readIdPairs(query.executeQuery());
            }
        }

        try (AbstractQuery query = database.createQuery("DELETE FROM schloss WHERE benutzerid=? AND clientid=?")) {
            query.setIntParam(1, userId);
            query.setIntParam(2, clientId);
            deletedEntries = query.executeUpdate();
            // Audit entries are written only if the delete succeeded; the empty prefix marks a
            // regular release.
            if (!query.hasError())
                logLockRelease(deletedLocks, "");
        }

        return deletedEntries;
    }

    /**
     * Deletes the non-permanent locks of a user for a specific client ID
     */
    public static int deleteNonPermanentLocks(int userId, int clientId) {
        // Only rows with permanent false are removed, so permanent locks taken with lockArea
        // survive.
        try (AbstractQuery query = database.createQuery("DELETE FROM schloss WHERE benutzerid=? AND clientid=? AND permanent=?")) {
            query.setIntParam(1, userId);
            query.setIntParam(2, clientId);
            query.setBoolean(3, false);
            return query.executeUpdate();
        }
    }

    public static int deleteExpiredLocks() {
        int deletedEntries;
        List<Integer> deletedLocks = null;
        // One timestamp is used for both the select and the delete, so the logged pairs match the
        // deleted rows. The strict < keeps a row whose timerep equals now, while selectLocks
        // already purges such a row.
        Timestamp now = database.now();
        if (AuditLog.isLogged(AuditEventType.LOGOUT)) {
            try (AbstractQuery query = database.createQuery("SELECT benutzerid, fachid FROM schloss WHERE timerep<?")) {
                query.setTimestamp(1, now);
                deletedLocks = readIdPairs(query.executeQuery());
            }
        }

        try (AbstractQuery query = database.createQuery("DELETE FROM schloss WHERE timerep<?")) {
            query.setTimestamp(1, now);
            deletedEntries = query.executeUpdate();
            if (!query.hasError())
                logLockRelease(deletedLocks, "Forced ");
        }

        return deletedEntries;
    }

    /**
     * deletedLocks is a flat list of pairs, user at 2i and area at 2i+1. For example, [7, 12, 7,
     * 15] logs two events for user 7. null logs nothing.
     */
    private static void logLockRelease(List<Integer> deletedLocks, String prefix) {
        if (deletedLocks != null) {
            for (int i = 0; i < deletedLocks.size() / 2; i++) {
                User user = User.getById(deletedLocks.get(i * 2));
                Area2 bereich = Area2.getById(deletedLocks.get(i * 2 + 1));
                AuditLog.logEventWithContext(AuditEventType.LOGOUT, user, bereich, null,
                    prefix + bereich.getName6() + " [" + bereich.getNumber() + "]");
            }
        }
    }

    private static List<Integer> readIdPairs(ResultSetWrapper resultSet) {
        List<Integer> deletedLocks = null;
        // The list is created only when a row arrives, so no rows yields null rather than an empty
        // list.
        while (resultSet.next()) {
            if (deletedLocks == null)
                deletedLocks = new ArrayList<>(10);
            deletedLocks.add(resultSet.getInt(1));
            deletedLocks.add(resultSet.getInt(2));
        }
        return deletedLocks;
    }

    /**
     * Returns the user that holds the non-concurrent lock on an area
     */
    public static User getLockOwner(Area2 area) {
        Connection conn = null;
        SQLException exception = null;
        try {
            conn = getConnection();
            List<ActionLogEntry> schl = selectLocks(conn, area.getNumber(), false, Boolean.FALSE);
            return schl.isEmpty() ? null : schl.get(0).getUser();
        } catch (SQLException e) {
            exception = e;
            return null;
        } finally {
            database.closeConnection(conn, exception);
        }
    }

    /**
     * @return the value of the non-concurrent lock on the area, or 0 if there is none
     */
    public static int getLockValue(Area2 area) {
        Connection conn = null;
        SQLException exception = null;
        try {
            conn = getConnection();
            List<ActionLogEntry> schl = selectLocks(conn, area.getNumber(), false, Boolean.FALSE);
            return schl.isEmpty() ? 0 : schl.get(0).getDurationMinutes();
        } catch (SQLException e) {
            exception = e;
            return 0;
        } finally {
            database.closeConnection(conn, exception);
        }
    }

    public static void releaseAreaLocksOfUser(User user, int clientId, boolean manager) {
        // Each listed area, plus the root area when manager is set and the user is a manager, gets
        // a six-minute non-permanent, non-concurrent acquireLock.
        List<Area2> areas = user.getFachs(false);
        if (manager && user.isManager())
            areas.add(Area2.getRoot());

        for (Area2 area : areas) {
            int bereichId = area.getNumber();
            try {
                // A LockException, such as another user holding the area, skips that area and the
                // loop carries on.
                acquireLock(user, clientId, bereichId, 6, null, 0, false, false);
            } catch (LockException e) {
                // ignore
            }
        }
    }

    public static void lockAreaWithTimeout(Area2 area, int timeoutMinutes, boolean concurrent) throws LockException {
        // The purpose is always null, so this never creates a lock request.
        lockAreaFor(Application.getUser(), Initializer.getClientId(), area, timeoutMinutes, null, concurrent);
    }

    private static void lockAreaFor(User user, int clientId, Area2 area, int timeoutValue, String purpose, boolean concurrentLock)
        throws LockException {
        acquireLock(user, clientId, area.getNumber(), timeoutValue, purpose, 0, false, concurrentLock);
    }

    /**
     * Gets the ID of the client that currently holds the non-concurrent lock on this area.
     * Returns 0 if no one holds the lock.
     */
    public static int getLockClientId(Area2 area) {
        Connection connection = null;
        SQLException exception = null;
        try {
            connection = getConnection();
            ActionLogEntry schloss = findSingleLock(connection, area.getNumber(), false);
            return schloss == null ? 0 : schloss.getEvaluationId();
        } catch (SQLException e) {
            exception = e;
            return 0;
        } finally {
            database.closeConnection(connection, exception);
        }
    }

    /**
     * With request true the concurrent filter is ignored and any lock request qualifies. The query
     * has no ORDER BY, so with several rows the one returned depends on the database.
     */
    private static ActionLogEntry findSingleLock(Connection connection, Integer areaId, boolean request) {
        List<ActionLogEntry> nonConcurrentLocks = selectLocks(connection, areaId, request, false);

        if (nonConcurrentLocks.size() > 1)
            logger.log(Level.SEVERE, "More than one non concurrent lock entry");

        return nonConcurrentLocks.isEmpty() ? null : nonConcurrentLocks.get(0);
    }

    /**
     * Creates a query statement containing all information about existing locks.
     * Columns #1 - #6: user ID, client ID, area number, lock time, request message, request confirmation time.
     */
    public static AbstractQuery queryAllLocks() {
        return database
            .createQuery("SELECT benutzerid, clientid, fachid, timerep, requestmessage, requestconfirmed FROM schloss");
    }

    static ActionLogEntry getCurrentLock() {
        // Looks up the current project area.
        return getConcurrentLock(Application.getProject());
    }

    /**
     * findSingleLock is called with request true, so this returns the first lock request on the
     * area, or null when there is none or no connection.
     */
    public static ActionLogEntry getConcurrentLock(Area2 concurrentBereich) {
        Connection conn = null;
        SQLException exception = null;
        try {
            conn = getConnection();
            return findSingleLock(conn, concurrentBereich.getNumber(), true);
        } catch (SQLException e) {
            exception = e;
            return null;
        } finally {
            database.closeConnection(conn, exception);
        }
    }

    /**
     * Returns the area's single non-concurrent lock, or null when there is none or no connection
     * could be opened.
     */
    public static ActionLogEntry getNonConcurrentLock(Area2 area) {
        Connection conn = null;
        SQLException exception = null;
        try {
            conn = getConnection();
            return findSingleLock(conn, area.getNumber(), false);
        } catch (SQLException e) {
            exception = e;
            return null;
        } finally {
            database.closeConnection(conn, exception);
        }
    }
}
