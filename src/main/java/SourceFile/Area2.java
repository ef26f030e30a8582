package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persisted area in the "fach" table, loaded lazily through its data record; child loaders hang
 * off it and instances come from a shared cache keyed by id.
 */
public class Area2 extends DbEntity implements Deletable, Comparable<Area2>
{
	private final static Logger logger = Logger.getLogger(Area2.class.getName());

	static Database database = Initializer.getDbmsConfig();


	public boolean isExpired() {
		final String str = getAttribute(SettingKey.TIME_LIMIT);
		final Date date = Stuff.parseDate(str);

		// A missing or unparsable time limit means the area never expires; only a limit strictly
		// before now counts.
		return str != null && date != null && date.before(new Date());
	}

	private final SpecialEvaluationLoader evaluationRepo = new SpecialEvaluationLoader(this);
	private final PageWebboxLoader webboxLoader = new PageWebboxLoader(this);
	private final AreaEvaluationList evaluations = new AreaEvaluationList(this);
	private final PersonLoader personLoader = new PersonLoader(this);
	private final PortalAccountLoader accountLoader = new PortalAccountLoader(this);
	private final SecretariatLoader secretariatLoader = new SecretariatLoader(this);
	private final MailSettingLoader mailSettingLoader = new MailSettingLoader(this);
	private final TranslationStore<Area2> attributes = new TranslationStore<>(this, "fachatt");
	private final FachMetadataLoader accessLinks = new FachMetadataLoader(this);

	/**
	 * The same loaders as the fields, in this order; the base class walks this list for the
	 * primary children.
	 */
	private final List<? extends LoadableEntity<Area2, ?>> subRepositories = Arrays.asList(
			evaluationRepo,
			webboxLoader,
			evaluations,
			mailSettingLoader,
			attributes,
			personLoader,
			accountLoader,
			secretariatLoader,
			accessLinks
	);

	@Override
	protected List<? extends LoadableEntity<Area2, ?>> getPrimaryChildren() {
		return subRepositories;
	}

	@Override
	List<? extends LoadableEntity<?, ?>> getSecondaryChildren()
	{
		return Initializer.getExtensions().getChildLoaders(this);
	}

	/**
	 * Orders by the full path, so siblings group under their parent's name, compared with
	 * collation rather than raw char order.
	 */
	public static final Comparator<? super Area2> PATH_COMPARATOR = (area, area2) -> Messages.compareCollated(area.getFullName(), area2.getFullName());
	/**
	 * Null renders as an empty string and non-areas fall back to String.valueOf, so it can format
	 * mixed lists.
	 */
	public static final Formatter TO_STRING_FN = o -> {
		if (o == null)
			return "";
		if (!(o instanceof Area2))
			return String.valueOf(o);

		return ((Area2) o).getFullName();
	};
	/**
	 * Unlike the function above, this casts without a check, so it must only receive areas.
	 */
	public static final Formatter PATH_LABEL_FN = o -> {
		Area2 a = (Area2) o;
		return a.getName() + " [" + a.getNumber() + "]";
	};

	public static final CollectionPredicate<Area2> NOT_CURRENT_FILTER = new NotCurrentAreaFilter();
	public static final CollectionPredicate<Area2> HAS_PARENT_FILTER = new HasParentAreaFilter();

	/**
	 * The root area has id 1; many checks below treat it as an invisible top that is never listed
	 * or named.
	 */
	public static final Integer ROOT_ID = 1;


	public static Area2 getRoot()
	{
		return loadFromDB2(ROOT_ID);
	}

	Area2() {

	}

	public static Area2 getById(int id)
	{
		return loadFromDB2(id);
	}

	SortableItem2 data = new SortableItem2();

	public static Area2 loadFromDB2(Integer id)
	{
		// All lookups by id go through the cache, so equal ids give the instance the cache holds.
		return cache.find(id);
	}


	/**
	 * Erzeugt einen neuen Unterbereich und gibt ihn zurück.
	 */
	public static Area2 create(String name, Area2 parent) {
		// The record's id is assigned by the inserter; the new area is then read back by that id
		// so the caller gets the cached instance.
		final int id = factory.insert(new SortableItem2(name, /* nicht archiviert: */ false, parent, null));
		// Listeners are told about the change before the new area is returned.
		DataChangeDispatcher.dispatch(DataChangeEvent.create());
		return getById(id);
	}


	public static Area2 fromRecord(SortableItem2 record)
	{
		return Area2.create(record.name, record.owner);
	}

	public static Area2 findByName(String string) {
		return findByName(string, null);
	}

	@Nullable
	public static Area2 findByName(String string, Area2 excludedArea) {
		if (string == null)
			return null;

		// Name match ignores case; passing an area excludes it, so a rename can check for clashes
		// with others. With no exclusion, -1 matches no real id.
		try (AbstractQuery q = database.createQuery("SELECT id FROM fach WHERE id!=? AND LOWER(name)=LOWER(?)"))
		{
			q.setIntParam(1, /* fachKey */ excludedArea == null ? -1 : excludedArea.getId());

			q.setString(2, string);

			ResultSetWrapper rs = q.executeQuery();

			// Only the first match is used if several areas share the name.
			if (rs.next())
			{
				int id = rs.getInt(1);
				return Area2.getById(id);
			}
			return null;
		}
	}

	public static Vector<Area2> getDescendants(Area2 area, boolean deep, ArchiveFilterMode archiveFilterMode)
	{
		SortedSet<Area2> bereiche = new TreeSet<>();

		// The root itself is never part of the result, only its descendants.
		if (!area.equals(getRoot()))
		{
			if (archiveFilterMode.matches(area))
				bereiche.add(area);
		}

		// At most two levels are walked: children, and with deep also grandchildren. An area
		// already at or below that depth returns only itself.
		final int depth = deep ? 2 : 1;

		if (area.getDepth() >= depth)
		{
			return new Vector<>(bereiche);
		}

		// Parameter 2 keeps the root out even if it is its own parent; parameter 1 is set per
		// parent in loadChildren, so one statement is reused for the whole walk.
		try (AbstractQuery q = database.createQuery("SELECT id FROM fach WHERE parentid=? AND id!=?  ORDER BY name"))
		{
			q.setIntParam(2, ROOT_ID);

			// A TreeSet sorts by compareTo and drops duplicates, so the ORDER BY in the query does
			// not decide the final order.
			bereiche.addAll(collectDescendants(area, depth, q, archiveFilterMode));
			return new Vector<>(bereiche);
		}
	}

	public static Vector<Area2> getDescendants(Area2 area)
	{
		return getDescendants(area, true, ArchiveFilterMode.NON_ARCHIVED);
	}

	public static Vector<Area2> getArchivedDescendants(Area2 area)
	{
		return getDescendants(area, true, ArchiveFilterMode.ARCHIVED);
	}

	/**
	 * The areas below this one, which are chosen as well when this area is assigned; like the
	 * users of a parent area get a newly moved sub-area too.
	 */
	public List<Area2> getRelatedItems()
	{
		return getDescendants(this);
	}

	private static Vector<Area2> collectDescendants(Area2 area, int depth, AbstractQuery q, ArchiveFilterMode mode)
	{
		Vector<Area2> result = new Vector<>();

		if (depth > 0)
		{
			Vector<Area2> bereiche = loadChildren(area, q);
			for (Area2 b : bereiche)
			{
				// Filtering applies only to adding the child; recursion into it always happens, so
				// non-archived grandchildren of an archived child are still found.
				if (mode == ArchiveFilterMode.ARCHIVED_AND_NON_ARCHIVED
						|| mode == ArchiveFilterMode.ARCHIVED && b.isArchived() || mode == ArchiveFilterMode.NON_ARCHIVED && !b.isArchived())
				{
					result.add(b);
				}

				result.addAll(collectDescendants(b, depth - 1, q, mode));
			}
		}

		return result;

	}

	private static Vector<Area2> loadChildren(Area2 area, AbstractQuery q)
	{
		Vector<Area2> result = new Vector<>();

		// A null parent yields an empty list instead of a query.
		if (area == null)
		{
			return result;
		}

		q.setIntParam(1, area.getId());

		ResultSetWrapper rs = q.executeQuery();

		while (rs.next())
		{
			int id = rs.getInt("id");

			result.add(Area2.getById(id));

		}

		return result;

	}

	@Override
	protected String getTableName()
	{
		return "fach";
	}

	public Integer getId()
	{
		return data.id ;
	}

	@Override
	protected void onNotFound()
	{
		data.id = null;
	}

	@Override
	protected void fillFromRow(ResultSetWrapper rs)
	{
		final String name = rs.getString("name");
		// The archived column holds 1 for true; any other value reads as not archived.
		final boolean flag = rs.getInt("archived") == 1;

		data.name = name;
		data.flag = flag;

		// Note and parent are optional columns; absent or NULL leaves the previous values in
		// place.
		if (rs.hasColumn("note") && rs.getObject("note") != null)
			data.description = rs.getString("note");
		if (rs.hasColumn("parentid") && rs.getObject("parentid") != null)
		{
			data.owner = Area2.getById(rs.getInt("parentid"));
		}
	}

	@Override
	protected AbstractQuery getSaveStatement()
	{
		AbstractQuery q = database.createQuery("UPDATE fach SET name=?, archived=?, parentid=?, note=? WHERE id=?");

		q.setString(1, data.name);
		q.setIntParam(2, isArchived() ? 1 : 0);
		// Without a parent, or without a note, the column is set to NULL; the insert in
		// AreaSequence does the same.
		if (getParent() == null)
		{
			q.setNull(3, java.sql.Types.INTEGER);
		}
		else
		{
			q.setIntParam(3, getParent().getId());
		}
		if (getNote() != null)
		{
			q.setString(4, getNote());
		}
		else
		{
			q.setNull(4, java.sql.Types.VARCHAR);
		}
		q.setIntParam(5, getId());
		return q;
	}

	public Boolean isArchived()
	{
		load();
		return data.flag ;
	}

	/**
	 * Assigns ids and creates instances; the cache below is built on it, so it must be initialised
	 * first.
	 */
	private static RecordInserter<Area2, SortableItem2> factory = new AreaSequence();

	private static KeyedEntityStore<Integer, Area2> cache = CacheFactory.create(factory);

	public void archive()
	{
		load();
		data.flag = true;
		setModified2();

		// Changes are written here, before access rights are removed and catalogs are renamed, so
		// those steps see the archived state.
		isClosed();

		User.deleteAccessFor(this);

		// Fragenkataloge, Fachname
		for (FragenkatalogQuestionCatalog kat : this.getPublishedEvaluations().getCatalogs())
		{
			kat.syncAreaName();
			kat.isClosed();
		}

		DataChangeDispatcher.dispatch(DataChangeEvent.create());
	}

	public void unarchive()
	{
		load();
		data.flag = false;
		setModified2();

		isClosed();
		DataChangeDispatcher.dispatch(DataChangeEvent.create());
	}

	public String getName()
	{
		load();
		return data.name ;
	}

	/**
	 * Same as {@link #getName()}.
	 */
	public String getName6()
	{
		return getName();
	}

	/**
	 * Same as {@link #getName()}.
	 */
	public String getAreaName()
	{
		return getName();
	}

	/**
	 * The name with the names of the parent areas, see {@link #getFullName()}.
	 */
	public String getDisplayName()
	{
		return getFullName();
	}

	public void setName(String name)
	{
		load();
		data.name = name;
		setModified2();
	}


	public String getNote()
	{
		load();
		return data.getDescription();
	}

	public void setNote(String note)
	{
		load();
		data.description = note;
		setModified2();
	}

	private void setArchivedFlag(Boolean value)
	{
		load();
		data.flag = value;
		setModified2();
	}

	public Integer getNumber() {
		load();
		// Returns the record's id, the same value as getId.
		return data.getId();
	}

	public SortableItem2 getData() {
		load();
		return data;
	}

	// *******************************************************
	// **************   Statische Funktionen *****************
	// ********************************************************

	static Vector<Area2> fromResultSet(ResultSetWrapper rs, @NonNls String column)
	{
		Vector<Area2> result = new Vector<>();

		while (rs.next())
		{
			result.add(Area2.getById(rs.getInt(column)));
		}
		return result;
	}

	@Override
	public String toString()
	{
		String result = getName();
		if (isArchived())
		{
			result += " (archiviert)";
		}
		return result;
	}

	public void copyFrom(SortableItem2 item) {
		setName(item.getName());
		setArchivedFlag(item.flag);
		setParent(item.owner);
		setNote(item.description);
	}

    @Override
    public boolean equals(Object o2) {
        if (this == o2) return true;
        if (!(o2 instanceof Area2)) return false;

        final Area2 k2 = (Area2) o2;

        // Equality and hash depend only on the data record, not on loader state.
        if (data != null ? !data.equals(k2.data) : k2.data != null)
			return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (data != null ? data.hashCode() : 0);
    }

	public int compareWith(@NotNull Area2 gk2) {
		return getData().compareWith(gk2.getData());
	}


    public Evaluation getPublishedEvaluations() {
		return getEvaluations(CatalogKind.PUB);
	}

	public Evaluation getUnpublishedEvaluations() {
		return getEvaluations(CatalogKind.UNPUB);
	}

    public Evaluation getEvaluations(CatalogKind catalogKind) {
		return evaluationRepo.getEvaluation(catalogKind);
    }

	/**
	 * Same as {@link #getPublishedEvaluations()}: the evaluation that stores the area's settings
	 * and documents.
	 */
	public Evaluation getIdentifier()
	{
		return getPublishedEvaluations();
	}

	/**
	 * Same as {@link #getPublishedEvaluations()}.
	 */
	public Evaluation getDefaultEvaluation()
	{
		return getPublishedEvaluations();
	}

	/**
	 * Same as {@link #getPublishedEvaluations()}.
	 */
	public Evaluation getFirstTemplateEvaluation()
	{
		return getPublishedEvaluations();
	}

	/**
	 * Same as {@link #getUnpublishedEvaluations()}.
	 */
	public Evaluation getSecondTemplateEvaluation()
	{
		return getUnpublishedEvaluations();
	}

	/**
	 * The id of the published evaluation, see {@link #getPublishedEvaluations()}.
	 */
	public Integer getEvaluationId()
	{
		return getPublishedEvaluations().getId();
	}

	/**
	 * The id of the unpublished evaluation, see {@link #getUnpublishedEvaluations()}.
	 */
	public Integer getReferenceEvaluationId()
	{
		return getUnpublishedEvaluations().getId();
	}

	/**
	 * The area of the running project, see {@link Application#getProject()}.
	 */
	public static Area2 getCurrent()
	{
		return Application.getProject();
	}

	private ChangeTracker lock = new ChangeTracker(new AreaDeletion(this));

	public boolean isLocked()
	{
		return lock.isLocked() ;
	}

	public void refreshLock()
	{
		lock.refresh();
	}

	@Override
	public boolean canDelete()
	{
		return lock.isDeletable();
	}

	@Override
	public void delete()
	{
		lock.delete();
	}


	public User getOwner()
	{
		return LockDao.getLockOwner(this);
	}


	public int getCountUsers()
	{
		return LockDao.getLockValue(this);
	}


	public Vector<User> getUsers() {
		try (AbstractQuery q = database.createQuery("SELECT benutzerid FROM access WHERE fachid=?"))
		{
			q.setIntParam(1, getId());
			ResultSetWrapper rs = q.executeQuery();

			Vector<User> result = new Vector<>();

			while (rs.next())
			{
				result.add(User.getById(rs.getInt("benutzerid")));
			}

			return result;
		}
	}

	/**
	 * Whether the logged-in user coordinates this area: an area coordinator among the users with
	 * access to it.
	 */
	public boolean hasCoordinatorRights()
	{
		User current = Application.getUser();
		if (current == null || !current.isFachCoordination())
		{
			return false;
		}
		for (User u : getUsers())
		{
			if (u.getId().equals(current.getId()))
			{
				return true;
			}
		}

		return false;
	}

	public boolean hasAdministrator()
	{
		for (User u : getUsers())
		{
			if (u.isFachCoordination())
			{
				return true;
			}
		}

		return false;
	}


    public List<Evaluation> getEvaluationList() {
        return evaluations.getEvaluations();
    }

    public void reloadEvaluations() {
        evaluations.reset();
    }

    public List<Person> getSections() {
        return personLoader.getPersons();
    }

    public void reloadSections() {
        personLoader.reset();
    }

	public List<PortalAccount> getRecords() {
		return accountLoader.getAccounts();
	}

	public void reloadRecords() {
		accountLoader.reset();
	}

	public void reloadLinks()
    {
        secretariatLoader.reset();
    }

	public int countEvaluations()
	{
		// Comes from the lock data, not from counting evaluations.
		return LockDao.getLockClientId(this);
	}


	public List<String> getGroupings() {
		return getGroupings(false);
	}

	/**
	 * Findet die Namen der vorhandenen Gruppierungen der Evaluationen dieses Bereichs.
	 */
	public List<String> getGroupings(boolean includingArchived)
	{
		List<String> gruppierungen = new ArrayList<>();

		String archivedCondition;

		// The condition is spliced into the SQL and holds only fixed text, never caller input.
		if (includingArchived)
			archivedCondition = "";
		else
			archivedCondition = "AND archived=0";

		try (AbstractQuery q = database.createQuery("SELECT DISTINCT grouping FROM evaluation " +
				"WHERE grouping IS NOT NULL " + archivedCondition  +
				" AND fachid = ?"))
		{
			q.setIntParam(1, getId());

			ResultSetWrapper rs = q.executeQuery();

			while (rs.next())
			{
				final String grouping = rs.getString(1);
				// Blank groupings are left out; NULLs are already excluded by the query.
				if (!grouping.trim().isEmpty())
				{
					gruppierungen.add(grouping);
				}
			}
		}

		return gruppierungen;
	}


	/**
	 * Returns a sorted list of matching teachers attached to this area for the given name of the feedback type and date range.
	 */
	public List<TeacherCourseKey> getMatches(String feedbackTypeName, Date from, Date until, boolean additionalTeachers)
	{
		List<Course> evaluations = findEvaluations(feedbackTypeName, from, until);

		// The set removes duplicate teacher/course pairs, for example a teacher listed both as
		// teacher and as additional teacher, before sorting.
		HashSet<TeacherCourseKey> result = new HashSet<>();

		for (Course s : evaluations)
		{
			for (Person teacher : s.getTeachers())
			{
				result.add(new TeacherCourseKey(s, teacher, true));
			}

			if (additionalTeachers)
			{
				for (Person additionalTeacher : s.getAdditionalTeachers())
				{
					result.add(new TeacherCourseKey(s, additionalTeacher, true));
				}
			}
		}

		List<TeacherCourseKey> resultList = new ArrayList<>(result);

		Collections.sort(resultList);

		return resultList;
	}




	private List<Course> findEvaluations(String feedbackTypeName, Date from, Date until)
	{
		// A start date is required; a missing end date becomes five units in the future via
		// Stuff.getFutureCalendar.
		if (from == null)
		{
			throw new NullPointerException("startDate must not be null.");
		}

		if (until == null)
		{
			until = Stuff.getFutureCalendar(5).getTime();
		}

		List<Course> submittedEvaluations = new ArrayList<>();

		// Prüfe Verfügbarkeit der Gruppierung
		if (!getGroupings().contains(feedbackTypeName))
		{
			return submittedEvaluations;
		}

		List<Evaluation> evals = Evaluation.findByCourseAndDates(this, feedbackTypeName, from, until);

		for (Evaluation ev : evals)
		{
			submittedEvaluations.addAll(ev.getCourses());
		}

		return submittedEvaluations;
	}


	/**
	 * Root has depth 0, a top-level area 1, its child 2. Assumes every chain ends at the root; a
	 * null parent on the way throws.
	 */
	public int getDepth() {
		return computeDepth(0);
	}

	private int computeDepth(int depth) {
		if (equals(getRoot())) return depth;
		return getParent().computeDepth(depth+1);
	}


	/**
	 * The ancestor directly below the root; a parentless area is its own top level.
	 */
	public Area2 getTopLevel() {
		final Area2 parent = getParent();
		if (parent == null || parent.equals(getRoot()))
			return this;
		return parent.getTopLevel();
	}

	public Area2 getParent()
	{
		load();
		return data.owner ;
	}

	/**
	 * Same as {@link #getParent()}.
	 */
	public Area2 getParentArea()
	{
		return getParent();
	}

	public void setParent(Area2 area)
	{
		load();
		data.owner = area;
		setModified2();
	}

	public boolean isDescendantOf(Area2 ancestor) {
		// Null, this area itself and the root count as ancestors of everything.
		if (ancestor == null || ancestor == this || ancestor.equals(getRoot())) {
			return true;
		}
		else {
			final Area2 parent = getParent();
			return parent != null && !parent.equals(getRoot()) && parent.isDescendantOf(ancestor);
		}
	}


	public boolean isHidden()
	{
		return SubareaSettings.mayUseKnownParticipants.getBoolean(getUnpublishedEvaluations()) ;
	}

	public void setHidden(boolean value)
	{
		SubareaSettings.mayUseKnownParticipants.setBoolean(getUnpublishedEvaluations(), value);
	}

	public boolean isMailLogAllowed()
	{
		if (!Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG))
		{
			return false;
		}

		// Outside these two editions every area may use the mail log once the feature is on;
		// inside them the root always may and others follow their own setting.
		if (!Initializer.isUnizensus() && !Initializer.isQuestorPro())
		{
			return true;
		}

		if (equals(Area2.getRoot()))
		{
			return true;
		}

		return SubareaSettings.mayUseTokenMailLog.getBoolean(getUnpublishedEvaluations());
	}

	public boolean isRawdataExportDisallowed()
	{
		if (!Initializer.isFeatureAllowed(Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA))
		{
			return false;
		}

		// The root never reports raw export as disallowed; the setting is only read for subareas.
		if (equals(Area2.getRoot()))
		{
			return false;
		}

		return SubareaSettings.rawExportDisallowed.getBoolean(getUnpublishedEvaluations());
	}

	public boolean isMailLogInherited()
	{
		final Area2 parent = getParent();

		return parent == null || parent.isMailLogAllowed();
	}

	/**
	 * Rekursives Setzen.
	 */
	public void setMailLog(boolean value)
	{
		if (!Initializer.isFeatureAllowed(Feature.TOKEN_MAIL_LOG))
		{
			return;
		}

		SubareaSettings.mayUseTokenMailLog.setBoolean(getUnpublishedEvaluations(), value);

		if (!value)
		{
			for (Area2 subarea : Area2.getDescendants(this))
			{
				SubareaSettings.mayUseTokenMailLog.setBoolean(subarea.getUnpublishedEvaluations(), false);
			}
		}
	}

	public void setRawDataExportDisallowed(boolean value)
	{
		if (!Initializer.isFeatureAllowed(Feature.RAWDATA_EXPORT_DISALLOWED_PER_AREA))
		{
			return;
		}

		SubareaSettings.rawExportDisallowed.setBoolean(getUnpublishedEvaluations(), value);
	}


	public String getFullName()
	{
		final Area2 parent = getParent();
		if (parent == null || parent.equals(getRoot()))
			return getName();

		// Builds a path below the root, e.g. "Math → Algebra".
		return parent.getFullName() + " → " + getName();
	}

	/**
	 * Free string value to annotate the area.
	 */
	public void setFreeValue1(String freitext) {
		setAttribute(SettingKey.FACH_FREE1, freitext);
	}


	public String getFreeValue1() {
		return getAttribute(SettingKey.FACH_FREE1);
	}


	/**
	 * Return the subarea which is annotated with the given <tt>freitext</tt> or <code>null</code>, if no area exists.
	 * @throws DuplicateKeyException  if the <i>freitext</i> appears more than once.
	 */
	@Nullable
	public static Area2 findByFreeValue1(String freitext) throws DuplicateKeyException {
		Area2 result = null;

		// Only non-archived areas up to two levels below the root are searched.
		for (Area2 area : getDescendants(getRoot(), true, ArchiveFilterMode.NON_ARCHIVED))
		{
			if (!Messages.equalsCollated(area.getFreeValue1(), freitext))
				continue;

			if (result != null)
				throw new DuplicateKeyException("Mehr als einen Teilbereich mit Wert für freie Spalte gefunden.");

			result = area;
		}

		return result;
	}


	/**
	 * Gets the links which point to the survey instances for this area.
	 */
    public List<Choice> getSurveyLinks() {
        ChoiceSource cs = de.talvano.zensus.Initializer.getExtensions().getChoiceSource((Area2) null);
        if (cs == null) return null;

        Choice c1 = null;
        Choice c2 = null;

        String key1 = SubareaSettings.prefixFilterEntry.getString(getUnpublishedEvaluations());
        if (!Stuff.isEmpty(key1))
            c1 = cs.findChoice(key1);

        String key2 = SubareaSettings.prefixFilterEntry2.getString(getUnpublishedEvaluations());
        if (!Stuff.isEmpty(key2))
            c2 = cs.findChoice(key2);

        // Wenn nur c2 da ist, schieb das nach c1
        if (c1 == null) return Arrays.asList(c2, null);

        return Arrays.asList(c1, c2);
    }

	/**
	 * Sets the links to show relating surveys for this area.
	 * @param choice1  may be <code>null</code>
	 * @param choice2 may be <code>null</code>
     */
	public void setSurveyLinks(Choice choice1, Choice choice2) {
		String key1 = null;
		String key2 = null;
		if (choice1 == null) {
			// Wenn choice1 == null, schreibe choice2 immer auf die erste Stelle.
			if (choice2 != null)
				key1 = choice2.getValue();
		} else  {
			key1 = choice1.getValue();
			if (choice2 != null)
				key2 = choice2.getValue();
		}


		// Missing keys are stored as empty strings, which getSurveyLinks reads as no link.
		SubareaSettings.prefixFilterEntry.setString(getUnpublishedEvaluations(), key1 != null ? key1 : "");
		SubareaSettings.prefixFilterEntry2.setString(getUnpublishedEvaluations(), key2 != null ? key2 : "");
	}

	/**
	 * Returns true, if further areas can be created without exceeding the configured maximum number of areas.
	 */
	public static boolean isWithinInstanceLimit()
	{
		int maxCount = getInstanceLimit();

		// A limit of zero or less means no limit.
		if (maxCount <= 0)
			return true;

		// Excludes the root and areas whose name starts with "schulung" in any case from the
		// count.
		try (AbstractQuery q = database.createQuery("SELECT COUNT(*) FROM fach WHERE id!=? AND LOWER(name) NOT LIKE 'schulung%'"))
		{
			q.setIntParam(1, Area2.ROOT_ID);

			ResultSetWrapper rs = q.executeQuery();

			if (rs.next())
			{
				return rs.getInt(1) < maxCount;
			}
			else
			{
				return true;
			}
		}
	}

	public boolean isNotifyEnabled() {
        String value = getAttribute(SettingKey.NOTIFY_SETTING);
        if (value == null)
            return false;
        Integer mailSettingId = Stuff.parseInteger(value);
        if (mailSettingId == null)
            return false;
        // True only if the stored id parses as an integer and names an existing mail setting.
        return MailSetting.findById(mailSettingId).getId() != null;
	}

    public static int getInstanceLimit() {
		return Config.getInt("area.instances");
	}


    public void reloadDocuments() {
        webboxLoader.reset();
    }

    public List<MailSetting> getAttachments() {
        return mailSettingLoader.getMailSettings();
    }

    public void reloadAttachments() {
        mailSettingLoader.reset();
    }

    public void setAttribute(SettingKey key, String value) {
        attributes.setCanonicalValue(key.getKey(), value);
    }

    public String getAttribute(SettingKey key) {
        return attributes.getCanonicalValue(key.getKey());
    }

    @Nullable
    public String getLdapGroup() {
        return getAttribute(SettingKey.LDAP_GROUP);
    }

    public void setLdapGroup(@Nullable String ldapgroup) {
        ldapgroup = Stuff.emptyToNull(ldapgroup, true);
        if (ldapgroup != null)
            ldapgroup = ldapgroup.trim();
        this.setAttribute(SettingKey.LDAP_GROUP, ldapgroup);
        isClosed();
    }

	/**
	 * The area that holds the uploaded font documents: fonts are shared, so they are stored with
	 * the root area.
	 */
	public static Area2 fontFolder()
	{
		return getRoot();
	}

	/**
	 * The areas that the given user may see, including inherited ones, see
	 * {@link User#getFachs(boolean)}.
	 */
	public static List<Area2> forUser(User user)
	{
		return user.getFachs(true);
	}

	/**
	 * The coordinators' area, whose settings are the defaults of all other areas; same as
	 * {@link #getRoot()}.
	 */
	public static Area2 getDefault()
	{
		return getRoot();
	}

	/**
	 * Same as {@link #compareWith(Area2)}.
	 */
	public int compareOrder(@NotNull Area2 other) {
		return compareWith(other);
	}

	/**
	 * Same as {@link #getRecords()}: the accounts of this area.
	 */
	public List<PortalAccount> getAccounts() {
		return getRecords();
	}

	/**
	 * The code that identifies the area in messages; areas have no code of their own, so this is
	 * the id.
	 */
	public Integer getAreaCode() {
		return getId();
	}

	/**
	 * Same as {@link #getDefaultEvaluation()}.
	 */
	public Evaluation getEvaluation() {
		return getDefaultEvaluation();
	}

	/**
	 * Same as {@link #getDefaultEvaluation()}: the area's main evaluation.
	 */
	public Evaluation getSurvey() {
		return getDefaultEvaluation();
	}

	/**
	 * Same as {@link #getIdentifier()}: the evaluation that stores the area's settings.
	 */
	public Evaluation getSettings() {
		return getIdentifier();
	}

	/**
	 * Same as {@link #getAttachments()}: the mail configurations of this area.
	 */
	public List<MailSetting> getMailSettings() {
		return getAttachments();
	}

	/**
	 * Whether the area has at least one mail configuration.
	 */
	public boolean hasMailSettings() {
		return !getMailSettings().isEmpty();
	}

	/**
	 * Same as {@link #hasMailSettings()}.
	 */
	public boolean hasMailConfig() {
		return hasMailSettings();
	}

	/**
	 * Same as {@link #getSections()}.
	 */
	public List<Person> getPersons() {
		return getSections();
	}

	/**
	 * Called after a person of this area was created; the person list is loaded again.
	 */
	public void personsChanged() {
		reloadSections();
	}

	/**
	 * Same as {@link #getName()}.
	 */
	public String getProjectName() {
		return getName();
	}

	/**
	 * Same as {@link #isHidden()}: whether the area may use known participants.
	 */
	public boolean isKnownSupertypeAllowed() {
		return isHidden();
	}

	/**
	 * Same as {@link #isMailLogAllowed()}.
	 */
	public boolean isTokenMailLoggingAllowed() {
		return isMailLogAllowed();
	}

	/**
	 * Same as {@link #isMailLogAllowed()}: whether token mails of this area are logged.
	 */
	public boolean isLogEnabled() {
		return isMailLogAllowed();
	}

	/**
	 * Whether the job editors show their area-wide fields, which store the token mail log; the
	 * same as {@link #isMailLogAllowed()}.
	 */
	public boolean isGlobalMode() {
		return isMailLogAllowed();
	}

	/**
	 * Same as {@link #setAttribute(SettingKey, String)}.
	 */
	public void setSetting(SettingKey key, String value) {
		setAttribute(key, value);
	}

	@Override
	public Integer getKey() {
		return getId();
	}

	@Override
	public int compareTo(@NotNull Area2 o) {
		return compareWith(o);
	}
}
