/*
 * Writes audit events to the auditlog table and, for events about many courses or teacher-course
 * keys, one extra row per item to auditlogvas, then reads both tables back as linked AuditEntry
 * objects. Each public writer first asks isLogged, which needs the audit feature and a type listed
 * in the configured settings, parsed once and then cached. Single events go through prepareInsert,
 * which fills the nine auditlog columns and puts SQL NULL where a user, area or evaluation is
 * missing. Detail rows reuse their header's timestamp, type and user, and loadEntries uses these
 * three to attach each detail row to its header entry.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class provides methods to log events in audit log tables. the audit log data can be loaded in loadEntries()
 */
public class AuditLog
{

    /**
     * Receives the results and failures of parsing the audit type configuration in isLogged.
     */
    public static final Logger LOGGER = Logger.getLogger(AuditLog.class.getName());

    public static final Comparator<AuditCategory> ITEM_COMPARATOR = new AuditCategoryComparator();

    /**
     * Connection configuration read once when the class loads; every method except insertEntry
     * prepares its statements through it.
     */
    private static Database database = Initializer.getDbmsConfig(); // current DB
    /**
     * set of those audit types, that are selected for logging, i. e. if an event occurs with type in this set, the
     * event is written to the log files. parsed from the configuration on first use.
     */
    private static Set<AuditEventType> configuredTypes;

    /**
     * Builds the insert without running it and adds it to the caller's list, so the caller decides
     * when it executes and is responsible for closing it; the timestamp is taken now, not at
     * execution, and nothing is added when the type is not logged.
     */
    static void addAuditEntry(List<AbstractQuery> queries, AuditEventType type, User user, Area2 area,
                              Evaluation db, String details) {
        if (!isLogged(type)) {
            return;
        }
        queries.add(prepareInsert(type, database.currentTimestamp(), user,
                area, db, details));
    }

    /**
     * log the rating keys that are of interest for the given {@code event} type.
     * 
     * @param type
     *            event recognized
     * @param details
     *            details of the operation
     * @param answers
     *            answers of interest
     * @param formatter
     *            creates the logged description, entries formatted to null are skipped
     */
    public static void logRatings(AuditEventType type, String details,
            Collection<TeacherCourseKey> answers, Formatter formatter) {
        if (!isLogged(type)) {
            return;
        }
        // One timestamp serves both the header row written by logEventAt and every detail row, and
        // loadEntries needs this shared value to match them up later.
        Timestamp ts = database.currentTimestamp();
        logEventAt(type, ts, details);
        String insertString = "INSERT INTO auditlogvas (timestmp,eventtype,benutzerid,reihenfolge,vaid,vaname) VALUES (?,?,?,?,?,?)";

        // Columns 1 to 3 are bound once and kept for every executeUpdate in the loop; only the
        // order number, id and text change per item.
        try (AbstractQuery ps = database.prepare(insertString)) {
            ps.setTimestamp(1, ts);
            ps.setIntParam(2, type.getCode());
            User user = Application.getUser();
            // Without a signed-in user the detail rows get NULL, which loadEntries matches only
            // against header entries that also have no user.
            if (user == null) {
                ps.setNull(3, Types.INTEGER);
            } else {
                ps.setIntParam(3, user.getUserId().intValue());
            }

            // The order number counts only written rows, so for three keys whose middle one
            // formats to null the rows get 0 and 1.
            int idx = 0;
            for (TeacherCourseKey value : answers) {
                String answer = formatter.format(value);
                if (answer != null) // some types don't log all entries
                {
                    ps.setIntParam(4, idx++);
                    // For ratings this column holds the teacher's id, while logAnswers stores the
                    // course id in the same column.
                    ps.setIntParam(5, value.teacher.getId().intValue());
                    ps.setString(6, answer);
                    ps.executeUpdate();
                }
            }
        }
    }

    /**
     * log the courses that are of interest for the given event type
     * 
     * @param type
     *            event recognized
     * @param details
     *            details of the operation
     * @param answers
     *            relevant courses
     * @param formatter
     *            creates the logged description, entries formatted to null are skipped
     */
    public static void logAnswers(AuditEventType type, String details,
            Collection<Course> answers, Formatter formatter) {
        if (!isLogged(type)) {
            return;
        }
        // Same header-then-details pattern as logRatings, with each course's id and formatted text
        // in the detail rows.
        Timestamp ts = database.currentTimestamp();
        logEventAt(type, ts, details);

        String insertString = "INSERT INTO auditlogvas (timestmp,eventtype,benutzerid,reihenfolge,vaid,vaname) VALUES (?,?,?,?,?,?)";
        try (AbstractQuery ps = database.prepare(insertString)) {
            ps.setTimestamp(1, ts);
            ps.setIntParam(2, type.getCode());
            User user = Application.getUser();
            if (user == null) {
                ps.setNull(3, Types.INTEGER);
            } else {
                ps.setIntParam(3, user.getUserId().intValue());
            }

            int idx = 0;
            for (Course value : answers) {
                String answer = formatter.format(value);
                if (answer != null) // some types don't log all entries
                {
                    ps.setIntParam(4, idx++);
                    ps.setIntParam(5, value.getIdChecked().intValue());
                    ps.setString(6, answer);
                    ps.executeUpdate();
                }
            }
        }

    }

    /**
     * Writes a single header row using the current application context; the second argument is
     * stored in the details column.
     */
    public static void logEvent(AuditEventType type, String dbName) {
        if (!isLogged(type)) {
            return;
        }
        logEventAt(type, database.currentTimestamp(), dbName);
    }

    /**
     * Does not check isLogged itself; each of its callers has done so. Context comes from the
     * running Application only when one is initialized, and a project or evaluation that is
     * unavailable leaves its columns NULL instead of stopping the entry.
     */
    private static void logEventAt(AuditEventType type, Timestamp ts, String details) {

        Area2 area = null;
        Evaluation evaluation = null;
        User user = null;

        if (Application.getInitializedApplication() != null) {
            try {
                area = Application.getProject();
            } catch (UnsupportedAreaException e) {
                // logged without area
            }
            try {
                evaluation = Application.getDatabase();
            } catch (UnsupportedEvaluationException e) {
                // logged without evaluation
            }
            user = Application.getUser();
        }

        writeEntry(type, ts, user, area, evaluation, details);
    }

    /**
     * Writes the given user, area and evaluation as they are, with null ones stored as SQL NULL,
     * instead of reading them from the application.
     */
    public static void logEventWithContext(AuditEventType type, User user, Area2 area, Evaluation evaluation,
                                           String details) {
        if (!isLogged(type)) {
            return;
        }
        writeEntry(type, database.currentTimestamp(), user, area, evaluation, details);
    }

    private static void writeEntry(AuditEventType type, Timestamp ts, User user, Area2 area, Evaluation evaluation,
                                   String details) {
        try (AbstractQuery ps = prepareInsert(type, ts, user, area, evaluation, details)) {
            ps.executeUpdate();
        }
    }

    /**
     * Binds the columns in table order: timestamp, event code, user id and name, area number and
     * name, evaluation id and name, details. Each of user, area and evaluation fills both of its
     * columns or leaves both NULL; details is trimmed, so it must not be null.
     */
    private static AbstractQuery prepareInsert(AuditEventType type, Timestamp ts, User user, Area2 area,
                                                        Evaluation evaluation,
                                                        String details) {
        AbstractQuery ps = database.prepare("INSERT INTO auditlog (timestmp,eventtype,benutzerid,benutzername,fachid,fachname,evalid,evalname,details) VALUES (?,?,?,?,?,?,?,?,?)");

        ps.setTimestamp(1, ts);
        ps.setIntParam(2, type.getCode());

        if (user == null) {
            ps.setNull(3, Types.INTEGER);
            ps.setNull(4, Types.VARCHAR);
        } else {
            ps.setIntParam(3, user.getUserId().intValue());
            ps.setString(4, user.getName());
        }

        if (area == null) {
            ps.setNull(5, Types.INTEGER);
            ps.setNull(6, Types.VARCHAR);
        } else {
            ps.setIntParam(5, area.getNumber().intValue());
            ps.setString(6, area.getName());
        }

        if (evaluation == null) {
            ps.setNull(7, Types.INTEGER);
            ps.setNull(8, Types.VARCHAR);
        } else {
            ps.setIntParam(7, evaluation.getId().intValue());
            ps.setString(8, evaluation.getName());
        }

        ps.setString(9, details.trim());
        return ps;
    }

    /**
     * Writes through the caller's JDBC connection instead of the shared database, so the row
     * shares that connection's transaction state; each null id or name becomes SQL NULL, and
     * dbName is stored untrimmed as the details text.
     */
    public static void insertEntry(Connection conn, Timestamp ts, AuditEventType type, Integer userId, String userName,
                                       Integer areaId, String areaName, Integer evalId, String evalName, String dbName) throws SQLException {
        if (!isLogged(type)) {
            return;
        }
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO auditlog (timestmp,eventtype,benutzerid,benutzername,fachid,fachname,evalid,evalname,details) VALUES (?,?,?,?,?,?,?,?,?)")) {
            ps.setTimestamp(1, ts);
            ps.setInt(2, type.getCode());
            if (userId == null) {
                ps.setNull(3, Types.INTEGER);
            } else {
                ps.setInt(3, userId);
            }
            if (userName == null) {
                ps.setNull(4, Types.VARCHAR);
            } else {
                ps.setString(4, userName);
            }
            if (areaId == null) {
                ps.setNull(5, Types.INTEGER);
            } else {
                ps.setInt(5, areaId);
            }
            if (areaName == null) {
                ps.setNull(6, Types.VARCHAR);
            } else {
                ps.setString(6, areaName);
            }
            if (evalId == null) {
                ps.setNull(7, Types.INTEGER);
            } else {
                ps.setInt(7, evalId);
            }
            if (evalName == null) {
                ps.setNull(8, Types.VARCHAR);
            } else {
                ps.setString(8, evalName);
            }
            ps.setString(9, dbName);

            ps.executeUpdate();
        }
    }

    /**
     * Returns entries newest first. An optional reporter gets one call per auditlog row;
     * afterwards the auditlogvas rows are attached to their header entries.
     */
    public static List<AuditEntry> loadEntries(ProgressReporter2 spr) {

        // The row count is needed only as the progress total, so this extra query runs only when a
        // reporter is given.
        int numRows = -1;
        if (spr != null) {
            try (AbstractQuery ps = database.prepare("SELECT count(*) FROM auditlog")) {
                ResultSetWrapper rs = ps.executeQuery();
                rs.next();
                numRows = rs.getIntAt(1);
            }
        }

        // load the sets of existing ids to resolve the referenced users, areas and evaluations

        HashSet<Integer> validIds;

        // Ids of existing users, areas and evaluations are loaded up front, so an entry that
        // refers to a deleted one gets a null object but keeps its stored name, and lookups run
        // only for ids known to exist.
        validIds = new HashSet<>();
        try (AbstractQuery ps = database.prepare("SELECT id FROM benutzer")) {
            ResultSetWrapper rs = ps.executeQuery();
            while (rs.next()) {
                validIds.add(rs.getIntAt(1));
            }
        }
        Set<Integer> validUserIds = validIds;

        validIds = new HashSet<>();
        try (AbstractQuery ps = database.prepare("SELECT id FROM fach")) {
            ResultSetWrapper rs = ps.executeQuery();
            while (rs.next()) {
                validIds.add(rs.getIntAt(1));
            }
        }
        Set<Integer> validAreaIds = validIds;

        validIds = new HashSet<>();
        try (AbstractQuery ps = database.prepare("SELECT id FROM evaluation")) {
            ResultSetWrapper rs = ps.executeQuery();
            while (rs.next()) {
                validIds.add(rs.getIntAt(1));
            }
        }
        Set<Integer> validEvalIds = validIds;
        // end load valid id sets----------------------------------------------

        List<AuditEntry> result = new ArrayList<>();
        try (AbstractQuery ps = database.prepare("SELECT * FROM auditlog ORDER BY timestmp DESC")) {
            ResultSetWrapper rs = ps.executeQuery();
            int count = 0;
            while (rs.next()) {
                // Progress is reported as the number of rows read so far against the counted
                // total.
                if (spr != null) {
                    spr.fireProgress(count++, numRows, 0, 100, "Laden", "Laden");
                }

                // Only ids found in the loaded sets are resolved; otherwise the object stays null
                // and just the stored name column describes it.
                int userId = rs.getInt("benutzerid");
                User user = null;
                if (validUserIds.contains(Integer.valueOf(userId))) {
                    user = User.getById(userId);
                }

                Integer faId = rs.getInt("fachid");
                Area2 area2 = null;
                if (validAreaIds.contains(faId)) {
                    area2 = Area2.getById(faId.intValue());
                }

                Integer evId = rs.getInt("evalid");
                Evaluation evaluation = null;
                if (validEvalIds.contains(evId)) {
                    evaluation = Evaluation.findById(evId.intValue());
                }

                result.add(new AuditEntry(rs.getTimestamp("timestmp"), AuditEventType.fromCode(rs.getInt("eventtype")),
                        user, rs.getString("benutzername"),
                        area2, rs.getString("fachname"), evaluation, rs.getString("evalname"), rs.getString("details")));
            }
        }

        AuditEntry entry;
        // Both queries sort by timestamp descending, so one forward walk over the entry list
        // merges them; detail rows sharing a timestamp arrive in their stored order.
        try (AbstractQuery ps = database.prepare("SELECT * FROM auditlogvas ORDER BY timestmp DESC,reihenfolge ASC")) {
            // link to associated other elements
            int row;
            row = 0;
            int length = result.size();
            ResultSetWrapper rs = ps.executeQuery();
            while (rs.next()) {

                // Each detail row is matched by the timestamp, user and event type that logRatings
                // and logAnswers copied from their header row.
                Timestamp key = rs.getTimestamp("timestmp");
                Integer userId = (Integer) rs.getObject("benutzerid");
                AuditEventType eventType = AuditEventType.fromCode(rs.getInt("eventtype"));

                // get pointer to first hit on this date
                while (row < length && result.get(row).date.compareTo(key) > 0) {
                    row++;
                }
                // When every remaining entry is newer than this detail row, all later detail rows
                // are older still and cannot match either, so the walk stops.
                if (row == length) {
                    // no more entries to link to
                    break;
                }

                // within this group, search for corresponding element with same userId and eventType
                while (row < length && result.get(row).date.compareTo(key) == 0) {

                    // Within the group of entries sharing this timestamp, the first with the same
                    // event type and user receives the detail, and a detail row without such an
                    // entry is skipped. Example: with entries at times 10, 10 and 8, a detail at 9
                    // moves row to the entry at 8, finds no entry at 9 and attaches nowhere.
                    entry = result.get(row);

                    // check if correct element

                    boolean uidOK = userId == null && (entry.getUser() == null || entry.getUser().getUserId() == null)
                            || userId != null && entry.getUser() != null && userId.equals(entry.getUser().getUserId());
                    // Users match when both ids are null, or when both exist and are equal.
                    if (uidOK && eventType != null && eventType.equals(entry.getEventType())) {
                        entry.appendEvent(rs.getInt("vaid"), rs.getString("vaname"));
                        break; // inner loop
                    }
                    // not correct, search next

                    row++;
                } // while next in current group

                // reset to first element of current group, in case there are more questionnaire events of the
                // same user
                while (row > 0 && result.get(row - 1).date.compareTo(key) == 0) {
                    // Stepping back to the first entry of the group lets the next detail row with
                    // the same timestamp search the whole group again, since one header can own
                    // several detail rows.
                    row--;
                }

            } // while

        }

        return result;
    }

    /**
     * check whether the events of interest for a particular event type.
     * 
     * @param type
     *            to check
     * @return true if events of the {@code type} are subscribed.
     */
    public static boolean isLogged(AuditEventType type) {

        // The feature check runs first on every call, so without the audit feature nothing is
        // logged and the configuration is never read.
        if (!Initializer.isFeatureAllowed(Feature.AUDIT_LOG)) {
            return false;
        }

        // The set is assigned before parsing, so an empty or failed configuration is cached as
        // well, and nothing in this class parses it again.
        if (configuredTypes == null) {
            configuredTypes = new HashSet<>();

            try {

                // The setting holds integer event codes separated by commas, each mapped to one
                // event type.
                String eventConfig = AuditLogSettings.enabledTypesSetting.getValue(Evaluation.getAuditSettingKey());

                if (!Stuff.isEmpty(eventConfig)) {
                    StringTokenizer tokenizer = new StringTokenizer(eventConfig, ",");
                    while (tokenizer.hasMoreTokens()) {

                        String cd = tokenizer.nextToken();
                        AuditEventType eventType = AuditEventType
                                .fromCode(Integer.valueOf(cd).intValue());
                        // An unknown code raises the same exception as a non-numeric token, so
                        // either one turns off logging for all types, not just for the bad token.
                        if (eventType == null) {
                            throw new NoSuchElementException(cd);
                        }
                        configuredTypes.add(eventType);
                    }

                    LOGGER.log(Level.INFO, "configuration parsed successfully (" + eventConfig + ")");
                    // Lists the configured types in enum order for the info log.
                    StringBuilder typesStr = new StringBuilder();
                    for (AuditEventType eventType : AuditEventType
                            .values()) {
                        if (configuredTypes.contains(eventType)) {
                            if (typesStr.length() != 0) {
                                typesStr.append(", ");
                            }
                            typesStr.append(eventType.toString());
                        }
                    }
                    LOGGER.log(Level.INFO, "Logging for event types: " + typesStr);
                } else {
                    LOGGER.log(Level.SEVERE,
                            "No configuration, set for param " + AuditLogSettings.enabledTypesSetting.getParamName());
                    LOGGER.log(Level.INFO, "*** AUDIT LOGGING TURNED OFF ***");
                }
            } catch (NumberFormatException|NoSuchElementException e) {
                LOGGER.log(Level.SEVERE,
                        "invalid configuration in param " + AuditLogSettings.enabledTypesSetting.getParamName(), e);
                LOGGER.log(Level.INFO, "*** AUDIT LOGGING TURNED OFF ***");
                // Types added before the bad token are removed again here.
                configuredTypes.clear();

            }
        }
        return configuredTypes.contains(type);
    }

    /**
     * 
     * appends string representations of old and new value to {@code target} if they not match. empty values are
     * treated as null. if both values are null nothing is added.
     */
    static void appendChangeStrings(StringBuilder target, String attribute, String oldValue, String newValue) {
        // Empty strings count as null, so for attribute Name a change from "" to "A" appends "Name
        // set to: A", and "" to "" appends nothing.
        if (oldValue != null && oldValue.isEmpty()) {
            oldValue = null;
        }
        if (newValue != null && newValue.isEmpty()) {
            newValue = null;
        }
        appendChangeValues(target, attribute, oldValue, newValue);
    }

    /**
     * Appends one newline-terminated line: "set to" when only the new value exists, "unset from"
     * when only the old one does, and "old -> new" when both exist and differ by equals; equal or
     * both-null values add nothing. Name changing from A to B gives "Name: A -> B".
     */
    static <T> void appendChangeValues(StringBuilder target, String attribute, T oldValue, T newValue) {
        if (oldValue == null && newValue == null) {
            return; // nothing to display
        } else if (oldValue == null) {
            target.append(attribute);
            target.append(" set to: ");
            target.append(newValue);
            target.append("\n");
        } else if (newValue == null) {
            target.append(attribute);
            target.append(" unset from: ");
            target.append(oldValue);
            target.append("\n");
        } else {
            if (!oldValue.equals(newValue)) {
                target.append(attribute);
                target.append(": ");
                target.append(oldValue);
                target.append(" -> ");
                target.append(newValue);
                target.append("\n");
            }
        }
    }

    /**
     * create a user label to store in audit log.
     * 
     * @param user
     *            user to describe
     * @return name and id of the user
     */
    public static String describeUser(User user) {
        // Requires a non-null user; the text is the name followed by the id in square brackets.
        return user.getName() + " [" + user.getUserId() + "]";
    }

    /**
     * create a description for a course for a short log description.
     * 
     * @param course
     *            course to describe
     * @return kvv id, name and id of the course
     */
    public static String describeAnswer(Course course) {
        // Joins the kvv id and name with a vertical bar, then adds the checked id in brackets and
        // a trailing space; ResultFormatter and RatingFormatter both use it.
        return course.getKvvId() + "|" + course.getName() + " [" + course.getIdChecked() + "] ";
    }

    /**
     * Describes a teacher by display name and identifier text in brackets; RatingFormatter appends
     * it after the course for active keys.
     */
    public static String describeQuestionnaire(Person teacher) {
        return teacher.getDisplayName() + " [" + teacher.getIdentifierText() + "]";
    }

    /**
     * RATING_FORMATTER casts its elements to TeacherCourseKey and so suits logRatings, while
     * RESULT_FORMATTER casts to Course for logAnswers.
     */
    public static final Formatter RATING_FORMATTER = new RatingFormatter();
    public static final Formatter RESULT_FORMATTER = new ResultFormatter();
}
