/*
 * Represents one row of the vatyp table: a course type of an evaluation, with a name, a display
 * name and optional paper settings. Instances come from a static cache keyed by id. create inserts
 * a row through the inserter and then resolves the new id through that cache, and the SQL lookups
 * by evaluation or name do the same with the ids they read. Getters call load() before reading
 * data, and fillFromRow copies the columns into it. Courses, checks, counts, catalogs, summaries,
 * translations and the lock live in child loaders, which the refresh and reset methods clear so
 * they are read again. NONE stands for "no type".
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CourseType extends DbEntity implements Deletable, Named,
        SurveyProvider, Comparable {
	private static final Logger LOG = Logger.getLogger(CourseType.class.getName());
	/**
	 * Shared with CourseTypeFactory, which builds its insert statement from it.
	 */
	static Database db = Initializer.getDbmsConfig();

    private VeranstaltungLoader veranstaltungLoader =
            new VeranstaltungLoader(this);
    private QuestionnaireCheck questionnaireCheck =
            new QuestionnaireCheck(this);
    private RawDataCounter rawDataCounter = new RawDataCounter(this);
    private DefaultCatalogEditor catalogEditor =
            new DefaultCatalogEditor(this);
    private SummaryLoader<CourseType> summaryLoader =
            new SummaryLoader<CourseType>(this);
    private TranslationStore<CourseType> attributeStore =
            new TranslationStore<CourseType>(this, "vatypatt");
    private VatypLockRelease lockRelease = new VatypLockRelease(this);

	/**
	 * Holds the row values; package-visible so CourseTypeFactory.createEmpty can set the id.
	 */
	CatalogEntry data = new CatalogEntry();
	/**
	 * Must stay below the loader fields: field initialisers run in order, so declaring it earlier
	 * would put nulls into the list that getPrimaryChildren and clearCache use.
	 */
	private List<? extends LoadableEntity<CourseType, ?>> children =
			Arrays.asList(veranstaltungLoader, questionnaireCheck, rawDataCounter,
					catalogEditor, summaryLoader, attributeStore, lockRelease);

	private static final CatalogEntry NONE_DATA = new NoneData();

    /**
     * Returned by loadFromDB2 for a null id and by findByName for an empty name.
     */
    public static final CourseType NONE = new NoneCourseType();

    /**
     * The same object inserts rows and, through get, makes the empty instances the cache is built
     * with.
     */
    private static RecordInserter<CourseType, CatalogEntry> inserter = new CourseTypeFactory();
    private static KeyedEntityStore<Integer, CourseType> cache =
            CacheFactory.create(inserter);

	/**
	 * Package-private; used by CourseTypeFactory.createEmpty and by NoneCourseType.
	 */
	CourseType() {
	}

	private static CourseType loadById(int id) {
		return loadFromDB2(id);
	}

	public static CourseType loadFromDB2(Integer id) {
		// A null id gives the shared NONE placeholder instead of a cache lookup.
		if (id == null) {
			return NONE;
		}
        return cache.find(id);
	}

	public static CourseType create(String name, Evaluation eval) {
		CatalogEntry data = new CatalogEntry(name, "", eval);
		return create(data);
	}

	public static CourseType create(CatalogEntry data) {
		// The id returned by the insert is resolved through the cache like any other id.
		Integer id = inserter.insert(data);
		return loadFromDB2(id);
	}

	public static List<CourseType> listForEval(Evaluation eval) {
		// The ids come back sorted by name, and readAll keeps that order; try-with-resources
		// closes the query.
		try (AbstractQuery stmt = db.createQuery(
				"SELECT id FROM vatyp WHERE evalid=? ORDER BY name")) {
			stmt.setIntParam(1, eval.getId());
			return readAll(stmt.executeQuery(), "id");
		}
	}

	private static Vector<CourseType> readAll(ResultSetWrapper rs, @NonNls String columnname) {
		Vector<CourseType> c = new Vector<CourseType>();
		while (rs.next()) {
			// Each id is resolved through loadById and so through the cache.
			c.add(loadById(rs.getInt(columnname)));
		}
		return c;
	}

	@Override
	protected List<? extends LoadableEntity<CourseType, ?>> getPrimaryChildren() {
		return children;
	}

	@Override
	protected String getTableName() {
		return "vatyp";
	}

	public Integer getId() {
		return data.id;
	}

	@Override
	protected void onNotFound() {
		// A missing row leaves the id null, so getId returns null afterwards.
		data.id = null;
	}

	@Override
	protected void fillFromRow(ResultSetWrapper rs) {
		data.name = rs.getString("name");
		data.text = rs.getString("displayname");
		data.evaluation = Evaluation.findById(rs.getInt("evalid"));
		Integer pqsId = rs.getNullableInt("pqsid");
		// A NULL pqsid leaves paperSettings as it was.
		if (pqsId != null) {
			data.paperSettings = PaperSettings2.findById(pqsId);
		}
	}

	@Override
	protected AbstractQuery getSaveStatement() {
		// Parameters in order: name, trimmed display name, paper settings id or SQL NULL, and the
		// row id in the WHERE clause.
		AbstractQuery stmt =
				db.createQuery(
						"UPDATE vatyp SET name=?,displayname=?,pqsid=? WHERE id=?");
		stmt.setString(1, getName14());
		stmt.setString(2, getDisplayName());
		if (getPqs() == null) {
			stmt.setNull(3, Types.INTEGER);
		} else {
			stmt.setIntParam(3, getPqs().getId());
		}
		stmt.setIntParam(4, getId());
		return stmt;
	}

	public String getName14() {
		load();
		return data.getName();
	}

	public String getNameRaw() {
        load();
        return data.getDisplayName();
    }

	public String getDisplayName() {
		load();
		// A null text reads as ""; otherwise surrounding blanks are dropped, so " Seminar " gives
		// "Seminar".
		if (data.text == null) {
			return "";
		} else {
			return data.text.trim();
		}
	}

	public void setDisplayName(String displayName) {
		load();
		// The text is kept unchanged, and the entity is not marked modified, only when the current
		// text is empty by Stuff.isEmpty and the new value equals the name under
		// Messages.equalsCollated. For example, with an empty text and name "Vorlesung",
		// setDisplayName("Vorlesung") changes nothing.
		if (!Stuff.isEmpty(data.text, true) ||
				!Messages.equalsCollated(displayName, data.name)) {
			data.text = displayName;
			setModified2();
		}
	}

	public Integer getPqsId() {
		load();
		// Null-safe: no paper settings gives a null id.
		return data.paperSettings == null ? null : data.paperSettings.getId();
	}

	public Evaluation getEval() {
		load();
		return data.evaluation;
	}

	public PaperSettings2 getPqs() {
		load();
		return data.paperSettings;
	}

	public List<FragenkatalogQuestionCatalog> getElements() {
		return catalogEditor.getCatalogs().getAll();
	}

    public void setElements(List<FragenkatalogQuestionCatalog> elements) {
        catalogEditor.setCatalogs(elements);
    }

	/** The question catalogs of the type, see {@link #getElements()}. */
	public List<FragenkatalogQuestionCatalog> getQuestionCatalogs() {
		return getElements();
	}

	public List<FragenkatalogQuestionCatalog> getItems() {
		return getElements();
	}

	public String getName() {
		return getName14();
	}

	public String getLabel() {
		return getDisplayName();
	}

	public Evaluation getEvaluation() {
		return getEval();
	}

	@Override
	public String toString() {
		return getName14();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CourseType)) {
			return false;
		}
		CourseType rhs = (CourseType) o;
		// Equality and hashCode are both delegated to the CatalogEntry in data.
		if (data != null ? !data.equals(rhs.data) : rhs.data != null) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return (data != null ? data.hashCode() : 0);
	}

	public boolean isDeletable() {
		return changeTracker.isDeletable();
	}

	@Override
	public boolean canDelete() {
		return isDeletable();
	}

	@Override
	public void delete() {
		changeTracker.delete();
	}

	private ChangeTracker changeTracker =
			new ChangeTracker(new VatypDeleteOperation(this));

	public static CourseType findByName(String name, Evaluation eval) {
		// An empty name gives NONE, but a name with no matching row gives null. When several rows
		// match, only the first is used.
		if (Stuff.isEmpty(name, true)) {
			return NONE;
		}
		try (AbstractQuery stmt =
                     db.createQuery("SELECT id FROM vatyp WHERE evalid=? AND name=?")) {
            stmt.setIntParam(1, eval.getId());
            stmt.setString(2, name);
            ResultSetWrapper rs = stmt.executeQuery();
            if (rs.next()) {
                return loadById(rs.getInt(1));
            }
            return null;
        }
	}

	@Override
	public List<Course> getSurveys() {
		return veranstaltungLoader.getVeranstaltungen();
	}

	/**
	 * Same as {@link #getSurveys()}: the courses of this type.
	 */
	public List<Course> getCourses() {
		return getSurveys();
	}

	/**
	 * Drops the loaded course list, so it is read again on next use.
	 */
	public void refreshCourses() {
		veranstaltungLoader.reset();
	}

	/**
	 * Drops the loaded raw data counts and summaries.
	 */
	public void refreshCounts() {
		rawDataCounter.reset();
		summaryLoader.reset();
	}

	/**
	 * The questionnaires of the type's courses were reset: their check is read again.
	 */
	public void onQuestionnairesReset() {
		questionnaireCheck.reset();
	}

	/**
	 * The results of the type's courses were deleted: counts and summaries are read again.
	 */
	public void onResultsDeleted() {
		refreshCounts();
	}

	/**
	 * Drops everything loaded for this type.
	 */
	public void clearCache() {
		// Resets every child loader, including the lock and translation store.
		for (LoadableEntity<CourseType, ?> child : children) {
			child.reset();
		}
	}

	public void saveElements() {
        questionnaireCheck.reset();
	}

    public void saveLinks() {
        rawDataCounter.reset();
    }

    public CourseType copyAs(String baseName, ProgressReporter2 _progress) {
        // baseName is a MessageFormat pattern with {0} replaced by this type's name: "Kopie von
        // {0}" with name "Seminar" gives "Kopie von Seminar". The row is inserted first with an
        // empty display name, and the later save writes the display name and paper settings.
        String name = MessageFormat.format(baseName, getName14());
        CourseType copy = CourseType.create(name, getEval());
        copy.setDisplayName(getDisplayName());
        copy.setElements(getElements());
        copy.setPqs(getPqs());
        copy.save();
        return copy;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isValid(String newLabel) {
        // Reads all types of the same evaluation on every call. It is true when any of them has a
        // name equal to newLabel under Messages.equalsLoosely.
        return StreamEx.of(listForEval(getEval()))
                .findAny(ct -> Messages.equalsLoosely(ct.getName14(), newLabel))
                .isPresent();
    }

	@Override
	public String getKindName() {
		return getName14();
	}

	@Override
	public int getCount() {
		return 120;
	}

	public void saveAll() {
		veranstaltungLoader.reset();
		summaryLoader.reset();
	}

	public int compareToCourseType(@NotNull CourseType o) {
		// Orders by natural name order, then by id, with null ids first. For example, two types
		// both named "Seminar" with ids 3 and 7 give a negative result.
		int comp = ComparatorUtil.compareNatural(getName14(), o.getName14());
		if (comp != 0) {
			return comp;
		}
		Integer id1 = getId();
        Integer id2 = o.getId();
        if (id1 == null) {
            if (id2 == null) {
                return 0;
            }
            return -1;
        } else {
            if (id2 == null) {
                return 1;
            }
            return id1 - id2;
        }
	}

    @Override
    public Integer getKey() {
        return getId();
    }

    @Override
    public Object lookup(String newLabel, ProgressReporter2 progress) {
        // Creates and returns a saved copy named from newLabel.
        return copyAs(newLabel, progress);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareToCourseType((CourseType)o);
    }

    public void setPqs(PaperSettings2 pqs) {
        // A null pqs is allowed and is saved as SQL NULL.
        load();
        data.paperSettings = pqs;
        setModified2();
    }
}
