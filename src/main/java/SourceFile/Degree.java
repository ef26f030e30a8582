/*
 * Represents a row of the degree table: a name, a short name and an evaluation. Instances come
 * from a static keyed cache fed by DegreeFactory, and getters call load() first, so fields are
 * read from the row on first use. Child loaders for courses, translated attributes and summaries
 * are the primary children. Deletion goes through a ChangeTracker wrapping a DegreeDeleter.
 * Equality and hash go by the stored id through DegreeData.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Degree extends DbEntity implements Deletable, Named, SurveyProvider, Comparable {
    private static final Logger LOGGER = Logger.getLogger(Degree.class.getName());
    /**
     * Package-visible so DegreeFactory can prepare its insert statement with it.
     */
    static Database database = Initializer.getDbmsConfig();
    DegreeData data = new DegreeData();
    private DegreeEvents events = new DegreeEvents(this);
    private TranslationStore<Degree> attributes = new TranslationStore<Degree>(this, "degreeatt");
    private SummaryLoader<Degree> relations = new SummaryLoader<Degree>(this);
    /**
     * A fixed list that is built once per instance from the three loader fields above.
     */
    private List<? extends LoadableEntity<Degree, ?>> loaders = Arrays.<LoadableEntity<Degree, ?>>asList(events, attributes, relations);
    private static RecordInserter<Degree, DegreeData> factory = new DegreeFactory();
    /**
     * The cache is built on the factory, whose get makes an instance that carries only the key.
     */
    private static KeyedEntityStore<Integer, Degree> cache = CacheFactory.create(factory);
    private ChangeTracker tracker = new ChangeTracker(new DegreeDeleter(this));

    Degree() {
    }

    static Degree getById(Integer key) {
        return cache.find(key);
    }

    public static Degree create(DegreeData params) {
        // The insert returns the new id; the degree is then fetched through the cache, and reading
        // its evaluation loads the degree and then the evaluation.
        int id = factory.insert(params);
        Degree p = getById(id);
        p.getEvaluation().load();
        return p;
    }

    /**
     * Consumes every remaining row of the result set and maps the named column's id to a degree.
     */
    static List<Degree> readAll(ResultSetWrapper statement, @NonNls String columnIndex) {
        List<Degree> ret = new ArrayList<>();
        while (statement.next()) {
            ret.add(getById(statement.getInt(columnIndex)));
        }
        return ret;
    }

    @Override
    protected List<? extends LoadableEntity<Degree, ?> > getPrimaryChildren() {
        return loaders;
    }

    @Override
    protected String getTableName() {
        return "degree";
    }

    public Integer getId() {
        return data.id;
    }

    @Override
    protected void onNotFound() {
        // Clearing the id makes the degree count as unsaved; DegreeDeleter calls this after a
        // delete.
        data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper result) {
        data.name = result.getString("name");
        data.shortName = result.getString("shortname");
        // The evaluation is resolved by its id while the row is read.
        data.evaluation = Evaluation.getById(result.getInt("evalid"));
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Only the name and short name are written; the evaluation is not updated here.
        AbstractQuery statement = database.prepare("UPDATE degree SET NAME=?,shortname=? WHERE id=?");
        statement.setString(1, getName());
        statement.setString(2, getShortName());
        statement.setIntParam(3, getId());
        return statement;
    }

    public String getName() {
        load();
        return data.getName();
    }

    public String getShortName() {
        load();
        return data.getShortName();
    }

    public Evaluation getEvaluation() {
        load();
        return data.evaluation;
    }

    @Override
    public String toString() {
        // For example, name "Mathematics" with short name "  " gives "Mathematics", and short name
        // "MA" gives "Mathematics (MA)".
        if (getShortName().trim().isEmpty())
            return getName();
        return getName() + " (" + getShortName() + ')';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Degree))
            return false;

        Degree p = (Degree) o;

        // DegreeData compares ids only, so two distinct degrees without ids are never equal.
        if (data != null ? !data.equals(p.data) : p.data != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }

    @Override
    public boolean canDelete() {
        return tracker.canDelete();
    }

    @Override
    public void delete() {
        tracker.delete();
    }

    @Override
    public boolean isValid(String nameOrLongname) {
        // True when any degree of the same evaluation, this one included, has a name loosely equal
        // to the text.
        return StreamEx.of(getEvaluation().getDegrees()).findAny(p -> Messages.equalsLoosely(p.getName(), nameOrLongname)).isPresent();
    }

    @Override
    public String getKindName() {
        return getName();
    }

    @Override
    public int getCount() {
        // Returns the shared static DegreeData.MAX_LENGTH, 4000 as initialised, whatever this
        // degree holds.
        return DegreeData.MAX_LENGTH;
    }

    public Degree duplicate(String base, ProgressReporter2 reporter2) {
        // Inserts a new degree row named base that copies this degree's short name and evaluation.
        return create(new DegreeData(base, getShortName(), getEvaluation()));
    }

    @Override
    public String getTitle() {
        return null;
    }

    public int compareByName(@NotNull Degree other) {
        return Messages.compareCollated(getName(), other.getName());
    }

    @Override
    public List<Course> getSurveys() {
        return events.getCourses();
    }

    void resetCaches() {
        // Only the course and summary loaders are reset; the translated attributes are left as
        // loaded.
        events.reset();
        relations.reset();
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    @Override
    public Object lookup(String name, ProgressReporter2 reporter2) {
        // Every lookup inserts a new degree with the given name.
        return duplicate(name, reporter2);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // A non-Degree argument fails the cast with ClassCastException.
        return compareByName((Degree) o);
    }
    /**
     * Same as {@link #getById(Integer)}.
     */
    public static Degree findById(Integer id) {
        return getById(id);
    }

    /**
     * Same as {@link #getById(Integer)}.
     */
    public static Degree findById(int id) {
        return getById(id);
    }

    /**
     * Same as {@link #readAll(ResultSetWrapper, String)}.
     */
    public static List<Degree> fromResultSet(ResultSetWrapper resultSet, @NonNls String column) {
        return readAll(resultSet, column);
    }

    /**
     * Same as {@link #resetCaches()}.
     */
    public void resetCache() {
        resetCaches();
    }

    /**
     * Same as {@link #getSurveys()}.
     */
    public List<Course> getCourses() {
        return getSurveys();
    }
}
