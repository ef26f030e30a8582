/*
 * Represents one row of the tokenmaillog table, which records a token mailed to an email address
 * together with a mail date and a log parameter, and answers queries about such mails per
 * authentication domain. Instances come from a keyed cache backed by TokenMailLogFactory and are
 * obtained through loadFromDB2 or fromData. Deletion goes through a ChangeTracker wrapping a
 * TokenMailLogPersister. The static query methods resolve AuthDomains for courses or an
 * evaluation, run one SQL query per domain and merge the results. Two static maps, shared by all
 * callers, cache per-domain existence and per-course day counts until their clear methods are
 * called.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class TokenMailLog extends DbEntity implements Deletable, Comparable {

    private static final Logger LOGGER = Logger.getLogger(TokenMailLog.class.getName());

    /**
     * Database configuration shared with TokenMailLogFactory, which builds its insert queries from
     * it.
     */
    final static Database DB3 = Initializer.getDbmsConfig();

    /**
     * Column values of this entry; equals and hashCode depend on it, and the factory sets its id
     * directly.
     */
    TokenMailLogData data = new TokenMailLogData();

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Orders dd.MM.yyyy strings by the date they denote rather than lexically, so a January day
     * sorts before a February day of the same year even when its day number is larger; if either
     * string fails to parse, the pair compares as equal.
     */
    public static final Comparator<String> DATE_COMPARATOR = (o1, o2) -> {
        try {
            return DATE_FORMAT.parse(o1).compareTo(DATE_FORMAT.parse(o2));
        } catch (ParseException e) {
            return 0;
        }
    };
    /**
     * Maps course id to its number of mail days; filled by countMailDays and emptied only by
     * clearCountCache.
     */
    private static Map<Integer, Integer> countCache = new HashMap<>();
    /**
     * Maps domain id to whether it has any logparameter=0 mail; filled by hasMails and kept until
     * clearExistsCache runs, so an entry does not change when rows are added later.
     */
    private static Map<Integer, Boolean> existsCache = new HashMap<>();

    private ChangeTracker persistence;

    private static RecordInserter<TokenMailLog, TokenMailLogData> dataFactory = new TokenMailLogFactory();
    /**
     * Keyed cache of entities created by dataFactory; loadFromDB2 looks ids up here.
     */
    private static KeyedEntityStore<Integer, TokenMailLog> instanceCache = CacheFactory.create(dataFactory);

    /**
     * Package-private; TokenMailLogFactory creates instances through it, and each instance gets
     * its own ChangeTracker over a persister bound to it.
     */
    TokenMailLog() {
        persistence = new ChangeTracker(new TokenMailLogPersister(this));
    }

    /**
     * Returns the entity for the id from instanceCache.
     */
    public static TokenMailLog loadFromDB2(Integer id) {
        return instanceCache.find(id);
    }

    /**
     * Inserts the data through the factory and returns the entity for the key that the insert
     * returns.
     */
    public static TokenMailLog fromData(TokenMailLogData data) {
        return loadFromDB2(dataFactory.insert(data));
    }

    /**
     * Minimum mail count for the given evaluation; falls back to the open evaluation if none is given.
     */
    public static int getMinMailCount2(Evaluation eval) {
        // Checked first, so in this mode the result is 5 even when eval is null and no database is
        // open.
        if (Initializer.isUnizensusMode()) {
            return 5;
        }
        // A null eval falls back to the evaluation currently open in Application, if there is one.
        if (eval == null && Application.hasDatabase()) {
            eval = Application.getDatabase();
        }
        if (eval == null) {
            throw new IllegalStateException("getMinMailCount() called without eval parameter and no open eval.");
        }
        // Anonymous evaluations without groups use the fixed minimum of 5; all others use the
        // project's minVotes setting.
        if (eval.getAnonymity() == ParticipantType.ANONYMOUS_NOGROUPS) {
            return 5;
        }
        return ProjectSettings.minVotes.getValue(eval);
    }

    /**
     * Same as {@link #getMinMailCount2(Evaluation)}: the number of mails from which a mailing is
     * personalized and logged.
     */
    public static int getMinMailCount(Evaluation eval) {
        return getMinMailCount2(eval);
    }

    public static int getSentMailCount(Evaluation eval) {
        return getMinMailCount2(eval);
    }

    /**
     * Opens its own connection. On SQLException the exception is stored, the connection is
     * released together with it, and the exception is then rethrown; on success, release receives
     * null.
     */
    @NotNull
    public static Map<String, List<String>> getEmailTokenMap(Evaluation eval) throws SQLException {
        SQLException temp = null;
        Connection c = null;
        try {
            c = DB3.getConnection(TokenMailLog.class);
            // getMailTokensByEvaluation returns null when the evaluation has no domain list, and
            // that null becomes an empty, unmodifiable map.
            return Objects.requireNonNullElse(getMailTokensByEvaluation(c, eval), Map.of());
        } catch (SQLException e) {
            temp = e;
        } finally {
            DB3.release(c, temp);
        }
        // Reached only after the catch block ran, because the try block returns otherwise.
        throw temp;
    }

    @Override
    protected String getTableName() {
        return "tokenmaillog";
    }

    public Integer getId() {
        return data.id;
    }

    @Override
    protected void onNotFound() {
        data.id = null;
    }

    /**
     * The email column is stored encoded, so it is decoded here, matching the encode used when
     * inserting and querying.
     */
    @Override
    protected void fillFromRow(ResultSetWrapper rs) {
        data.id = rs.getInt("id");
        data.emailAddress = Stuff.getInstance().decode(rs.getString("emailaddress"));
        data.token = rs.getString("token");
        data.mailDate = rs.getTimestamp("maildate");
        data.logParameter = rs.getInt("logparameter");
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each getter calls load() before it reads data.
     */
    public String getEmailAddress() {
        load();
        return data.getEmailAddress();
    }

    public String getToken() {
        load();
        return data.getToken();
    }

    public Timestamp getMailDate() {
        load();
        return data.getMailDate();
    }

    /**
     * Equality and hash depend only on data, so two entity objects with equal data are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof TokenMailLog)) return false;

        TokenMailLog that = (TokenMailLog) o;

        if (!data.equals(that.data)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

    @Override
    public boolean canDelete() {
        return persistence.isDeletable();
    }

    @Override
    public void delete() {
        persistence.delete();
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    /**
     * Orders by email address, then token, then mail date; each getter loads the entry before it
     * compares.
     */
    public int compareByFields(@NotNull TokenMailLog other) {
        var result = this.getEmailAddress().compareTo(other.getEmailAddress());
        if (result != 0) return result;
        result = this.getToken().compareTo(other.getToken());
        if (result != 0) return result;
        result = this.getMailDate().compareTo(other.getMailDate());
        return result;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // An argument that is not a TokenMailLog fails with ClassCastException.
        return compareByFields((TokenMailLog) o);
    }

    /**
     * Returns true if any logparameter=0 log row for this address references a token of the
     * domain. The address is encoded before binding because the column holds encoded values, and
     * the query text is passed through adaptQuery for the DBMS.
     */
    public static boolean hasTokenForEmail(Connection c, String emailaddress, Integer domainid) throws SQLException {
        try (PreparedStatement stmt = c.prepareStatement(Initializer.getDbmsSettings().adaptQuery("SELECT emailaddress " +
                "FROM token, tokenmaillog WHERE token.authdomainid=? AND tokenmaillog.emailaddress=? " +
                "AND tokenmaillog.logparameter=0 AND tokenmaillog.token=token.textrep"))) {
            stmt.setInt(1, domainid);
            stmt.setString(2, Stuff.getInstance().encode(emailaddress));
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Resolves domains with AuthDomain.findForCourses and returns null if that yields null;
     * otherwise each domain is queried against the whole events list, and all results merge into
     * one address-to-tokens map.
     */
    public static Map<String, List<String>> getMailTokensByEvents(Connection c, @NotNull List<Course> events) throws SQLException {
        Map<String, List<String>> result = new HashMap<>();
        List<AuthDomain> domains = AuthDomain.findForCourses(events);
        if (domains == null) {
            return null;
        }
        for (AuthDomain domain : domains) {
            fillEmailTokens(c, events, domain.getId(), result);
        }
        return result;
    }

    /**
     * Unlike getMailTokensByEvents, the domains come from collectForCourses, are not null-checked,
     * and each domain is queried with its own courses rather than the passed list.
     */
    public static Map<String, List<String>> getMailTokensByDomains(Connection c, @NotNull List<Course> events) throws SQLException {
        Map<String, List<String>> result = new HashMap<>();
        List<AuthDomain> domains = AuthDomain.collectForCourses(events);
        for (AuthDomain domain : domains) {
            fillEmailTokens(c, domain.getCourses(), domain.getId(), result);
        }
        return result;
    }

    /**
     * Returns null when the evaluation has no domain list; otherwise each domain is queried
     * against all of the evaluation's courses.
     */
    public static Map<String, List<String>> getMailTokensByEvaluation(Connection c, @NotNull Evaluation eval) throws SQLException {
        Map<String, List<String>> result = new HashMap<>();
        List<AuthDomain> domains = AuthDomain.findAllForEvaluation(eval);
        if (domains == null) {
            return null;
        }
        List<Course> allEvents = eval.getCourses();
        for (AuthDomain domain : domains) {
            fillEmailTokens(c, allEvents, domain.getId(), result);
        }
        return result;
    }

    /**
     * Returns null, not an empty list, for an empty domain list; otherwise concatenates each
     * domain's unused-token entries, matched against that domain's own courses.
     */
    public static List<TokenMailLog> findByDomains(@NotNull List<AuthDomain> domains, Connection c) throws SQLException {
        if (domains.isEmpty()) {
            return null;
        }
        List<TokenMailLog> result = new ArrayList<>();
        for (AuthDomain domain : domains) {
            result.addAll(findByDomain(c, domain.getCourses(), domain.getId()));
        }
        return result;
    }

    /**
     * Finds the mail log entries of unused tokens that were mailed before the given instant.
     */
    public static List<TokenMailLog> findByDomainsBefore(@NotNull List<AuthDomain> domains, Instant timestamp, Connection c) throws SQLException {
        // Returns null for an empty domain list or a null instant.
        if (domains.isEmpty() || timestamp == null) {
            return null;
        }
        List<TokenMailLog> result = new ArrayList<>();
        for (AuthDomain domain : domains) {
            result.addAll(findByDomainBefore(c, domain.getCourses(), domain.getId(), timestamp));
        }
        return result;
    }

    /**
     * For each decoded address, adds to result the tokens of the domain that have a logparameter=0
     * log row and no wurdebenutzt row for any of the given events. The event ids are joined into
     * the SQL text and the domain id is bound. GROUP BY yields each address and token pair once
     * per call, so two log rows with the same address and token give a single list entry.
     */
    private static void fillEmailTokens(Connection c, @NotNull List<Course> events, Integer domainid, Map<String, List<String>> result) throws SQLException {
        try (
                PreparedStatement stmt = c.prepareStatement("SELECT emailaddress, token " +
                        "FROM token, tokenmaillog " +
                        "WHERE token.authdomainid=? AND " +
                        "tokenmaillog.logparameter=0 AND tokenmaillog.token=token.textrep AND " +
                        "tokenmaillog.token NOT IN (SELECT token FROM wurdebenutzt WHERE veranstaltungid IN (" + AbstractReloadable.joinIds(events) +
                        ")) " +
                        "GROUP BY emailaddress, token ORDER BY emailaddress")) {
            stmt.setInt(1, domainid);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // computeIfAbsent creates the address's list on first sight, so calls for
                    // further domains append to the lists that already exist.
                    result.computeIfAbsent(Stuff.getInstance().decode(rs.getString(1)), k -> new ArrayList<>()).add(rs.getString(2));
                }
            }
        }
    }

    /**
     * Uses the same filter as fillEmailTokens but without grouping, and returns the cached entity
     * for each matching log row id.
     */
    private static List<TokenMailLog> findByDomain(Connection c, @NotNull List<Course> events, Integer domainid) throws SQLException {
        List<TokenMailLog> result = new ArrayList<>();
        try (PreparedStatement stmt = c.prepareStatement("SELECT tokenmaillog.id " +
                "FROM tokenmaillog,token WHERE tokenmaillog.token=token.textrep AND " +
                "tokenmaillog.logparameter=0 AND token.authdomainid=? AND " +
                "tokenmaillog.token NOT IN (SELECT token FROM wurdebenutzt " +
                "WHERE veranstaltungid in (" + AbstractReloadable.joinIds(events) + "))")) {
            stmt.setInt(1, domainid);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    TokenMailLog tokenMailLog = loadFromDB2(rs.getInt(1));
                    result.add(tokenMailLog);
                }
            }
        }
        return result;
    }

    private static List<TokenMailLog> findByDomainBefore(Connection c, @NotNull List<Course> events, Integer domainid, Instant timestamp) throws SQLException {
        List<TokenMailLog> result = new ArrayList<>();
        // Converted through epoch milliseconds; only entries whose maildate is strictly earlier
        // match.
        Timestamp mailtime = new Timestamp(timestamp.toEpochMilli());
        try (PreparedStatement stmt = c.prepareStatement("SELECT tokenmaillog.id " +
                "FROM tokenmaillog,token WHERE tokenmaillog.token=token.textrep AND " +
                "tokenmaillog.logparameter=0 " +
                "AND tokenmaillog.maildate<? " +
                "AND token.authdomainid=? AND " +
                "tokenmaillog.token NOT IN (SELECT token FROM wurdebenutzt " +
                "WHERE veranstaltungid in (" + AbstractReloadable.joinIds(events) + "))")) {
            // Parameters are bound in placeholder order: the mail time first, the domain second.
            stmt.setTimestamp(1, mailtime);
            stmt.setInt(2, domainid);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    result.add(loadFromDB2(rs.getInt(1)));
                }
            }
        }
        return result;
    }

    /**
     * Returns true as soon as one domain from collectForCourses has mails, stopping at the first
     * hit.
     */
    public static boolean anyHasMails(@NotNull List<Course> events) {
        List<AuthDomain> domains = AuthDomain.collectForCourses(events);
        for (AuthDomain domain : domains) {
            if (hasMails(domain.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like anyHasMails, but the domains come from findForCourses, and a null list gives
     * false.
     */
    public static boolean eventsHaveMails(@NotNull List<Course> events) {
        List<AuthDomain> domains = AuthDomain.findForCourses(events);
        if (domains == null) {
            return false;
        }
        for (AuthDomain domain : domains) {
            if (hasMails(domain.getId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean evaluationHasMails(@NotNull Evaluation eval) {
        List<AuthDomain> domains = AuthDomain.findAllForEvaluation(eval);
        if (domains == null) {
            return false;
        }
        for (AuthDomain domain : domains) {
            if (hasMails(domain.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The query only checks whether any row exists, and the answer, true or false, is cached per
     * domain. On SQLException the connection is released with the exception and false is returned
     * without caching, so the next call queries again.
     */
    private static boolean hasMails(Integer domainid) {
        Boolean temp = existsCache.get(domainid);
        if (temp != null) {
            return temp;
        }
        SQLException temp2 = null;
        Connection c = null;
        try {
            c = DB3.getConnection(TokenMailLog.class);
            try (PreparedStatement stmt = c.prepareStatement(Initializer.getDbmsSettings().adaptQuery("SELECT emailaddress " +
                    "FROM token, tokenmaillog WHERE token.authdomainid=? AND tokenmaillog.token=token.textrep " +
                    "AND tokenmaillog.logparameter=0"))) {
                stmt.setInt(1, domainid);
                try (ResultSet rs = stmt.executeQuery()) {
                    boolean result = rs.next();
                    existsCache.put(domainid, result);
                    return result;
                }
            }
        } catch (SQLException e) {
            temp2 = e;
        } finally {
            DB3.release(c, temp2);
        }
        return false;
    }

    public static void clearExistsCache() {
        existsCache.clear();
    }

    public static void clearCountCache() {
        countCache.clear();
    }

    /**
     * Counts distinct calendar days, so two mails on one day and one on the next give 2. The
     * result is cached by course id. If no row comes back the result is 0; an SQLException also
     * gives 0, and that result is not cached.
     */
    public static int countMailDays(Course course) {
        Integer temp = countCache.get(course.getIdChecked());
        if (temp != null) {
            return temp;
        }
        SQLException temp2 = null;
        Connection c = null;
        try {
            c = DB3.getConnection(TokenMailLog.class);
            // number of distinct days on which mails with logparameter=1 were logged for the course's domains
            String version1 = "SELECT COUNT(DISTINCT(CAST(maildate as DATE))) FROM va2domain, token, tokenmaillog " +
                    "WHERE va2domain.veranstaltungid=? AND token.authdomainid=va2domain.authdomainid AND " +
                    "tokenmaillog.token=token.textrep AND tokenmaillog.logparameter=1";

            try (PreparedStatement stmt = c.prepareStatement(version1)) {
                stmt.setInt(1, course.getId());
                try (ResultSet rs = stmt.executeQuery()) {
                    int result = 0;
                    if (rs.next()) {
                        result = rs.getInt(1);
                    }
                    countCache.put(course.getIdChecked(), result);
                    return result;
                }
            }
        } catch (SQLException e) {
            temp2 = e;
        } finally {
            DB3.release(c, temp2);
        }
        return 0;
    }
}
