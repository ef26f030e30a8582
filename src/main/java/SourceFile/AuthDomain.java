/*
 * Represents an authorisation domain: an authdomain row with a name and usage count that groups
 * courses through va2domain and evaluations through eval2domain and owns access tokens. Instances
 * come from a cache keyed by id and load their row and child lists on demand through DbEntity and
 * three LoadableEntity helpers. The static finders look up the domains linking exactly a given set
 * of courses or a given evaluation, insert and link a new domain when asked, and commit on their
 * own connection. The link, unlink and delete helpers instead work on a caller's connection and
 * leave committing to it.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthDomain extends DbEntity {

    private static final Logger logger = Logger.getLogger(AuthDomain.class.getName() );

    /**
     * Shared database configuration used by the queries here and by the course, evaluation and
     * factory helpers.
     */
    static Database database = Initializer.getDbmsConfig();

    /**
     * Raw row values; equals and hashCode depend only on this object.
     */
    AuthDomainData data = new AuthDomainData();

    private AuthDomainEvaluations evaluations = new AuthDomainEvaluations(this);
    private AuthDomainCourses courses = new AuthDomainCourses(this);
    private AuthDomainLists names = new AuthDomainLists(this);

    /**
     * Child loaders handed to DbEntity through getPrimaryChildren; the list is fixed when the
     * entity is constructed.
     */
    private List<? extends LoadableEntity<AuthDomain, ?>> loaders = Arrays.asList(evaluations, courses, names);

    /**
     * Inserts new authdomain rows and builds entities for ids; the cache below is created from it.
     */
    private static RecordInserter<AuthDomain, AuthDomainData> factory = new AuthDomainFactory();

    /**
     * Every finder resolves ids to entities through this cache.
     */
    private static KeyedEntityStore<Integer,AuthDomain> cache = CacheFactory.create(factory);

    AuthDomain()
    {
        
    }

    @Override
    protected List<? extends LoadableEntity<AuthDomain, ?>> getPrimaryChildren() {
        return loaders;
    }

    public static AuthDomain findById(Integer id)
    {
        return cache.find(id);
    }

    /**
     * Same as {@link #findById(Integer)}: the cached entity for an id read from a row.
     */
    public static AuthDomain loadFromDB2(int id)
    {
        return findById(id);
    }

    /**
     * Inserts a new row for the given data, then returns the cached entity for the id the insert
     * reports.
     */
    public static AuthDomain getByData(AuthDomainData input)
    {
        return findById(factory.insert(input));
    }

    public Integer getId()
    {
        return data.id;
    }

    @Override
    protected AbstractQuery getSaveStatement() {

        // Writes the name and the derived usage count; getCount may load the course list, so
        // saving can trigger that load.
        AbstractQuery stmt = AuthDomain.database.prepare("UPDATE authdomain SET name=?, usages=? WHERE id=?");
        stmt.setString(1, getName());
        stmt.setIntParam(2, getCount());
        stmt.setIntParam(3,getId());
        return stmt;
    }

    /**
     * Unlike getId this loads the row first; onNotFound clears the id, so a missing row yields
     * null.
     */
    public Integer getLoadedId()
    {
        load();
        return data.id;
    }

    /**
     * With linked courses the count is the number of courses, e.g. three links give 3 whatever the
     * stored usages; only a domain without courses reports the stored column.
     */
    public Integer getCount()
    {
        load();

        List courseList = getCourses();

        if ( courseList.isEmpty() == false )
        {
            return courseList.size();
        }
        else
        {
            return data.usages;
        }
    }

    private String getName()
    {
        load();
        return data.name;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper rs) {

        data.name = rs.getString("name");
        data.usages = rs.getInt("usages");
    }

    @Override
    protected void onNotFound() {
        data.id = null;
    }

    @Override
    protected String getTableName() {
        return "authdomain";
    }

    /**
     * Always lets queryDomains create a domain when none is linked, then takes the first one; on a
     * database error queryDomains returns null, which get(0) turns into a NullPointerException.
     */
    public static AuthDomain findForEvaluation(@NotNull Evaluation eval)
    {
        if ( Initializer.isQuestorPro() )
        {
            // In this branch a newly created domain stores usages -1; in the other it stores the
            // evaluation's PortalSettings.tokenValue.
            return queryDomains(eval,-1,true).get(0);
        }
        else
        {
            return queryDomains(eval, PortalSettings.tokenValue.getValue( (TextStore) eval), true).get(0);
        }
    }

    /**
     * Never creates a domain; returns null instead of an empty list when none is linked or a
     * database error occurs.
     */
    public static List<AuthDomain> findAllForEvaluation(@NotNull Evaluation eval)
    {
        return queryDomains(eval, 0, false);
    }

    /**
     * Lists the domains linked to the evaluation; if there are none and create is true, inserts a
     * domain named "auto" plus the evaluation id with the given usage, links it and commits. On
     * SQLException it returns null and passes the exception to closeConnection.
     */
    private static List<AuthDomain> queryDomains(@NotNull Evaluation eval, int usage, boolean create)
    {
        Connection con = null;

        SQLException ex = null;

        try
        {
            Integer evalId = eval.getId();

            con = database.getConnection(AuthDomain.class);

            List<AuthDomain> domains;

            try (PreparedStatement ps = con.prepareStatement("SELECT authdomainid FROM eval2domain WHERE evalid=?"))
            {
                ps.setInt(1, evalId);

                try (ResultSet rs = ps.executeQuery())
                {
                    domains = new ArrayList<>();

                    while (rs.next())
                    {
                        domains.add(findById(rs.getInt(1)));
                    }
                }
            }

            if ( domains.isEmpty() )
            {
                if (create)
                {
                    int newDomainId = insertDomain(con, "auto" + evalId, usage);

                    try (PreparedStatement ps = con.prepareStatement("INSERT INTO eval2domain (authdomainid, evalid) VALUES (?,?)"))
                    {
                        ps.setInt(1, newDomainId);
                        ps.setInt(2, evalId);
                        ps.executeUpdate();
                    }

                    // The new domain row and its link are committed together before the domain is
                    // resolved through the cache.
                    con.commit();
                    
                    domains.add(findById(newDomainId));

                    return domains;
                }
                else
                {
                    con.commit();
                    return null;
                }
            }
            else
            {
                con.commit();
                return domains;
            }
        }
        catch(SQLException e)
        {
            ex = e;
            return null;

        }
        finally {
            // Passing the caught exception lets closeConnection handle a failed run apart from a
            // successful one; ex stays null on success.
            database.closeConnection(con, ex);
        }
    }

    /**
     * Draws the id from the authdomainseq sequence and inserts the row on the caller's connection
     * without committing.
     */
    private static int insertDomain(Connection con, @NonNls String reason, int usages) throws SQLException {

        int newDomainId = Initializer.getDbmsSettings().nextSequenceValue("authdomainseq");

        try (PreparedStatement ps = con.prepareStatement("INSERT INTO authdomain (id, name, usages) VALUES (?,?,?)"))
        {
            ps.setInt(1, newDomainId);
            ps.setString(2, reason);
            ps.setInt(3, usages);
            ps.executeUpdate();
        }
        return newDomainId;
    }

    public List<Evaluation> getEvaluations()
    {
        return evaluations.getEvaluations();
    }

    /**
     * Fragt die zu einer AuthDomain gehoerenden Evaluation-IDs ab.
     * @param con auszuwertende Connection, wird nicht geschlossen
     * @param authDomainId id der abzufragenden AuthDomain
     * @return zur AuthDomain gehoerende evalids
     */
    public static List<Integer> loadEvalIds(Connection con, int authDomainId) throws SQLException
    {
        // Joins evaluation so the ids come ordered by finish date, newest first, then by name.
        try ( PreparedStatement ps = con.prepareStatement(
                "SELECT evalid FROM eval2domain, evaluation WHERE eval2domain.evalid=evaluation.id AND authdomainid=? " +
                        "ORDER BY finishdate DESC, name ASC"))
        {
            ps.setInt(1, authDomainId);

            try ( ResultSet rs = ps.executeQuery())
            {

                List<Integer> evaluationIds = new ArrayList<>();
                while ( rs.next() )
                {
                    evaluationIds.add(rs.getInt("evalid"));
                }
                return evaluationIds;
            }
        }
    }

    public List<Course> getCourses()
    {
        return courses.getCourses();
    }

    /**
     * Reads the links on the caller's connection and leaves it open; no ordering is applied.
     */
    protected static List<Integer> loadCourseIds(Connection con, int authDomainId) throws SQLException
    {
        try ( PreparedStatement ps = con.prepareStatement("SELECT veranstaltungid FROM va2domain WHERE authdomainid=?"))
        {
            ps.setInt(1, authDomainId);

            try (ResultSet rs = ps.executeQuery())
            {
                List<Integer> courseids = new ArrayList<>();
                while (rs.next())
                {
                    courseids.add(rs.getInt("veranstaltungid"));
                }
                return courseids;
            }
        }
    }

    /**
     * With evaluationLevel true the maximum covers all courses of the domain's evaluations; with
     * false only courses linked directly through va2domain.
     */
    public int countMaxParticipants( boolean evaluationLevel )
    {
        String sql;

        if ( evaluationLevel )
        {
            sql = "SELECT MAX(v.participants) FROM veranstaltung v, eval2domain e2d WHERE e2d.authdomainid = ? AND e2d.evalid = v.evalid";
        }
        else
        {
            sql = "SELECT MAX(participants) FROM va2domain, veranstaltung WHERE va2domain.authdomainid=? AND va2domain.veranstaltungid=veranstaltung.id";
        }

        try ( AbstractQuery stmt = database.prepare(sql) )
        {
            stmt.setIntParam(1, getId());

            ResultSetWrapper rs = stmt.executeQuery();

            // An aggregate without GROUP BY always yields one row, so the result of next() is not
            // checked.
            rs.next();

            return rs.getInt(1);
        }
    }

    public String describe()
    {
        // Course names and evaluation names are each joined with ", " and the two results are
        // appended directly; toString uses this, so it loads both child lists.
        return StreamEx.of(getCourses()).map(Course::getName).joining(", ")
                + StreamEx.of(getEvaluations()).map(Evaluation::getName).joining(", ");
    }

    /**
     * Shortlinks and mail log entries go first because their subqueries read the domain's tokens;
     * deleting the tokens earlier would leave those rows behind. The domain row is removed last,
     * and the caller's connection commits.
     */
    public static void deleteDomain(Connection con, Integer id) throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM shortlink WHERE token IN ( SELECT textrep FROM token WHERE authdomainid=? )"))
        {
            ps.setInt(1, id);
            ps.executeUpdate();
        }

        try (PreparedStatement ps = con.prepareStatement("DELETE FROM tokenmaillog WHERE token IN ( SELECT textrep FROM token WHERE authdomainid=? )"))
        {
            ps.setInt(1, id);
            ps.executeUpdate();
        }

        try (PreparedStatement ps = con.prepareStatement("DELETE FROM token WHERE authdomainid=?"))
        {
            ps.setInt(1, id);
            ps.executeUpdate();
        }

        try (PreparedStatement ps = con.prepareStatement("DELETE FROM authdomain WHERE id=?"))
        {
            ps.setInt(1, id);
            ps.executeUpdate();
        }

    }

    /**
     * Removes only the link row; both the domain and the course remain.
     */
    public static void unlinkCourse(Connection con, Integer id, Integer courseId) throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM va2domain WHERE authdomainid=? AND veranstaltungid=?"))
        {
            ps.setInt(1, id);
            ps.setInt(2, courseId);
            ps.executeUpdate();
        }
    }

    public static void unlinkEvaluation(Connection con, Integer id, Integer evaluationId) throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM eval2domain WHERE authdomainid=? AND evalid=?"))
        {
            ps.setInt(1, id);
            ps.setInt(2, evaluationId);
            ps.executeUpdate();
        }
    }

    /**
     * Erzeugt eine neue AuthDomain und ordnet ihr die uebergebenen Veranstaltungen zu.
     */
    public static AuthDomain createWithCourses(Collection<Course> selected, String description) {

        // The domain row is inserted through the factory with usages 1 before any course is
        // linked.
        AuthDomain authdomain = AuthDomain.getByData(new AuthDomainData(description, 1));

        // Collecting into a set drops duplicate course ids, so each course is linked only once.
        Set<Integer> ids = new HashSet<>(selected.size());
        for (Course c : selected) {
            ids.add(c.getIdChecked());
        }

        Connection con = null;
        SQLException ex = null;

        try
        {
            con = database.getConnection(AuthDomain.class);
            authdomain.linkCourses(con, ids);

            return authdomain;
        }
        catch ( SQLException exception )
        {
            // On failure the error is logged, the domain inserted above is still returned, and
            // finishConnection receives the exception.
            logger.log( Level.SEVERE, "", exception );
            ex = exception;
            return authdomain;
        }
        finally
        {
            database.finishConnection(con, ex);
        }
    }

    private void linkCourses(Connection con, Set<Integer> ids) throws SQLException
    {
        // One statement is reused: the domain id is bound once and only the course id changes per
        // insert.
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO va2domain (authdomainid, veranstaltungid) VALUES (?,?)"))
        {
            ps.setInt(1, getId());

            for (Integer id : ids)
            {
                ps.setInt(2, id);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Liefert die AuthDomains, die genau die uebergebenen Veranstaltungen enthalten.
     * Es wird nichts neu erzeugt.
     *
     * @param areasList Liste von Veranstaltungen
     * @return null bei leerer Liste, wenn keine passende AuthDomain existiert oder bei SQLException, sonst die gefundenen AuthDomains
     */
    @Nullable
    public static List<AuthDomain> findForCourses(List<Course> areasList)
    {
        return queryForCourses(areasList, false);
    }

    /**
     * Liefert eine Liste von AuthDomains fuer die Veranstaltungen, je Veranstaltung eine. Es wird nicht auf Einheitlichkeit geprueft.
     * Es werden wenn noetig AuthDomains erzeugt.
     *
     * @param areasList Liste von Veranstaltungen
     * @return "zugehoerige" AuthDomains
     */
    @NotNull
    public static List<AuthDomain> findEachForCourses(List<Course> areasList )
    {
        // Calls findForCourse per course, so a domain may be created for each; a course whose
        // lookup fails gives a null element.
        return StreamEx.of(areasList).map(AuthDomain::findForCourse).toList();
    }

    /**
     * Liefert eine einheitliche AuthDomain fuer die Veranstaltungen. Sie wird dabei ggf erzeugt.
     *
     * @param areasList Liste von Veranstaltungen
     * @return null bei leerer Liste oder SQLException, AuthDomain sonst.
     */
    @Nullable
    public static AuthDomain findSingleForCourses(List<Course> areasList)
    {
        List<AuthDomain> domains = queryForCourses(areasList, true);

        return ( domains == null || domains.isEmpty() ) ? null : domains.get(0);
    }

    /**
     * Liefert resultat von findSingleForCourses() fuer eine Veranstaltung
     * @param c Veranstaltung
     * @return AuthDomain
     */
    public static AuthDomain findForCourse(Course c )
    {
        return findSingleForCourses(Collections.singletonList(c));
    }

    /**
     * Liefert bzw. erzeugt die AuthDomains, die genau die uebergebenen Veranstaltungen enthalten
     * @param areasList Liste von Veranstaltungen
     * @param expect1Result true: wenn keine passende AuthDomain existiert, eine erzeugen
     * @return gefundene bzw. erzeugte AuthDomains; null bei leerer Liste, ohne Treffer (wenn nicht erzeugt wird) oder bei SQLException
     */
    @Nullable
    private static List<AuthDomain> queryForCourses(List<Course> areasList, boolean expect1Result)
    {
        // Empty input returns null before any connection is opened.
        if ( areasList.isEmpty() )
        {
            return null;
        }

        Connection con = null;

        SQLException ex = null;

        try {

            List<Integer> ids = new ArrayList<>();
            for (Course l : areasList)
            {
                ids.add(l.getId());
            }

            int count = ids.size();

            con = database.getConnection(AuthDomain.class);

            List<AuthDomain> answers;

            // Keeps domains whose links are exactly the given courses: link rows for the listed
            // ids are grouped by domain, each group must have count rows, and the domain's total
            // link count must equal that too. With ids 5 and 7, a domain linking 5 and 7 gives 2
            // and 2 and matches; one linking 5, 7 and 9 gives 2 against 3 and is dropped; one
            // linking only 5 gives 1. The ids are joined into the SQL as integers.
            try (PreparedStatement ps = con.prepareStatement("SELECT authdomainid FROM va2domain a WHERE veranstaltungid " +
                    "IN (" + StringUtils.join(ids, ",") + ") GROUP BY authdomainid HAVING COUNT(*)=? AND COUNT(*)=" +
                    "( SELECT COUNT(*) FROM va2domain b WHERE b.authdomainid=a.authdomainid GROUP BY b.authdomainid )"))
            {
                ps.setInt(1, count);

                try (ResultSet rs = ps.executeQuery())
                {
                    answers = new ArrayList<>();

                    while (rs.next())
                    {
                        answers.add(findById(rs.getInt(1)));
                    }
                }
            }

            if ( answers.isEmpty() )
            {
                if ( expect1Result )
                {
                    // The new domain is named "multivls" plus the id list's hashCode and stores
                    // the course count as usages.
                    int ahash = insertDomain(con, "multivls" + ids.hashCode(), count);

                    // INSERT
                    try (PreparedStatement ps = con.prepareStatement("INSERT INTO va2domain (authdomainid, veranstaltungid) VALUES (?,?)"))
                    {
                        ps.setInt(1, ahash);

                        for (Integer id : ids)
                        {
                            ps.setInt(2, id);
                            ps.executeUpdate();
                        }
                    }

                    con.commit();
                    answers.add(findById(ahash));
                    return answers;
                }
                else
                {
                    con.commit();
                    return null;
                }

            }
            else
            {
                con.commit();
                return answers;
            }
        }
        catch(SQLException e) {

            ex = e;
            return null;
        }
        finally {

            database.closeConnection(con, ex);
        }
    }

    /**
     * Alle AuthDomains liefern, die min. eine der Veranstaltungen (nicht notwendigerweise nur eine) enthalten
     * @param courses Liste von Veranstaltungen
     * @return "zugehoerige" AuthDomains, leere Liste fuer keine
     */
    public static List<AuthDomain> findDomainsForCourses(List<Course> courses )
    {
        List<Integer> courseids = StreamEx.of(courses).map(Course::getId).toList();

        // DISTINCT returns each matching domain once, even when it links several of the given
        // courses.
        try ( AbstractQuery stmt = database.prepare( "SELECT DISTINCT authdomainid FROM va2domain WHERE veranstaltungid in (" + StringUtils.join(courseids,",") + ")" )) {

            ResultSetWrapper rs = stmt.executeQuery();

            List<AuthDomain> domains = new LinkedList<>();

            while (rs.next()) {
                domains.add(AuthDomain.findById(rs.getInt(1)));
            }

            return domains;
        }
    }

    /**
     * Same as {@link #findDomainsForCourses(List)}: every domain holding at least one of the courses.
     */
    public static List<AuthDomain> collectForCourses(@NotNull List<Course> courses)
    {
        return findDomainsForCourses(courses);
    }

    /**
     * Vergleicht nur die Rohdaten der AuthDomain.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthDomain)) return false;

        AuthDomain that = (AuthDomain) o;

        if (!Objects.equals(data, that.data)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal data gives equal hash codes.
        return data != null ? data.hashCode() : 0;
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * The id is the key under which the cache stores this entity.
     */
    @Override
    public Integer getKey() {
        return getId();
    }
}
