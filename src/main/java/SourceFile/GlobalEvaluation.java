package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Time span for a survey.
 */
public class GlobalEvaluation extends DbEntity implements Deletable, Comparable {

    /**
     * Default evaluation to be returned if null Id requested.
     */
    public static GlobalEvaluation NONE = new DefaultGlobalEvaluation();

    /**
     * Default data.
     */
    public static GlobalEvaluationData NONE_DATA = new NoneGlobalEvaluationData();

    /**
     * Insert table.
     **/
    private static RecordInserter<GlobalEvaluation, GlobalEvaluationData> table = new GlobalEvaluationTable2();

    /**
     * Entities.
     **/
    private static KeyedEntityStore<Integer, GlobalEvaluation> cache = CacheFactory.create(table);

    private static final Logger LOGGER = Logger.getLogger(GlobalEvaluation.class.getName());


    /**
     * DBMS.
     **/
    static Database db = Initializer.getDbmsConfig();


    /**
     * Queries for dependent rows, used to determine if this entity can be deleted.
     */
    private static String[] cachedDependentRefs = null;

    /**
     * Buffer from name to entity.
     */
    private static HashMap<String, GlobalEvaluation> byName = new HashMap<>();

    /**
     * Payload.
     **/
    GlobalEvaluationData data = new GlobalEvaluationData();

    /**
     * Instances are created by the insert table.
     */
    GlobalEvaluation() {
    }

    /**
     * @return an entity for the given id.
     */
    public static GlobalEvaluation loadFromDB2(final Integer id) {

        // A null id maps to the shared NONE instance instead of a cache lookup, so callers can
        // compare against NONE by identity.
        if (id == null) {
            return NONE;
        }

        return cache.find(id);
    }

    /**
     * Create a global evaluation for each catalog kind available for the given survey type.
     */
    public static void loadAll(SurveyType2 t) {

        for (CatalogKind k : CatalogKind.availableFor(t)) {
            createFor(k);
        }
    }

    /**
     * Search DB for the given period name.
     */
    public static int findId(Connection con, CatalogKind pe) throws SQLException {

        // The period is identified by its catalog kind's DB name; the caller's connection is used
        // so this lookup can run inside its transaction.
        String qry = "SELECT id FROM globalevaluation WHERE name=?";

        try (PreparedStatement pst = con.prepareStatement(qry)) {

            pst.setString(1, pe.getDbName());

            ResultSet rs = pst.executeQuery();

            if (rs.next()) {
                return rs.getInt(1);
            }
        }

        // Reached when no row matched; a missing period row is treated as a setup error, not an
        // empty result.
        throw new IllegalStateException("Zeitraum '%s' not found.".formatted(pe.getDbName()));
    }

    /**
     * Is cached. Do an extra buffer reset.
     */
    @Override
    public void close() {
        super.close();
        // The by-name buffer is static and shared, so any close empties it for all names; later
        // lookups go back to the database.
        byName.clear();
    }

    /**
     * @param name the period name to find.
     * @return the instance for the period name.
     */
    private static GlobalEvaluation findByName(final String name) {

        // This buffer holds only successful lookups, so a missing name is never remembered as
        // absent.
        final GlobalEvaluation buffered = byName.get(name);

        if (buffered != null) {
            return buffered;
        }

        // not found in buffer: load from DB

        GlobalEvaluation ret = loadByName(name);

        if (ret != null) {
            return ret;
        }

        // A single retry after 100 ms covers a row that another process may still be inserting; an
        // interrupt is swallowed and the retry still runs.
        try {
            Thread.sleep(100);
        }
        catch (InterruptedException ignored) {
        }

        // second try
        ret = loadByName(name);

        if (ret != null) {
            return ret;
        }

        // Both attempts found nothing, so callers of byPeriod, published and unpublished never get
        // null.
        throw new IllegalStateException("Missing global eval: " + name);
    }

    /**
     * @return an entity by period name, or null if not found.
     */
    @Nullable
    private static GlobalEvaluation loadByName(final String name) {

        String qry = "SELECT id FROM globalevaluation WHERE name=?";

        try (AbstractQuery pst = db.prepare(qry)) {

            pst.setString(1, name);

            ResultSetWrapper rs = pst.executeQuery();

            if (!rs.next()) {
                return null;
            }

            // Goes through the id cache so the buffered instance is the same object the cache
            // hands out elsewhere.
            final GlobalEvaluation ge = loadFromDB2(rs.getInt(1));
            byName.put(name, ge);

            return ge;
        }
    }

    /**
     * @param pe the time span to retrieve.
     * @return the entity for the given category.
     */
    public static GlobalEvaluation byPeriod(CatalogKind pe) {
        return findByName(pe.getDbName());
    }

    /**
     * @return the featured unpublished entity
     */
    public static GlobalEvaluation unpublished() {
        return byPeriod(CatalogKind.UNPUB);
    }

    /**
     * @return the featured published entity
     */
    public static GlobalEvaluation published() {
        return byPeriod(CatalogKind.PUB);
    }

    /**
     * Insert a new entity to DB.
     *
     * @return new instance
     */
    public static GlobalEvaluation byData(final GlobalEvaluationData data) {
        // The insert returns the new id, and the entity is then fetched through the cache so there
        // is one instance per id.
        return loadFromDB2(table.insert(data));
    }

    /**
     * @see #byData
     */
    public static GlobalEvaluation create(final String name, final Date from, final Date to, final String description, boolean locked, boolean preset) {

        var data = new GlobalEvaluationData(name, description, from, to, locked, preset);
        return byData(data);
    }

    /**
     * @return an entity for a local period category with a big range
     */
    public static GlobalEvaluation createFor(CatalogKind pe) {

        final Calendar cal = Calendar.getInstance();
        final Date fromDate = new Date(cal.getTimeInMillis());
        // The span runs from now to 20 years ahead, for example from a date in year N to the same
        // day in year N+20.
        cal.add(Calendar.YEAR, 20);
        final Date toDate = new Date(cal.getTimeInMillis());

        // The DB name is used as both name and description; the entry is locked and not preset.
        return byData(new GlobalEvaluationData(pe.getDbName(), pe.getDbName(), fromDate, toDate, true, false));
    }

    /**
     * @return the db id for this eval's data.
     */
    public Integer getId() {
        return data.id;
    }

    /**
     * @return the preset global evaluation, else NONE.
     */
    public static GlobalEvaluation current() {

        // Locked entries are excluded here, so a preset entry that is also locked is never
        // returned.
        for (GlobalEvaluation ge : listSelectable(false)) {

            if (ge.isPreset()) {
                return ge;
            }
        }

        return NONE;
    }

    /**
     * @param includeAdministrative if administrative eval should be returned.
     * @return all selectable global evaluations.
     */
    public static Vector<GlobalEvaluation> listSelectable(boolean includeAdministrative) {

        // The catalog-kind names are inlined as quoted literals, e.g. 'a','b', because the IN list
        // varies in length; they come from the enum, not from user input.
        String ph = StreamEx.of(CatalogKind.availableFor(Initializer.getDistributionType()))
                .map(u -> u.getDbName())
                .map(u -> "'%s'".formatted(u))
                .joining(",");

        // Newest start date first, then by name for entries with equal start dates.
        final String qry = "SELECT id FROM globalevaluation WHERE name NOT IN (%s) AND locked!=? ORDER BY fromdate DESC, name ASC".formatted(ph);

        try (AbstractQuery pst = db.prepare(qry)) {

            // Passing 2 excludes only rows with locked=2, so rows with 1 are kept; passing 1 drops
            // rows with locked=1.
            pst.setIntParam(1, includeAdministrative ? 2 : 1);

            final ResultSetWrapper rs = pst.executeQuery();

            final Vector v = new Vector();

            while (rs.next()) {
                v.add(loadFromDB2(rs.getInt("id")));
            }

            return v;
        }
    }

    /**
     * @return the list of entries with same form (global year) and area
     */
    public List<Evaluation> loadEntries(Area2 an) {

        // Stays null if the query fails, so callers must handle a null list as well as an empty
        // one.
        List<Evaluation> ret = null;

        SQLException ex = null;
        Connection con = null;

        try {

            final Integer fachId = an == null ? null : an.getId();

            con = db.getConnection(GlobalEvaluation.class);

            List<Integer> lst = listEvaluationIds(con, getId(), fachId);

            // Commits the read before the connection is released; the evaluations are then built
            // from their ids outside the connection.
            con.commit();


            ret = new ArrayList<>();

            for (Integer i : lst) {
                ret.add(Evaluation.byId(i));
            }

        }
        catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "", e);
            ex = e;
        }
        finally {

            // The exception, if there was one, is passed on so the pool can decide how to release
            // the connection.
            db.release(con, ex);
        }

        return ret;
    }

    /**
     * @param geId  the global eval id
     * @param fachId the area id
     * @return the list of local evalids for the given global evalid and fachid
     */
    public static List<Integer> listEvaluationIds(Connection con, final Integer geId, final Integer fachId) throws SQLException {

        // With an area, the results are restricted to that area; without one, all evaluations of
        // the global eval are listed.
        if (fachId != null) {

            try (PreparedStatement pst = con.prepareStatement("SELECT id FROM evaluation WHERE globalevalid=? AND fachid=?")) {

                pst.setInt(1, geId);
                pst.setInt(2, fachId);

                try (ResultSet res = pst.executeQuery()) {
                    List<Integer> ret = new ArrayList<>();
                    while (res.next()) {
                        ret.add(res.getInt("id"));
                    }
                    return ret;
                }
            }
        }

        // omitted area

        try (PreparedStatement pst = con.prepareStatement("SELECT id FROM evaluation WHERE globalevalid=?")) {

            pst.setInt(1, geId);

            try (ResultSet dbres = pst.executeQuery()) {
                List<Integer> ret = new ArrayList<>();
                while (dbres.next()) {
                    ret.add(dbres.getInt("id"));
                }
                return ret;
            }
        }
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final GlobalEvaluation that = (GlobalEvaluation) o;

        // Equality goes through the data, which compares by id only; entities without an id are
        // never equal to another instance.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return data != null ?
                data.hashCode() : 0;
    }

    /**
     * @return the short label.
     */
    public String getName16() {
        load();
        return data.name;
    }

    public String getDescription() {
        load();
        return data.description;
    }

    /**
     * @return the starting date.
     */
    public Date getFromDate() {
        load();
        // A defensive copy, so callers cannot change the stored start date through the returned
        // object.
        return new Date(data.fromDate.getTime());
    }

    /**
     * @return the end date.
     */
    public Date getToDate() {
        load();
        return new Date(data.toDate.getTime());
    }

    public GlobalEvaluationData getData() {
        load();
        return data;
    }

    /**
     * @return true if the current time is within the from-to period.
     */
    public boolean isActiveNow() {

        long nowMsec = (System.currentTimeMillis());

        // Both ends are inclusive at millisecond precision.
        return getFromDate().getTime() <= nowMsec && getToDate().getTime() >= nowMsec;
    }

    /**
     * @return true if the end date is not in the future.
     */
    public boolean isExpired() {

        long nowMsec = (System.currentTimeMillis());

        // An end date equal to the current instant already counts as expired.
        return getToDate().getTime() <= nowMsec;
    }

    /**
     * @return true if the start date lays in the future.
     */
    public boolean isFuture() {

        long nowMsec = (System.currentTimeMillis());

        return getFromDate().getTime() >= nowMsec;
    }

    /**
     * @return true if locked.
     */
    public boolean isLocked() {
        load();
        return data.locked;
    }

    /**
     * @return true if preselected.
     */
    public boolean isPreset() {
        load();
        return data.preset;
    }

    /**
     * @return a label for the combo.
     */
    @Override
    public String toString() {
        return getName16();
    }

    /**
     * @return true if no dependent rows reference this entity, so it may be deleted.
     */
    @Override
    public boolean canDelete() {
        return hasDependents();
    }

    public boolean hasDependents() {
        // noReferencingRows returns true when nothing references this row, so true here means the
        // entity is deletable.
        return noReferencingRows(getDependentRefs());
    }

    /**
     * @return all depending rows for this entity in a rdbms way.
     */
    private synchronized static String[] getDependentRefs() {

        if (cachedDependentRefs == null) {

            String qry = "SELECT * FROM evaluation WHERE globalevalid=?";
            // The query is adapted to the configured DBMS once and then reused; synchronized keeps
            // two threads from building it at the same time.
            qry = Initializer.getDbmsSettings().adaptQuery(qry);
            cachedDependentRefs = new String[]{qry};
        }

        return cachedDependentRefs;
    }

    /**
     * Delete and cleanup.
     */
    @Override
    public void delete() {

        // Deletion is skipped while any evaluation row still references this id.
        if (!hasDependents()) {
            return;
        }

        String cmd = "DELETE FROM globalevaluation WHERE id=?";

        try (AbstractQuery pst = db.prepare(cmd)) {
            pst.setIntParam(1, getId());

            pst.executeUpdate();

            // Clearing the id marks the instance as gone, and close also empties the name buffer.
            onNotFound();
            close();
        }
    }

    /**
     * @return the first found Evaluation in the same area as the given evaluation, else null.
     */
    public Evaluation findOtherEntry(final Evaluation ev) {

        for (Evaluation single : loadEntries(ev.getArea())) {

            if (!single.equals(ev)) {
                return single;
            }
        }

        return null;
    }

    /**
     * Compares by end date; NONE comes first.
     *
     * @return a positive value if this is a later form.
     */
    public int compareDates(final @NotNull GlobalEvaluation o) {

        // NONE sorts before every real entry; two real entries are ordered by their end dates.
        if (this == NONE) {

            if (o == NONE) {
                return 0;
            }
            else {
                return -1;
            }
        }

        if (o == NONE) {
            return 1;
        }

        return getToDate().compareTo(o.getToDate());
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    @Override
    public int compareTo(final @NotNull Object o) {
        // Throws ClassCastException for anything that is not a GlobalEvaluation.
        return compareDates((GlobalEvaluation) o);
    }

    @Override
    protected AbstractQuery getSaveStatement() {

        final AbstractQuery pst = db.prepare("UPDATE globalevaluation SET name=?,description=?, fromdate=?, todate=?, locked=?, preset=? WHERE id=?");
        pst.setString(1, getName16());
        pst.setString(2, getDescription());
        pst.setDate(3, getFromDate());
        pst.setDate(4, getToDate());
        pst.setIntParam(5, isLocked() ? 1 : 0);
        pst.setIntParam(6, isPreset() ? 1 : 0);
        pst.setIntParam(7, getId());

        return pst;
    }

    @Override
    protected void fillFromRow(final ResultSetWrapper dbres) {

        data.name = dbres.getString("name");
        data.fromDate = dbres.getDate("fromdate");
        data.toDate = dbres.getDate("todate");
        data.description = dbres.getString("description");
        // Only the value 1 is read as true; any other stored value, including 2, is false.
        data.locked = dbres.getInt("locked") == 1;
        data.preset = dbres.getInt("preset") == 1;
    }

    @Override
    protected void onNotFound() {
        data.id = null;
    }

    @Override
    protected String getTableName() {
        return "globalevaluation";
    }

}
