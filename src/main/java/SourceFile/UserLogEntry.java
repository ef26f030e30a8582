/*
 * Holds one userlog row in memory so CreateAuditlog can read the whole table before writing audit
 * entries.
 */
package SourceFile;

import java.sql.Timestamp;

class UserLogEntry {
    int id;
    int userId;
    String userName;
    int evalId;
    int fachId;
    /**
     * CreateAuditlog accepts only 1, 2 and 3 here and throws on anything else.
     */
    int eventType;
    Timestamp timestamp;

    UserLogEntry(final int pId, final Timestamp pTimestamp, final int pEventType, final int pEvalId, final int pFachId, final int pUserId, final String pUserName) {
        evalId = pEvalId;
        eventType = pEventType;
        fachId = pFachId;
        id = pId;
        timestamp = pTimestamp;
        userId = pUserId;
        userName = pUserName;
    }
}
