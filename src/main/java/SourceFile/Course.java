package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diese Klasse representiert eine Veranstaltung
 */
public class Course extends DbEntity implements Deletable, Named, Comparable<Course> {

	private static final Logger logger = Logger.getLogger(Course.class.getName());
	static Database database = Initializer.getDbmsConfig();

	ScanKey data = new ScanKey();

	TutorStore lecturers = new TutorStore(this);
	DegreeAssignment studyPrograms = new DegreeAssignment(this);
	LecturerAssignment additionalLecturers = new LecturerAssignment(this);
	QuestionCatalogStore exerciseGroups = new QuestionCatalogStore(this);
	CourseStateCache timestamps = new CourseStateCache(this);
	EventStatistics responseCounts = new EventStatistics(this);
	VaNumTokensCache cache = new VaNumTokensCache(this);
	LanguageQuestionnaireIndex evaluationResults = new LanguageQuestionnaireIndex(this);
	private ScanStore internalState = new ScanStore(this);
	private UniversalTokenStore extraData = new UniversalTokenStore(this);
	CourseLanguages2 languages = new CourseLanguages2(this);
	ParticipantEventCache questionnaires = new ParticipantEventCache(this);
	LanguageTranslationStore<Course> extAttributes = new LanguageTranslationStore<>(this, "vaatt");
	private QuestionnaireIdStore evaluations = new QuestionnaireIdStore(this);

	private List<? extends LoadableEntity<Course, ?>> components = Arrays.asList(lecturers, additionalLecturers, exerciseGroups, timestamps, responseCounts, cache, extraData, evaluationResults, internalState,
			extAttributes, questionnaires, languages, evaluations, studyPrograms);

	@Override
	protected List<? extends LoadableEntity<Course, ?>> getPrimaryChildren() {
		return components;
	}

	@Override
	List<? extends LoadableEntity<Course, ?>> getSecondaryChildren() {
		return Initializer.getExtensions().getChildren(this);
	}

	public static final CollectionPredicate<Course> EMPTY_LIST_FILTER = new EmptyListFilter();
	public static final CollectionPredicate<Course> LINKED_DATA_FILTER = new LinkedDataFilter();
	public static final CollectionPredicate<Course> RUNNING_COURSE_FILTER = new RunningCourseFilter();
	public static final CollectionPredicate<Course> ACTIVE_COURSE_FILTER = new ActiveCourseFilter();
	public static final CollectionPredicate<Course> CLOSED_COURSE_FILTER = new ClosedCourseFilter();
	public static final CollectionPredicate<Course> NO_COMMENTS_FILTER = new NoCommentsFilter();
	public static final CollectionPredicate<Course> REPORTED_COURSE_FILTER = new ReportedCourseFilter();
	public static final CollectionPredicate<Course> RATED_COURSE_FILTER = new RatedCourseFilter();
	public static final CollectionPredicate<Course> COVER_SHEET_FILTER = new CoverSheetFilter();
	/** Courses whose questionnaire is a printed cover sheet, see {@link #COVER_SHEET_FILTER}. */
	public static final Predicate<Course> IS_ELIGIBLE = COVER_SHEET_FILTER::accept;

	/** A course without any question catalog cannot get a questionnaire. */
	public static final CourseCheck categoryCheck = new CourseCheck(c -> c.getAllGroups().isEmpty());
	public static final CourseCheck HAS_RESULTS_CHECK = new CourseCheck(Course::hasResults);
	/** Fails for courses with printed questionnaires, whose stored XML no longer fits once participants change. */
	public static final CourseCheck INVALID_XML_CHECK = new CourseCheck(Course::hasPrintedPapers);
	/**
	 * Holds for courses whose questionnaires are stored under the canonical language, one for all
	 * of the course's languages (see {@link #hasResultsFor(Language)}).
	 */
	public static final CourseCheck sharedLanguageRule = new CourseCheck(c -> c.hasResultsFor(Language.CANONICAL_LANGUAGE));

	/** Reads courses from the database before many of them are changed, see {@link Loader}. */
	public static final Loader LOADER = new Loader();
	/** Tells whether courses may be changed, see {@link Access}. */
	public static final Access ACCESS = new Access();

	/**
	 * Loads the courses that are not loaded yet (see {@link AbstractReloadable#load()}), so that a
	 * change of them starts from their stored values.
	 */
	public static class Loader {
		public List<Course> load(Collection<Course> courses) {
			List<Course> loaded = new ArrayList<>(courses);
			for (Course course : loaded) {
				course.load();
			}
			return loaded;
		}
	}

	/** Courses may be changed while their evaluation may, see {@link Evaluation#canEdit()}. */
	public static class Access {
		public boolean canModify(Collection<Course> courses) {
			for (Course course : courses) {
				if (!course.getEvaluation().canEdit()) {
					return false;
				}
			}
			return true;
		}
	}

	public static final Formatter TO_STRING_FN = (Object value) -> {
		if (value instanceof Course) {
			Course p = (Course) value;
			return p.getName15();
		}
		return String.valueOf(value);
	};

	/** Formats a course by its name, see {@link #TO_STRING_FN}. */
	public static final Formatter nameFormatter = TO_STRING_FN;

	public static final Formatter PATH_LABEL_FN = (Object value) -> {
		if (!(value instanceof Course)) {
			return String.valueOf(value);
		}

		Course course = (Course) value;

		StringBuilder sb = new StringBuilder();
		String kvvid = course.getKvvId();
		if (!Stuff.isBlank(kvvid, true)) {
			sb.append(kvvid);
			sb.append(" - ");
		}
		sb.append(Stuff.abbreviate(course.getName15(), 40));
		sb.append(" (");
		sb.append(course.getLecturer().getDisplayName());
		sb.append(")");
		return sb.toString();
	};
	/** Formats a course with its id, name and lecturer, see {@link #PATH_LABEL_FN}. */
	public static final Formatter fullNameFormatter = PATH_LABEL_FN;

	@NonNls
	private static String[] statements = null;
	private static RecordInserter<Course, ScanKey> loader = new VeranstaltungFactory();
	static KeyedEntityStore<Integer, Course> idCache = CacheFactory.create(loader);
	private ChangeTracker paperXml = new ChangeTracker(new VeranstaltungDeleteOperation(this));

	Course() {
	}

	/**
	 * Liest die Veranstaltungen aus der Spalte "id" des Ergebnisses; Vorschau-Veranstaltungen werden uebersprungen.
	 */
	private static List<Course> readAll(ResultSetWrapper rs) {
		List<Course> qc = new ArrayList<Course>();
		while (rs.next()) {
			Course qcs = loadFromDB2(rs.getInt("id"));
			// Preview courses are left out here and in readByColumn, but not in findByEvaluation.
			if (!qcs.isPreview()) {
				qc.add(qcs);
			}
		}
		return qc;
	}

	/**
	 * Liefert die Vorschau-Veranstaltungen der Evaluation.
	 */
	@NotNull
	public static List<Course> findByEvaluation(Evaluation l) {
		List<Course> qc = new ArrayList<Course>();

		try (AbstractQuery st = database.prepareStatement("SELECT veranstaltung.id FROM veranstaltung, vaatt WHERE vaatt.attid=? AND vaatt.id=veranstaltung.id AND att = ? AND evalid = ?")) {
			// The option number is compared as text because attid is a string column.
			st.setString(1, String.valueOf(EvaluationOption.IS_PREVIEW.getNumber()));
			st.setString(2, "t");
			st.setIntParam(3, l.getId().intValue());
			ResultSetWrapper rs = st.executeQuery();
			while (rs.next()) {
				qc.add(loadFromDB2(rs.getInt("id")));
			}
		}
		return qc;
	}

	/**
	 * Liefert die einzige verknuepfte Veranstaltung der aktuellen Evaluation oder null, wenn es keine oder mehrere gibt.
	 */
	public static Course findMainCourse(Course q) {
		Course found = null;
		for (AnswerDao epair : q.getEvaluations()) {
			Course li = epair.getCourse();

			// Only links into the currently open evaluation count. A second match returns null at
			// once.
			if (!li.getEvaluation().equals(Application.getDatabase())) {
				continue;
			}

			if (found != null) {
				return null;
			}

			found = li;
		}
		return found;
	}

	/**
	 * Liefert die Veranstaltungen der Evaluation, an denen die Person als Dozent, zusaetzlicher Dozent oder (optional) als Tutor beteiligt ist.
	 */
	public static List<Course> findByLecturer(Evaluation l, Person p, boolean checkTutor) {
		List<Course> qc;

		// Veranstaltungen, deren Hauptdozent die Person ist
		try (AbstractQuery st = database.prepareStatement("SELECT id FROM veranstaltung WHERE evalid=? AND dozentid=?")) {
			st.setIntParam(1, l.getId().intValue());
			st.setIntParam(2, p.getId().intValue());

			qc = readAll(st.executeQuery());
		}

		// Veranstaltungen, zu denen die Person zusaetzlich Dozent ist
		try (AbstractQuery st = database.prepareStatement("SELECT v.id AS id FROM veranstaltung v, istdozent i WHERE i.personid=? AND v.evalid=? AND i.veranstaltungid=v.id")) {
			st.setIntParam(1, p.getId().intValue());
			st.setIntParam(2, l.getId().intValue());
			qc.addAll(readByColumn(st.executeQuery(), "id"));
		}
		// Veranstaltungen, denen die Person als Tutor zugeordnet ist
		if (checkTutor) {
			try (AbstractQuery st = database.prepareStatement("SELECT v.id AS id FROM veranstaltung v, isttutor i WHERE i.tutorid=? AND v.evalid=? AND i.veranstaltungid=v.id")) {
				st.setIntParam(1, p.getId().intValue());
				st.setIntParam(2, l.getId().intValue());
				qc.addAll(readByColumn(st.executeQuery(), "id"));
			}
		}
		return qc;
	}

	/**
	 * Returns the Veranstaltungen of the Evaluation that have the indicated value in the free field free1/free2 etc (1-based indexing).
	 */
	public static List<Course> findByFreeField(Evaluation l, int column, String value) {
		if (column < 1 || column > Initializer.countRowsD()) {
			throw new IllegalArgumentException("unknown free " + column);
		}

		// The column number is concatenated into the SQL, so the range check above is what keeps
		// the statement to existing free columns.
		try (AbstractQuery st = database.prepareStatement("SELECT id FROM veranstaltung WHERE evalid=? AND free" + column + "=?")) {
			st.setIntParam(1, l.getId().intValue());
			st.setString(2, value);
			return readAll(st.executeQuery());
		}
	}

	public static List<Course> findWithRawData(Evaluation l) {
		List<Course> qc;
		try (AbstractQuery st = database.prepareStatement("SELECT DISTINCT veranstaltung.id FROM veranstaltung, rawdatavl WHERE evalid=? AND rawdatavl.veranstaltungid=veranstaltung.id")) {
			st.setIntParam(1, l.getId().intValue());
			qc = readAll(st.executeQuery());
		}
		return qc;
	}

	/**
	 * Returns all Veranstaltungen in the database.
	 */
	public static List<Course> findAll() {
		List<Course> qc;
		try (AbstractQuery st = database.prepareStatement("SELECT v.id FROM veranstaltung v")) {
			qc = readAll(st.executeQuery());
		}
		return qc;
	}

	/**
	 * Given a subject, return all matching Veranstaltungen
	 */
	public static List<Course> findBySubject(Area2 f) {
		List<Course> qc;
		try (AbstractQuery st = database.prepareStatement("SELECT v.id FROM veranstaltung v, evaluation WHERE evaluation.fachid=? AND v.evalid=evaluation.id")) {
			st.setIntParam(1, f.getKey().intValue());
			qc = readAll(st.executeQuery());
		}
		return qc;
	}

	public static Course loadById(int id) {
		return loadFromDB2(Integer.valueOf(id));
	}

	public static Course loadFromDB2(Integer id) {
		return idCache.find(id);
	}

	public static Course create(ScanKey key) {
		// A type other than NONE and the category must belong to the same evaluation as the
		// course, or the insert is refused.
		if (key.location != CourseType.NONE && !key.event.equals(key.location.getEvaluation())) {
			throw new IllegalArgumentException("Evaluations for a veranstaltung and it's type must not be different");
		}

		if (!key.event.equals(key.target.getEvaluation())) {
			throw new IllegalArgumentException("Evaluations for a veranstaltung and it's category must not be different");
		}

		// The cache reloads the course by the key the insert returned. Languages are inherited
		// from the evaluation before the first save.
		Course q = loadFromDB2(loader.insert(key));

		q.setLanguages(q.getEvaluation().getLanguages());
		q.isClosed();
		q.getEvaluation().resetFlags();
		return q;
	}

	public static Course create(Evaluation l, String kvvid, String name, Person lec, Category cg, CourseType courseType, int participants, boolean ectsmode, WebBox webBox, PaperSettings2 per) {
		return create(new ScanKey(l, kvvid, name, lec, cg, courseType, null, participants, Boolean.valueOf(ectsmode), webBox, per));
	}

	public static Course createOffline(Evaluation evaluation, String name) {
		Course course = create(evaluation, "", name, CourseDefaults.createDefaultLecturer(evaluation.getArea()), CourseDefaults.createDefaultCategory(evaluation), CourseDefaults.findDefaultType(evaluation), 0, true, null, null);
		course.setOnlineRunStatus(EvaluationStatus.OFFLINE);
		course.isClosed();
		return course;
	}

	public static Course createForType(ScanKey raw) {
		return createFromData(raw, raw.event);
	}

	public static Course createFromData(ScanKey raw, Evaluation evaluation) {
		// The raw page number becomes the participant count.
		Course q = create(evaluation, "", raw.comment, CourseDefaults.createDefaultLecturer(evaluation.getArea()), CourseDefaults.createDefaultCategory(evaluation), CourseDefaults.findDefaultType(evaluation), raw.getPageNumber(), true, null, null);
		q.setOnlineRunStatus(EvaluationStatus.OFFLINE);

		// Only free1 to free5 are taken from the raw key; free6 to free10 keep the loader's
		// values.
		for (int i = 1; i <= 5; i++) {
			q.setFreeAttribute(i, raw.getFreeValue(i));
		}

		q.isClosed();
		return q;
	}

	@Override
	protected AbstractQuery getSaveStatement() {
		AbstractQuery st = database.prepareStatement("UPDATE veranstaltung SET NAME=?, kvvid=?, categoryid=?, resultpublic=?, dozentid=?, webboxid=?, typ=?, participants=?, free1=?, free2=?, free3=?, free4=?, free5=?, free6=?, free7=?, free8=?, free9=?, free10=?, onlinerunstatus=?, pqsid=? WHERE id=?");

		st.setString(1, getName15());
		st.setString(2, getKvvId());
		st.setIntParam(3, getCategory().getId().intValue());

		st.setBoolean(4, isResultPublic());

		st.setIntParam(5, getLecturer().getId().intValue());

		if (getWebBox() == null) {
			st.setNull(6, Types.INTEGER);
		} else {
			st.setIntParam(6, getWebBox().getId().intValue());
		}

		// The NONE type is stored as SQL NULL; fillFromRow reads typ back through
		// CourseType.loadFromDB2.
		if (getType().equals(CourseType.NONE)) {
			st.setNull(7, Types.INTEGER);
		} else {
			st.setIntParam(7, getType().getId().intValue());
		}

		st.setIntParam(8, getParticipants());
		st.setNullableString(9, getFreeAttribute(1));
		st.setNullableString(10, getFreeAttribute(2));
		st.setNullableString(11, getFreeAttribute(3));
		st.setNullableString(12, getFreeAttribute(4));
		st.setNullableString(13, getFreeAttribute(5));
		st.setNullableString(14, getFreeAttribute(6));
		st.setNullableString(15, getFreeAttribute(7));
		st.setNullableString(16, getFreeAttribute(8));
		st.setNullableString(17, getFreeAttribute(9));
		st.setNullableString(18, getFreeAttribute(10));

		EvaluationStatus v = getOnlineRunStatus();

		EvaluationState s = v.getEvalStatus();

		// The run status is stored by the order of its state. A status without a state is saved as
		// NULL.
		if (s == null) {
			st.setNull(19, Types.SMALLINT);
		} else {
			st.setIntParam(19, s.getOrder());
		}

		if (getResultTypeOverride() == null) {
			st.setNull(20, Types.INTEGER);
		} else {
			st.setIntParam(20, getResultTypeOverride().getId().intValue());
		}

		// The placeholders 1 to 21 must match the column order of the UPDATE.
		st.setIntParam(21, getId().intValue());
		return st;
	}

	@Override
	protected String getTableName() {
		return "veranstaltung";
	}

	/**
	 * Liefert den Primaerschluessel des Course
	 *
	 * @return Primaerschluessel
	 */
	public Integer getId() {
		// Achtung: Keine weiteren Queries darin!
		return data.id;
	}

	/**
	 * The id a PDF form of the course carries in its hidden questionnaire field: the primary key,
	 * by which {@link AnalyzeQuestionnairesTask} finds the course of a returned form.
	 */
	public Integer getPseudonym() {
		return getId();
	}

	@Override
	protected void onNotFound() {
		data.id = null;
	}

	@Override
	protected void fillFromRow(ResultSetWrapper rs) {
		int categoryId = rs.getInt("categoryid");
		Integer webBoxId = rs.getNullableInt("webboxid");

		data.label = rs.getString("kvvid");
		data.enabled = rs.getBoolean("resultpublic");
		data.comment = rs.getString("name");
		data.event = Evaluation.getById(rs.getInt("evalid"));
		data.sourceRecord = Person.getById(rs.getInt("dozentid"));
		data.target = Category.getById(categoryId);
		data.category = WebBox.loadFromDB2(webBoxId);

		// Without pqsid the override stays unset, and getResultType falls back to the default.
		Integer ppsId = rs.getNullableInt("pqsid");
		if (ppsId != null) {
			data.type = PaperSettings2.findById(ppsId.intValue());
		}

		data.location = CourseType.loadFromDB2(rs.getNullableInt("typ"));

		data.pageNumber = rs.getInt("participants");

		// Null free columns are read as empty strings, matching setFreeAttribute, which stores ""
		// for null.
		for (int i = 1; i <= 10; i++) {
			data.setFreeValue(i, Stuff.nullToEmpty(rs.getString("free" + i)));
		}

		data.kind = EvaluationStatus.loadFromDB2(rs.getNullableInt("onlinerunstatus"));
	}

	/**
	 * Returns the StudyPrograms of the Course
	 */
	public List<Degree> getStudyPrograms() {
		return (studyPrograms.getDegrees());
	}

	/** Setzt die Studiengaenge; hinzugekommene und entfernte Studiengaenge verwerfen ihren Cache */
	public void setStudyPrograms(Collection<Degree> spl) {

		// Degrees added or removed both collect here. Their caches are reset only after the new
		// set is stored, so any reload sees the new assignment.
		List<Degree> modifications = new ArrayList<Degree>();

		List<Degree> old = studyPrograms.getDegrees();
		for (Degree s : old) {
			if (!spl.contains(s)) {
				modifications.add(s);
			}
		}

		for (Degree s : spl) {
			if (!old.contains(s)) {
				modifications.add(s);
			}
		}

		studyPrograms.setDegrees(spl);

		for (Degree s : modifications) {
			s.resetCache();
		}
	}

	/**
	 * Setzt einen Dozenten zur Veranstaltung
	 *
	 */
	public void addLecturer(Person l) {
		lecturers.addTutor(l);
		l.getData();
	}

	/**
	 * Sets the lecturers for the Veranstaltung.
	 */
	public void setLecturers(List<Person> lecturer) {
		lecturers.addTutors(lecturer);

		for (Person p : lecturer) {
			p.getData();
		}
	}

	/**
	 * Returns the total number of responses for this Veranstaltung
	 *
	 */
	@Deprecated
	public int countAll() {
		return countByStatus(ResponseCountType.ALL);
	}

	public int countAllIncludingPending() {
		int r = countByStatus(ResponseCountType.ALL);

		if (EvalMode.INCLUDE_PENDING.isSet(getEvaluation())) {
			r += countByStatus(ResponseCountType.PENDING);
		}

		return r;
	}

	/** Ergibt die Anzahl der Antworten mit einem gewissen Status */
	public int countByStatus(ResponseCountType status) {
		// The switch follows the declaration order of ResponseCountType, so reordering that enum
		// silently changes which count is returned.
		switch (status.ordinal()) {
			case 0:
				return responseCounts.getTotal();
			case 1:
				return responseCounts.getOnlineCount();
			case 2:
				return responseCounts.getPaperCount();
			case 3:
				return responseCounts.getOtherPapers();
			case 4:
				return responseCounts.getParkedCount();
			case 5:
				return responseCounts.getPendingCount();
			case 6:
				return responseCounts.getOnlineQuestShownCount();
			case 7:
				return responseCounts.getExternCount();
			default:
				throw new IllegalArgumentException();
		}
	}

	public Date getDate() {
		return (timestamps.getLastUpdate());
	}

	public ResponseCountType getParticipationStatus() {
		return (timestamps.getSource());
	}

	/** Indicates whether this Veranstaltung has any external results associated. */
	public boolean hasResults() {
		return (evaluationResults.hasAnyEntries());
	}

	/** Indicates whether this Veranstaltung has external results to the given language associated. */
	public boolean hasResultsFor(Language lang) {
		return (evaluationResults.hasEntries(lang));
	}

	/** Indicates whether this Veranstaltung has external results of the given type associated. */
	public boolean hasResultsFor(QuestionnaireMode mode) {
		return (evaluationResults.hasEntryOfKind(mode));
	}

	/** Indicates whether this Veranstaltung has external results in the given type and language associated. */
	public boolean hasResultsFor(QuestionnaireMode mode, Language lang) {
		return (evaluationResults.hasEntryOfKindIn(mode, lang));
	}

	/** Indicates whether this Veranstaltung has external results in the given language and for the given participant associated. */
	public boolean hasResultsFor(Language lang, Participant participant) {
		return (evaluationResults.hasEntry(lang, participant));
	}

	/** Returns true if this Veranstaltung has results for every language used by its question catalogs */
	public boolean hasResultsInAllLanguages() {
		for (Language lang : getLanguagesInGroups()) {
			if (!hasResultsFor(lang)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the total number of responses for this Veranstaltung for an
	 * assigned Dozent
	 */
	@Deprecated
	public int countResults(Person p, boolean onlyTopics) {
		return responseCounts.getPersonCount(p, onlyTopics);
	}

	/**
	 * If you modify the detail data of a course (e.g. the leading lecturer) outside this class, you can invoke this flag if you think that cached values may have
	 * changed because of that.
	 */
	public void invalidateCaches() {
		cache.reset();
		responseCounts.reset();
		timestamps.reset();

		// The catalogs' lists of their courses are read again.
		for (FragenkatalogQuestionCatalog e : getAllGroups()) {
			e.resetCourses();
		}

		for (Degree s : getStudyPrograms()) {
			s.resetCache();
		}

		getCategory().refresh();

		getType().refreshCourses();
		getType().refreshCounts();
		getEvaluation().resetStatus();
		getEvaluation().resetDescriptions();
		getEvaluation().markStatus();
		Main.markDocumentModified();
		Main.markRateModified();
	}

	/**
	 * Verwirft die zwischengespeicherten Ergebnisdaten.
	 */
	public void invalidateResults() {
		evaluationResults.reset();
		questionnaires.reset();
		Participant.clearCache();
		ScoreCache.clearCache();
	}

	/**
	 * Returns the assigned Dozent for this Veranstaltung
	 */
	public Person getLecturer() {
		getEvaluationDb();
		return data.sourceRecord;
	}

	/**
	 * getAddresseeName erzeugt einen String, der als Anschrift benutzt werden
	 * kann. der String hat folgenden aufbau:
	 *
	 * {Dozent1}[und {Dozi2}]
	 *
	 * dabei zitiert {Dozi1} diejenige Person, an die Ergebnisse etc.
	 * standardmaessig geschickt wird, {Dozi2} alle Dozenten, die zusaetzlich
	 * ebenfalls Anspruch haben, die Ergebnisse zu bekommen.
	 */
	public String getAddresseeName(Person primary) {
		return getAddresseeName(primary, false);
	}

	public String getAddresseeName(Person primary, boolean msgSurvey) {
		Person mainLecturer = getLecturer(); // bringt auch den Cache von lead
		// aktuell

		if (primary == null) {
			primary = mainLecturer;
			msgSurvey = false;
		}

		List<Person> addressees = this.additionalLecturers.getLecturers().copyOptions();
		// The main lecturer is added last, so the primary is removed from this list before the
		// rest are joined.
		addressees.add(mainLecturer);

		Formatter fmt = Person.SHORT_NAME_FORMATTER;

		// Set.copyOf drops duplicates, so any two lecturers with the same short name shrink the
		// set. For example, 3 lecturers with 2 distinct short names switch to the long form.
		Set<String> shortAddressees = Set.copyOf(StreamEx.of(addressees).map(fmt::format).toList());
		// copyOf throws on null elements, so every addressee must be non-null.
		if (shortAddressees.size() != addressees.size()) {
			// collision mit Kurzform, nimm lieber Langform
			fmt = Person.DETAIL_FORMATTER;
		}

		if (primary != null) {
			// Only the first equal entry is removed. If the primary is not a lecturer, it is still
			// printed first and the whole list follows.
			if (!addressees.remove(primary)) {
				logger.log(Level.SEVERE, "Could not find addressee in doz list. Really strange.");
			}
		}

		if (addressees.size() == 0) {
			return fmt.format(primary);
		}

		String separator = Person.getNameSeparator();

		StringBuilder erg = new StringBuilder(fmt.format(primary));
		erg.append(separator);
		if (msgSurvey) {
			erg.append("[i]");
		}

		erg.append(Stuff.join((Iterable<?>) addressees, separator, fmt));

		if (msgSurvey) {
			erg.append("[/i]");
		}

		return (erg.toString());
	}

	/**
	 * Returns the assigned category for this Veranstaltung
	 */
	public Category getCategory() {
		getEvaluationDb();
		return data.target;
	}

	/**
	 * Liefert die Fragenkataloge des Veranstaltungstyps.
	 */
	public List<FragenkatalogQuestionCatalog> getGroupList() {
		return (getType().getQuestionCatalogs());
	}

	/**
	 * Returns the additional question catalogs for this Veranstaltung
	 */
	public ArrayList<FragenkatalogQuestionCatalog> getAdditionalGroups() {
		return exerciseGroups.getCatalogs().getAll();
	}

	public List<CatalogVersion> getGroupLinks() {
		return (exerciseGroups.getCatalogs().getEntries());
	}

	/**
	 * Liefert den fuer diese Veranstaltung verknuepften Teil des Fragenkatalogs, sonst dessen Standardteil.
	 */
	public QuestionBlock3 getSheetFor(FragenkatalogQuestionCatalog catalog) {
		for (CatalogVersion link : getGroupLinks()) {
			// A link without a chosen part (-1) prints the whole catalog, as without a course.
			if (catalog.equals(link.getCatalog()) && link.getPartKey() >= 0) {
				return QuestionnaireUtils.getPartAt(link.getCatalog(), link.getPartKey());
			}
		}
		return catalog.getDefaultPart();
	}

	public void setCatalogs(List<FragenkatalogQuestionCatalog> catalogs) {
		exerciseGroups.setCatalogs(catalogs);
	}

	public void addGroups(List<FragenkatalogQuestionCatalog> catalogs) {
		exerciseGroups.setAdditionalCatalogs(catalogs);
	}

	/** Liefert alle Fragenkataloge des Typs und die zusaetzlichen Fragenkataloge zurueck */
	public Vector<FragenkatalogQuestionCatalog> getAllGroups() {
		return (getSecondaries(null));
	}

	/**
	 * Liefert die Fragenkataloge der uebergebenen Art zurueck, bei null alle.
	 */
	public Vector<FragenkatalogQuestionCatalog> getSecondaries(CatalogKind kind) {
		Vector<FragenkatalogQuestionCatalog> exerciseGroups = new Vector<FragenkatalogQuestionCatalog>();

		for (FragenkatalogQuestionCatalog exGroup : getGroupList()) {
			if (kind != null && exGroup.getGroupKind() != kind) {
				continue;
			}
			exerciseGroups.add(exGroup);
		}

		for (FragenkatalogQuestionCatalog exGroup : getAdditionalGroups()) {
			if (kind != null && exGroup.getGroupKind() != kind) {
				continue;
			}

			if (!exerciseGroups.contains(exGroup)) {
				exerciseGroups.add(exGroup);
			}
		}
		return (exerciseGroups);
	}

	public Integer getIdChecked() {
		getEvaluationDb();
		return data.id;
	}

	public String getKvvId() {
		getEvaluationDb();
		return data.label;
	}

	/**
	 * Returns the digits of the KVV id as a number. Returns zero if there are
	 * no digits or they cannot be parsed.
	 */
	public BigInteger getKvvIdNumber() {
		// All non-digits are stripped, so "AB-12/3" gives 123. BigInteger handles any length, and
		// leading zeros vanish.
		String kvvid = getKvvId().replaceAll("[^\\d]", "");

		if (kvvid.isEmpty()) {
			return BigInteger.ZERO;
		}

		try {
			return new BigInteger(kvvid);
		} catch (NumberFormatException ex) {
			return BigInteger.ZERO;
		}
	}

	/**
	 * Returns the full name of the Veranstaltung
	 */
	public String getName15() {
		getEvaluationDb();
		return data.comment;
	}

	/**
	 * Returns the free attribute free1 to free10 (1-based index)
	 */
	public String getFreeAttribute(int idx) {
		getEvaluationDb();
		return data.getFreeValue(idx);
	}

	public boolean isResultPublic() {
		// While the application cannot exit, results always count as public. Otherwise an unset
		// flag means not public.
		if (!Application.canExit()) {
			return true;
		}
		getEvaluationDb();
		return Objects.requireNonNullElse(data.enabled, Boolean.FALSE).booleanValue();
	}

	public CourseType getType() {
		getEvaluationDb();
		return data.location;
	}

	/**
	 * Returns true if this Course is marked as a preview
	 */
	public boolean isPreview() {
		return "t".equals(getExtAtt(EvaluationOption.IS_PREVIEW));
	}

	/**
	 * Marks this Course as a preview
	 */
	public void markAsPreview() {
		setExtAtt(EvaluationOption.IS_PREVIEW, "t");
	}

	/** @see EvaluationStatus */
	@NotNull
	public EvaluationStatus getOnlineRunStatus() {
		getEvaluationDb();
		return Objects.requireNonNullElse(data.kind, EvaluationStatus.GET_FROM_EVAL);
	}

	public void setOnlineRunStatus(EvaluationStatus status) {

		getEvaluationDb();

		// An unchanged status does not mark the course modified. Null is stored as GET_FROM_EVAL.
		if (Objects.equals(status, data.kind)) {
			return;
		}

		data.kind = Objects.requireNonNullElse(status, EvaluationStatus.GET_FROM_EVAL);

		setModified2();
	}

	/** Return the actual online state for this evaluation */
	public EvaluationState getOnlineStatus() {
		return (getOnlineStatus(new Date()));
	}

	public EvaluationState getOnlineStatus(Date requested) {
		Evaluation l = getEvaluation();
		return (getOnlineStatus(requested, PortalSettings.autoBeforeRun.getValue(l), PortalSettings.autoAfterRun.getValue(l)));
	}

	public EvaluationState getOnlineStatus(Date on, EvaluationStatus beforeEval, EvaluationStatus afterEval) {
		Evaluation l = getEvaluation();

		EvaluationStatus status;
		Date from = getOnlineStartDate();
		Date to = getOnlineFinishDate();

		// Without both dates the stored run status applies. Within the interval the course is
		// always RUN, and both bounds are inclusive because before and after exclude equality.
		if (from == null || to == null) {
			status = getOnlineRunStatus();
		} else if (on.before(from)) {
			status = beforeEval;
		} else if (on.after(to)) {
			status = afterEval;
		} else {
			return EvaluationState.RUN;
		}

		// Both a missing status and GET_FROM_EVAL defer to the evaluation's own state.
		if (status == null || status == EvaluationStatus.GET_FROM_EVAL) {
			return (l.getState());
		}

		return (status.getEvalStatus());
	}

	/**
	 * @return number of participants in the Veranstaltung
	 */
	public int getParticipants() {
		getEvaluationDb();
		return data.pageNumber;
	}

	public void setParticipants(int N) {
		getEvaluationDb();

		// Only a real change resets the caches, because the counts derive from the participant
		// count.
		if (data.pageNumber == N) {
			return;
		}

		data.pageNumber = N;
		invalidateCaches();

		setModified2();
	}

	public ScanKey getData() {
		getEvaluationDb();
		return data;
	}

	/**
	 * The stored definition of the course (its key, texts and settings, see {@link #getData()}), or
	 * null when no row of the course exists (see {@link #onNotFound()}).
	 */
	public ScanKey getDefinition() {
		ScanKey definition = getData();
		return definition.id == null ? null : definition;
	}

	public AnswerOptionList getLecturerSet() {
		return lecturers.getTutors();
	}

	public boolean hasAdditionalLecturers() {
		return countLecturers() > 0;
	}

	/**
	 * Whether a filled questionnaire of the course shows the questions about additional
	 * lecturers: only when the course has such lecturers, as {@link AllAtOnceRule} decides.
	 */
	public boolean hasStatus() {
		return hasAdditionalLecturers();
	}

	public List<Person> getLecturers() {
		return (lecturers.getTutors().copyOptions());
	}

	public int countLecturers() {
		return (lecturers.getTutors().count());
	}

	/** Returns the Evaluation associated with the Veranstaltung */
	public Evaluation getEvaluation() {
		getEvaluationDb();
		return data.event;
	}

	/** Returns the WebBox associated with this Veranstaltung or null */
	public WebBox getWebBox() {
		getEvaluationDb();
		return data.category;
	}

	/**
	 * Setzt den Hauptdozenten; ist er bisher zusaetzlicher Dozent, wird er dort entfernt.
	 */
	public void setMainLecturer(Person f) {
		getEvaluationDb();

		// data.sourceRecord must not be null. The old and new lecturer reload their data after the
		// change.
		if (!data.sourceRecord.equals(f)) {
			Person old = data.sourceRecord;
			data.sourceRecord = f;
			if (getAdditionalLecturers().contains(f)) {
				removeAdditionalLecturer(f);
			}
			setModified2();
			old.getData();
			f.getData();
		}
	}

	private void removeAdditionalLecturer(Person p) {
		additionalLecturers.removeLecturer(p);
		p.getData();
	}

	/**
	 * setCategory ist dazu gedacht, einer Veranstaltung eine
	 * Grundgesamtheitszugehoerigkeit zuzuweisen.
	 *
	 * (nur) wenn die zugehoerigkeit sich aendert, sprich auch wirklich eine
	 * _andere_ categoryid eingetragen wird, wird das vom modified-flag
	 * protokolliert.
	 *
	 */
	public void setCategory(Category l) {
		getEvaluationDb();

		Category oldCategory = data.target;
		// The old category must not be null when it changes; both the old and the new category are
		// refreshed.
		if (Objects.equals(oldCategory, l)) {
			return;
		}

		data.target = l;

		oldCategory.refresh();
		getCategory().refresh();

		setModified2();
	}

	/**
	 * Setzt die Kennung (KVVID) der Veranstaltung.
	 */
	public void setKvvId(String n) {
		getEvaluationDb();

		// A collation-equal value counts as unchanged and keeps the stored spelling.
		if (Messages.equalsCollated(data.label, n)) {
			return;
		}

		data.label = n;

		setModified2();
	}

	/**
	 * Setzt den Namen der Veranstaltung.
	 */
	public void setName(String v) {
		getEvaluationDb();

		if (Messages.equalsCollated(data.comment, v)) {
			return;
		}

		data.comment = v;

		setModified2();
	}

	/**
	 * Assigns a value to one of the free attributes for this Veranstaltung.
	 * If you assign null, the empty string is stored.
	 */
	public void setFreeAttribute(int idx, String v) {
		getEvaluationDb();
		if (v == null) {
			v = "";
		}

		if (Messages.equalsCollated(data.getFreeValue(idx), v)) {
			return;
		}

		data.setFreeValue(idx, v);

		setModified2();
	}

	public void setResultPublic(boolean f) {
		getEvaluationDb();

		// A null flag is treated as different, so setting it always stores a value.
		if (data.enabled != null && data.enabled.booleanValue() == f) {
			return;
		}

		data.enabled = f;

		setModified2();
	}

	/**
	 * Compares this Veranstaltung with another by name; with equal names the
	 * ids decide.
	 */
	public int compareByName(@NotNull Course o) {
		// A course with no id sorts after this one, without checking whether this course has an
		// id.
		if (o.getIdChecked() == null) {
			return -1;
		}

		int cmp = Messages.getCollator().compare(getName15(), o.getName15());

		if (cmp == 0) {
			// Equal names fall back to the id difference, so different courses with the same name
			// never compare equal. The subtraction assumes the ids are far enough from the int
			// limits not to overflow.
			return getIdChecked().intValue() - o.getIdChecked().intValue();
		}

		return cmp;
	}

	@Override
	public String toString() {
		if (Initializer.isQuestorPro()) {
			return (getName15());
		}
		return (getName15() + " (" + getLecturer().getDisplayName() + ")");
	}

	public static String getTermName() {
		if (Application.hasDatabase()) {
			return (getTermName(Application.getDatabase()));
		} else {
			return (getTermName((Evaluation) null));
		}
	}

	public static String getTermName(Evaluation ev) {
		if (!Initializer.isQuestorPro()) {
			return (Messages.getString("veranstaltung.term.course"));
		}

		if (ev != null && ev.getSurveyType().isCategorized()) {
			return (Messages.getString("veranstaltung.term.category"));
		}

		return (Messages.getString("veranstaltung.term.survey"));
	}

	public static String getTermNamePlural() {
		if (Application.hasDatabase()) {
			return (getTermNamePlural(Application.getDatabase()));
		} else {
			return (getTermNamePlural((Evaluation) null));
		}
	}

	public static String getTermNamePlural(Evaluation ev) {
		if (!Initializer.isQuestorPro()) {
			return (Messages.getString("veranstaltung.term.courses"));
		}

		if (ev != null && ev.getSurveyType().isCategorized()) {
			return (Messages.getString("veranstaltung.term.categories"));
		}

		return (Messages.getString("veranstaltung.term.surveys"));
	}

	public boolean isClearable() {
		return paperXml.isPersistent();
	}

	@Override
	public boolean canDelete() {
		return isClearable();
	}

	@Override
	public void delete() {
		flush();
	}

	/** Liefert die Abfragen auf die von einer Veranstaltung abhaengigen Tabellen */
	static synchronized String[] getQueries() {
		// The statements are built lazily under synchronization, because the dialect is only known
		// after initialization.
		if (statements == null) {
			SqlDialect dialect = Initializer.getDbmsSettings();
			statements = new String[]{dialect.quoteName("SELECT * FROM rawdatavl WHERE veranstaltungid=?"), dialect.quoteName("SELECT * FROM kommentar WHERE veranstaltungid=?"),
					dialect.quoteName("SELECT * FROM imagecomment WHERE veranstaltungid=?"), dialect.quoteName("SELECT * FROM questionnare WHERE veranstaltungid=?")};
		}
		return statements;
	}

	public void flush() {
		paperXml.clear();
	}

	public AfterDelete createPaperXml(Connection c) throws SQLException {
		return (paperXml.prepareDelete(c));
	}

	/**
	 * Liefert die Fragebogen-IDs, die der Person fuer diese Veranstaltung zugeordnet sind.
	 */
	public List<Integer> getRecipientIndexes(@NotNull Person p) {
		return collectIdsFor(Collections.singletonList(this), p);
	}

	private static List<Integer> collectIdsFor(@NotNull List<Course> vaList, @NotNull Person p) {
		List<Integer> qlIndexen = new ArrayList<Integer>();
		for (Course va : vaList) {
			// Only courses in iterate mode with results where the person is a lecturer contribute
			// ids.
			if (va.getAllLecturers().contains(p) && va.hasResults() && ParallelModes.isIterateMode(va)) {
				for (Language lang : va.getResponseLanguages()) {
					// getLanguageId returns 0 rather than null when nothing is found, so the null
					// check rarely filters anything.
					Integer recipientSet = va.getLanguageId(lang);
					if (recipientSet != null) {
						qlIndexen.add(recipientSet);
					}
				}
			}
		}
		return qlIndexen;
	}

	public void changeLecturer(Person cg) throws DataException {
		Person old = getLecturer();

		if (old.equals(cg)) {
			return;
		}

		// The questionnaire ids must be collected while the old lecturer is still set, because
		// getRecipientIndexes filters on getAllLecturers().
		List<Integer> recipientSet = getRecipientIndexes(old);
		invalidateCaches();

		old.getData();

		// setMainLecturer also removes the new lecturer from the additional lecturers.
		setMainLecturer(cg);
		// isClosed() is called after each change in this class, presumably to persist it. It runs
		// before the PaperXML update.
		isClosed();

		// Stored documents are keyed by pseudonym, not by person id.
		updateDozentIds(old.getPseudonym(), cg.getPseudonym(), false, recipientSet);
	}

	private void updateDozentIds(Integer oldId, Integer newId, boolean isExternal, List<Integer> recipientSet) throws DataException {
		PersonRole role;

		if (isExternal) {
			role = PersonRole.ADDITIONAL_DOZENT;
		} else {
			role = PersonRole.DOZENT;
		}

		updatePaperXml(newId.intValue(), oldId.intValue(), role, recipientSet, null);
	}

	private void updatePaperXml(int toId, int fromId, PersonRole role, @Nullable List<Integer> recipientSet, @Nullable ProgressReporter2 l) throws DataException {
		final int evid = getEvaluation().getId();
		Connection c = null;

		SQLException caught = null;

		try {
			Integer id = getId();
			c = database.getConnection(getClass());

			SettingSupport.reassignPersonData(c, id, evid, toId, fromId, role, recipientSet, l);
			c.commit();
		} catch (SQLException en) {
			caught = en;
		} catch (AppException2 ex2) {
			logger.log(Level.SEVERE, "while updating PaperXML", ex2);
			caught = new SQLException("error while updating PaperXML: " + ex2.getLocalizedMessage());
		} finally {
			// This runs after a successful commit too, with caught null.
			database.rollback(c, caught);
			AnswerDao.clearCache();
		}

		if (caught != null) {
			throw new DataException(caught);
		}
	}

	/** Setzt die zusaetzlichen Dozenten fuer die Veranstaltung */
	public void setPersons(List<Person> v) {
		additionalLecturers.setLecturers(v);

		for (Person p : v) {
			p.getData();
		}
	}

	/** Returns the additional lecturers (i.e. lecturers other than in charge) assigned to the Veranstaltung */
	/**
	 * Same as {@link #getAdditionalLecturers()}: the lecturers besides the main one.
	 */
	public List<Person> getOtherLecturers() {
		return getAdditionalLecturers();
	}

	/**
	 * The person that answers are compared with: the main lecturer.
	 */
	public Person getReferencePerson() {
		return getLecturer();
	}

	public List<Person> getAdditionalLecturers() {
		return (additionalLecturers.getLecturers().copyOptions());
	}

	public int countAdditionalLecturersList() {
		return (additionalLecturers.getLecturers().count());
	}

	public String getAdditionalGroupsText() {
		return (exerciseGroups.getCatalogs().getNames(true));
	}

	public String getLecturersText() {
		return getLecturersText(false);
	}

	/** Returns the text for the additional lecturers of the Veranstaltung */
	public String getLecturersText(boolean msgSurvey) {
		return (additionalLecturers.getLecturers().buildText(msgSurvey));
	}

	@Deprecated
	public boolean hasResponses() {
		return (countAll() > 0);
	}

	public boolean hasAnyResponses() {
		return countAll() > 0 || countByStatus(ResponseCountType.PENDING) > 0 || countByStatus(ResponseCountType.ONLINE_QUEST_SHOWN) > 0;
	}

	public boolean isPendingOrOnline() {
		return countByStatus(ResponseCountType.PENDING) > 0 || countByStatus(ResponseCountType.ONLINE) > 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Course)) {
			return false;
		}

		Course c = (Course) o;

		// Equality and hashCode both depend on the mutable data record, so a course changed while
		// it sits in a HashSet or HashMap can no longer be found there.
		if (data != null ? !data.equals(c.data) : c.data != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return data != null ? data.hashCode() : 0;
	}

	public boolean hasQuestions() {
		return StreamEx.of(getAllGroups()).anyMatch(fk -> fk.containsQuestion(Frage::isTutor));
	}

	/**
	 * @see EvaluationOption#AUSWERTUNG_SUPPLEMENTAL_TEXT
	 */
	public String getSupplementalText(Language lang) {
		return getExtAttInLanguage(EvaluationOption.AUSWERTUNG_SUPPLEMENTAL_TEXT, lang);
	}

	/**
	 * Same as {@link #isVotersChooseIterating()}.
	 */
	public boolean isIteratingSelection() {
		return isVotersChooseIterating();
	}

	/**
	 * Returns the value of the VOTERS_CHOOSE_ITERATING_DOZ attribute; false if it is not set.
	 */
	public boolean isVotersChooseIterating() {

		String setting = getExtAtt(EvaluationOption.VOTERS_CHOOSE_ITERATING_DOZ);
		// getExtAtt falls back to empty, so an unset option reads as false. Any text other than
		// "true" in any case is also false.
		if (setting.isEmpty()) {
			return false;
		}

		return Boolean.valueOf(setting);
	}

	public EventScope getComparisonScope() {
		String scope = getExtAtt(EvaluationOption.OVERRIDE_COMPARISON_SCOPE);
		if (Stuff.isNullOrEmpty(scope)) {
			return null;
		}
		// A non-numeric stored value throws NumberFormatException.
		return EventScope.fromId(Integer.parseInt(scope));
	}

	public String getExtAtt(EvaluationOption att) {
		if (att.isEnabled()) {
			logger.log(Level.SEVERE, att + " is internationalizable, but getExtAtt called without language. Using canonical language to continue.");
		}
		return getExtAtt(att, Language.CANONICAL_LANGUAGE, true);
	}

	private String getExtAttInLanguage(EvaluationOption att, Language lang) {
		// Non-internationalizable options accept only the canonical language.
		if (!att.isEnabled() && !Language.CANONICAL_LANGUAGE.equals(lang)) {
			throw new IllegalArgumentException(att + " is not internationalizable, but lang is " + lang);
		}

		return getExtAtt(att, lang, true);
	}

	public String getExtAtt(EvaluationOption att, Language lang, boolean fallbackToEmpty) {
		String val = extAttributes.getValue(String.valueOf(att.getNumber()), lang);
		// With fallbackToEmpty false, callers can tell "unset" (null) from an empty value.
		if (val == null && fallbackToEmpty) {
			return "";
		}
		return val;
	}

	@Nullable
	public static String loadAttribute(Connection c, EvaluationOption att, int vaid) throws SQLException {
		// Only options without translations are allowed, since the query reads just the canonical
		// language row.
		if (att.isEnabled()) {
			throw new IllegalArgumentException("this method must only be used for non internationalized atts");
		}

		String attValue = null;
		try (PreparedStatement st = c.prepareStatement("SELECT att FROM vaatt WHERE attid=? AND id=? AND lang=?")) {
			st.setString(1, String.valueOf(att.getNumber()));
			st.setInt(2, vaid);
			st.setString(3, Language.CANONICAL_LANGUAGE.getTwoLetterCode());

			try (ResultSet rst = st.executeQuery()) {
				if (rst.next()) {
					attValue = rst.getString(1);
				}
			}
		}

		return attValue;
	}

	public void deleteExtAtt(EvaluationOption att) {
		if (att.isEnabled()) {
			logger.log(Level.SEVERE, att + " is internationalizable, but deleteExtAtt called without language. Using canonical language to continue.");
		}

		deleteExtAtt(att, Language.CANONICAL_LANGUAGE);
	}

	public void deleteExtAtt(EvaluationOption att, Language lang) {
		if (!att.isEnabled() && !Language.CANONICAL_LANGUAGE.equals(lang)) {
			throw new IllegalArgumentException(att + " is not internationalizable, but lang is " + lang);
		}

		extAttributes.setLocalizedValue(String.valueOf(att.getNumber()), lang, null);
	}

	public void setExtAtt(EvaluationOption att, String value) {
		if (att.isEnabled()) {
			// This message names deleteExtAtt although the call is a set.
			logger.log(Level.SEVERE, att + " is internationalizable, but deleteExtAtt called without language. Using canonical language to continue.");
		}

		setExtAtt(att, Language.CANONICAL_LANGUAGE, value);
	}

	public void setExtAtt(EvaluationOption att, Language lang, String value) {
		if (!att.isEnabled() && !Language.CANONICAL_LANGUAGE.equals(lang)) {
			throw new IllegalArgumentException(att + " is not internationalizable, but lang is " + lang);
		}

		// An empty string is stored as null, which removes the attribute.
		if (value != null && value.isEmpty()) {
			value = null;
		}

		extAttributes.setLocalizedValue(String.valueOf(att.getNumber()), lang, value);
	}

	static Vector<Course> readByColumn(ResultSetWrapper rs, @NonNls String columnName) {
		Vector<Course> Vee = new Vector<Course>();
		while (rs.next()) {
			Course qcs = loadFromDB2(rs.getInt(columnName));
			if (!qcs.isPreview()) {
				Vee.add(qcs);
			}
		}
		return Vee;
	}

	@Override
	public boolean isValid(String name) {
		return existsByNameAnywhere(name);
	}

	@Override
	public String getKindName() {
		return getName15();
	}

	@Override
	public int getCount() {
		// The finder reports a fixed count.
		return 200;
	}

	public Course duplicate(String newName, ProgressReporter2 taskMonitor) {
		taskMonitor.fireProgress(1, "Veranstaltung duplizieren", "Start...");
		taskMonitor.fireProgress(10, "Veranstaltung duplizieren", "Dupliziere Veranstaltung...");

		ScanKey copy = data.copyWithComment(newName);

		// eindeutige Bezeichnung im Zaehlerfeld erzeugen
		if (Initializer.isQuestorPro() && getEvaluation().getSurveyType().requiresUniqueFreeValues()) {
			// Where each key may be given once only, the counter field number comes from the
			// evaluation, and the next free suffix goes into the copy.
			int zaehler = getEvaluation().getCount2();

			String label = data.getFreeValue(zaehler);
			copy.setFreeValue(zaehler, getUniqueName(getEvaluation(), zaehler, label));
		}

		Course va = create(copy);

		if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN)) {
			taskMonitor.fireProgress(30, "Veranstaltung duplizieren", "Ordne Übungsgruppenleitende zu...");
		} else {
			taskMonitor.fireProgress(30, "Veranstaltung duplizieren", "Dupliziere Veranstaltung...");
		}

		if (Initializer.isFeatureAllowed(Feature.STUDIENGAENGE)) {
			taskMonitor.fireProgress(40, "Veranstaltung duplizieren", "Studiengänge");
			va.setStudyPrograms(getStudyPrograms());
		}

		va.setLecturers(getLecturers());

		taskMonitor.fireProgress(50, "Veranstaltung duplizieren", "Ordne Zusatzlehrende zu...");
		va.setPersons(getAdditionalLecturers());

		taskMonitor.fireProgress(70, "Veranstaltung duplizieren", "Ordne Fragenkataloge zu...");
		// Additional question catalogs are copied only when no generic course is linked for the
		// canonical language, or always under Frida.
		if (getTutor() == null || Initializer.isFrida()) {
			va.addGroups(getAdditionalGroups());
		}

		taskMonitor.fireProgress(90, "Veranstaltung duplizieren", "Setze Attribute...");

		// Alle ext Atts uebertragen
		va.extAttributes.importFrom(extAttributes);

		List<EvaluationOption> ce = Arrays.asList(EvaluationOption.getCopyableOptions());

		// Alle das kopieren nicht unterstuetzenden Atts an uebertragenem Objekt loeschen;
		Set<Language> langs = extAttributes.getLanguages();
		for (EvaluationOption parm : EvaluationOption.values()) {
			if (ce.contains(parm)) {
				continue;
			}
			if (parm.isEnabled()) {
				// Internationalizable options are deleted in every language the source has values
				// for, since the copy took all languages.
				for (Language l : langs) {
					va.deleteExtAtt(parm, l);
				}
			} else {
				va.deleteExtAtt(parm);
			}
		}

		va.setLanguages(getLanguagesList2());
		va.setResultType(getResultTypeOverride());

		taskMonitor.fireProgress(96, "Veranstaltung duplizieren", "Speichere Duplikat...");
		va.isClosed();

		taskMonitor.fireProgress(99, "Veranstaltung duplizieren", "Fertig");

		if (Initializer.isFrida()) {
			StreamEx.of(getGroupLinks()).map(pp -> QuestionnaireUtils.getPartAt(pp.getCatalog(), pp.getPartKey())).forEach(pp -> pp.copy(this, va));
		}

		return va;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Liefert labelName mit dem kleinsten angehaengten Zaehler, der in der Spalte noch nicht vorkommt.
	 */
	private String getUniqueName(Evaluation qc, int column, String labelName) {

		List<Course> alleKlausuren = qc.getCourses();

		int counter = 0;
		outer:
		while (true) {
			// The counter starts at 1, so the first candidate is "label_1". The loop ends because
			// the course list is finite.
			counter++;
			String label = labelName + "_" + counter;

			for (Course q : alleKlausuren) {
				String dasLabel = q.getFreeAttribute(column);

				// The comparison is exact, unlike the collation compare used elsewhere.
				if (dasLabel.equals(label)) {
					continue outer;
				}
			}

			return label;
		}

	}

	/** The question rows of the course's catalogs that the rule lets through, see {@link CourseParticipantsLoader}. */
	public Vector<QuestionnaireRow> getStatistics(QuestionRule qf, Language lang) {
		return (new CourseParticipantsLoader(this, qf, lang).build());
	}

	public static void turboLoad(Evaluation l, ProgressReporter2 lis, int from, int to, int numCourses, int countCourses) throws AbortException {
		// d is one percent of the progress range. For example, from 0 to 200 gives d = 2, so ids
		// end at 40.
		double d = (to - from) / 100.0;

		Set<Integer> set = loadIds(idCache, "veranstaltung", "evalid", Collections.singleton(l.getRoot()), lis, from, to, numCourses, countCourses, turboLoadMessage("loading"));
		turboLoadAll(set, lis, from, (int) (from + 20 * d), numCourses, countCourses, d);
	}

	private static String turboLoadMessage(String loading) {
		return (Messages.getString("veranstaltung.turboload." + loading).replace("{2}", getTermName()));
	}

	public static void turboLoadAll(Set<Integer> set, ProgressReporter2 lis, int from, int to, int numCourses, int countCourses, double d) {
		// The phases take slices of the range from 30 to 100 percent. The response and state
		// phases overlap between 45 and 70.
		TranslationStore.create("vaatt", true, set, new EvalRefAccessor(), lis, to, (int) (from + 30 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		LecturerAssignment.saveAssignments(set, new AdditionalLecturersAccessor(), lis, (int) (from + 30 * d), (int) (from + 35 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		TutorStore.loadAll(set, new LecturersAccessor(), lis, (int) (from + 35 * d), (int) (from + 40 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		DegreeAssignment.saveAllDegrees(set, new StudyProgramsAccessor(), lis, (int) (from + 40 * d), (int) (from + 45 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		EventStatistics.processEventBatches(set, new ResponseCountsAccessor(), lis, (int) (from + 45 * d), (int) (from + 65 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		CourseStateCache.loadStatesBatch(set, new TimestampsAccessor(), lis, (int) (from + 45 * d), (int) (from + 70 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		VaNumTokensCache.fillAll(set, new IntListAccessor(), lis, (int) (from + 65 * d), (int) (from + 75 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		QuestionCatalogStore.loadCatalogIds(set, new ExerciseGroupsAccessor(), lis, (int) (from + 75 * d), (int) (from + 80 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		LanguageQuestionnaireIndex.loadForEvents(set, new EvaluationResultsAccessor(), lis, (int) (from + 80 * d), (int) (from + 85 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		CourseLanguages2.saveAllLanguages(set, new LanguagesAccessor(), lis, (int) (from + 85 * d), (int) (from + 90 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

		ParticipantEventCache.queryEvents(set, new CourseDataLookup(), lis, (int) (from + 90 * d), (int) (from + 100 * d), numCourses, countCourses, turboLoadMessage("enhancing"));

	}

	public static void turboLoadInBackground(Evaluation l) {
		turboLoad(l, (FinishedListener) null);
	}

	public static void turboLoad(Evaluation l, FinishedListener lis) {
		CourseDataLoadTask al = new CourseDataLoadTask(l);
		if (lis != null) {
			al.setFinishedListener(lis::finished);
		}
		ActionRunner.enqueueAction(al);
	}

	public static void turboLoadNow(Evaluation l) {
		long now = System.currentTimeMillis();
		ActionRunner.executeNow(new CourseDataLoadTask(l));
		logger.log(Level.FINE, "VA-Turboload in " + (System.currentTimeMillis() - now) + "ms");
	}

	@Nullable
	public Timestamp getTimestamp(DataSourceType type) {
		return timestamps.getLastTimestamp(type);
	}

	public void clearRawData() {
		internalState.reset();
	}

	public int getTokenCount() {
		return cache.getTotalTokens();
	}

	public void resetTokenCount() {
		cache.reset();
	}

	public Integer getLanguageId(Language lang) {
		AnswerDao rep = evaluationResults.findEntry(lang, null);
		if (rep == null) {
			// 0 stands for "no questionnaire", which differs from the null a Questionnaire may
			// give. collectIdsFor therefore keeps these zeros.
			return 0;
		}

		return rep.getCount2();
	}

	public List<AnswerDao> getEvaluationsFor(Language lang) {
		return evaluationResults.listForLanguage(lang);
	}

	public List<AnswerDao> getEvaluationsFor(Participant rg) {
		return evaluationResults.listByNumber(rg);
	}

	/**
	 * Same as {@link #getExtResult(Language)}: the kind of the stored questionnaire of the language.
	 */
	public QuestionnaireMode getQuestionnaireMode(Language lang) {
		return getExtResult(lang);
	}

	/**
	 * The data of the stored questionnaire of the language, for a new record of the same
	 * questionnaire; without one, that of an empty normal questionnaire.
	 */
	public QuestionnaireData getQuestionnaireData(Language lang) {
		AnswerDao pair = evaluationResults.findEntry(lang, null);
		if (pair == null) {
			return new QuestionnaireData(this, null, lang, null, QuestionnaireMode.TYPE_NORMAL);
		}
		return new QuestionnaireData(this, pair.getParticipant(), lang, pair.getXml(), pair.getType());
	}

	public QuestionnaireMode getExtResult(Language lang) {
		AnswerDao pair = evaluationResults.findEntry(lang, null);
		if (pair == null) {
			return null;
		}

		return pair.getType();
	}

	public Area2 getArea() {
		return getEvaluation().getArea();
	}

	/** The course's catalogs that hold a person code question, see {@link QuestionBlock3#hasPersonCode()}. */
	public List<FragenkatalogQuestionCatalog> getGroupsWithPoints() {
		List<FragenkatalogQuestionCatalog> withPersonCode = new ArrayList<FragenkatalogQuestionCatalog>();
		for (FragenkatalogQuestionCatalog ect : getAllGroups()) {
			if (ect.getRootBlock().hasPersonCode()) {
				withPersonCode.add(ect);
			}
		}

		return withPersonCode;
	}

	public List<FragenkatalogQuestionCatalog> getSingletonGroups() {
		List<FragenkatalogQuestionCatalog> singletons = new ArrayList<FragenkatalogQuestionCatalog>();
		for (FragenkatalogQuestionCatalog ect : getAllGroups()) {
			if (ect.isSingleton()) {
				singletons.add(ect);
			}
		}

		return singletons;
	}

	/**
	 * Liefert true, wenn die Veranstaltung zeitgesteuert online ist, entweder per Status oder durch ein gesetztes Zeitintervall.
	 */
	public boolean isOnlineTimed() {
		EvaluationStatus pf = getOnlineRunStatus();

		if (pf == EvaluationStatus.TIMED) {
			return true;
		}

		if (pf != EvaluationStatus.GET_FROM_EVAL) {
			return false;
		}

		// Only GET_FROM_EVAL with a complete interval counts as timed. TIMED counts even without
		// dates.
		if (getOnlineStartDate() == null || getOnlineFinishDate() == null) {
			return false;
		}

		return true;
	}

	/**
	 * Liefert die Fehlermeldung, wenn es mehrere Singleton-Fragenkataloge gibt, sonst null.
	 */
	public String getErrorMessage() {
		return (getErrorMessage(false));
	}

	public String getErrorMessage(boolean msgSurvey) {
		List<FragenkatalogQuestionCatalog> singletons = getSingletonGroups();

		// Zero or one singleton catalog is valid. Two use the two-name message, and three or more
		// list the rest starting at index 1.
		if (singletons.isEmpty() || singletons.size() == 1) {
			return null;
		}

		if (singletons.size() == 2) {

			if (msgSurvey) {
				return (Messages.getString("survey.er.morethanonepersoncode.two.cats", singletons.get(0), singletons.get(1), Course.getTermName(), getName15()));
			}

			return (Messages.getString("survey.er.morethanonepersoncode.two.cats.wosurvey", singletons.get(0), singletons.get(1)));
		}

		if (msgSurvey) {
			return (Messages.getString("survey.er.morethanonepersoncode.threeormore.cats", singletons.get(0),
					Stuff.joinFormatted(singletons, 1, "\"{0}\"", ", ", Messages.getString("generic.enum.seperator.and"), true), Course.getTermName(), getName15()));
		}

		return (Messages.getString("survey.er.morethanonepersoncode.threeormore.cats.wosurvey", singletons.get(0),
				Stuff.joinFormatted(singletons, 1, "\"{0}\"", ", ", Messages.getString("generic.enum.seperator.and"), true)));
	}

	/**
	 * Konvertiere Kollektion von Veranstaltungen in Dozentensicht.
	 */
	public static List<TeacherCourseKey> createEntries(Collection<Course> vl) {
		// The list is sized 20% above the course count because courses in lecturer-select mode add
		// one entry per lecturer. For example, 10 courses reserve 12 slots.
		List<TeacherCourseKey> entries = new ArrayList<TeacherCourseKey>((int) (vl.size() * 1.2));
		for (Course l : vl) {
			if (ParallelModes.isDozSelectMode(l)) {
				// Eintrag fuer jeden Dozenten der Veranstaltung
				List<Person> rps = l.getAllLecturers();
				for (int i = 0; i < rps.size(); i++) {
					Person r = rps.get(i);

					TeacherCourseKey key = new TeacherCourseKey(l, r, true);
					entries.add(key);
				}
				continue;
			}
			// Ansonsten der eingetragene Dozent
			TeacherCourseKey key = new TeacherCourseKey(l, l.getLecturer(), false);
			entries.add(key);
		}
		return entries;
	}

	public static List<TeacherCourseKey> createEntriesWithSurvey(Collection<Course> vl) {
		return createEntries(vl, false, true);
	}

	public static List<TeacherCourseKey> createEntriesPlain(Collection<Course> vl) {
		return createEntries(vl, false, false);
	}

	private static List<TeacherCourseKey> createEntries(Collection<Course> vl, boolean withTutors, boolean fullList) {
		List<TeacherCourseKey> entries = new ArrayList<TeacherCourseKey>((int) (vl.size() * 1.2));
		for (Course l : vl) {
			// With fullList, iterate mode also expands to one entry per lecturer, and
			// lecturer-select mode always does.
			if ((fullList && ParallelModes.isIterateMode(l)) || ParallelModes.isDozSelectMode(l)) {
				// Eintrag fuer jeden Dozenten der Veranstaltung
				List<Person> rps = l.getAllLecturers();
				for (Person r : rps) {

					TeacherCourseKey key = new TeacherCourseKey(l, r, true);
					entries.add(key);
				}
			} else {
				// Ansonsten der eingetragene Dozent
				TeacherCourseKey key = new TeacherCourseKey(l, l.getLecturer(), false);
				entries.add(key);
			}

			// withTutors is false from both public callers, so these entries are never added
			// through them.
			if (withTutors && l.hasAdditionalLecturers() && l.hasQuestions()) {
				List<Person> dozi_rps = l.getLecturers();
				for (Person r : dozi_rps) {
					TeacherCourseKey key = new TeacherCourseKey(l, r, true);
					entries.add(key);
				}
			}
		}
		return entries;
	}

	public static List<String> findDistinctFreeValues(Evaluation evaluation, int freeColumn) {
		if (freeColumn < 1 || freeColumn > Initializer.countRowsD()) {
			throw new IllegalArgumentException("unknown free " + freeColumn);
		}

		// Null values are excluded, but empty strings may still be returned.
		try (AbstractQuery s = database.prepareStatement("SELECT DISTINCT free" + freeColumn + " FROM veranstaltung WHERE free" + freeColumn + " IS NOT NULL AND evalid=?")) {
			s.setIntParam(1, evaluation.getId().intValue());

			ResultSetWrapper rs = s.executeQuery();

			List<String> all = new ArrayList<String>();
			while (rs.next()) {
				String id = rs.getString(1);
				all.add(id);
			}
			return all;
		}
	}

	public Course getTutor() {
		AnswerDao entry = evaluationResults.findEntry(Language.CANONICAL_LANGUAGE, null);

		if (entry == null) {
			return null;
		}

		return (entry.getGenericCourse());
	}

	public String getCodePrefix() {
		return getExtAtt(EvaluationOption.CODEPLAN_PREFIX, Language.CANONICAL_LANGUAGE, false);
	}

	public String getCodeplanPrefixOrDefault() {
		String prefix = getCodePrefix();
		// This relies on fallbackToEmpty being false, so an unset prefix stays null.
		if (prefix == null) {
			return getDefaultCodeplanPrefix();
		}
		return prefix;
	}

	public boolean hasNoCodeplanPrefix() {
		return getCodePrefix() == null;
	}

	public void setCodeplanPrefix(String value) {
		value = value.trim();

		String standard = getDefaultCodeplanPrefix();
		// A value equal to the default is stored as null, so the prefix follows id changes.
		// Trimming first means a null argument throws.
		if (Messages.equalsCollated(value, standard)) {
			value = null;
		}

		setExtAtt(EvaluationOption.CODEPLAN_PREFIX, value);
	}

	@NonNls
	public String getDefaultCodeplanPrefix() {
		Integer id = getIdChecked();
		if (id == null) {
			return "";
		}
		// The default prefix is "w" plus the formatted id plus "_". It is empty while the course
		// has no id.
		return "w" + Stuff.formatNumber(id.intValue()) + "_";
	}

	public Set<Participant> getQuestionnaireSet() {
		return (questionnaires.getPrintedParticipants());
	}

	public static String checkWaveDifference(Course e, String firstSurvey, String secondSurvey) {
		Evaluation l = Application.getDatabase();
		// A name is returned only for multi-wave surveys with different questionnaires, and only
		// by comparing with the first other course that is running, dated, answered or has
		// results.
		if (l.getSurveyType() != SurveyType.MULTIPLE_WAVES_DIFFERENT_QUESTIONNAIRES) {
			return (null);
		}

		for (Course other : l.getCourses()) {
			if (other.equals(e)) {
				continue;
			}

			if (other.getOnlineStatus() == EvaluationState.RUN
					|| other.getOnlineStartDate() != null
					|| other.getOnlineFinishDate() != null
					|| other.hasAnyResponses()
					|| other.hasResults()) {

				int c1 = e.getSingletonGroups().size();
				int c2 = other.getSingletonGroups().size();

				// An equal number of singleton catalogs gives no name. Exactly one singleton means
				// the first survey.
				if (c1 == c2) {
					return (null);
				}

				if (c1 == 1) {
					return (firstSurvey);
				}

				return (secondSurvey);
			}
		}

		return (null);
	}

	public boolean isMainEvaluation() {
		return getEvaluation().equals(getArea().getSurvey());
	}

	/** The universal access token of the course, see {@link #getSettings()}. */
	public AccessToken getExtResultCache() {
		return (getSettings());
	}

	public void clearSettings() {
		extraData.reset();
	}

	public void collectQuestionnaireIds(List<Integer> ids, List<Language> result) {
		List<Language> languages = getResponseLanguages();
		result.addAll(languages);

		// The ids are added in the same order as the languages, so result and ids stay aligned by
		// index.
		if (!languages.isEmpty()) {
			for (Language lang : languages) {
				ids.add(getLanguageId(lang));
			}
		}
	}

	public List<Language> getResponseLanguages() {
		List<Language> languages = new ArrayList<Language>();

		for (Language lang : getLanguagesList2()) {
			if (hasResultsFor(lang)) {
				languages.add(lang);
			}
		}

		// The canonical language is appended separately, so it is listed even if it is not among
		// the course languages.
		if (hasResultsFor(Language.CANONICAL_LANGUAGE)) {
			languages.add(Language.CANONICAL_LANGUAGE);
		}
		return languages;
	}

	/**
	 * Liefert die eigene Einstellung, sonst die Standardeinstellung.
	 */
	public PaperSettings2 getResultType() {
		PaperSettings2 ppr = getResultTypeOverride();
		if (ppr != null) {
			return ppr;
		}
		return (getDefaultResultType());
	}

	public PaperSettings2 getDefaultResultType() {

		CourseType courseType = getType();
		// Resolution order is the course type's PQS, then the first catalog's NORMAL report
		// section, then the evaluation default.
		if (!courseType.equals(CourseType.NONE)) {
			PaperSettings2 sub = courseType.getPqs();

			if (sub != null) {
				return sub;
			}
		}

		Vector<FragenkatalogQuestionCatalog> catalogs = getAllGroups();
		if (catalogs != null && !catalogs.isEmpty()) {
			FragenkatalogQuestionCatalog catalog = catalogs.get(0);

			PaperSettings2 sub = catalog.getReportSection();
			if (sub != null && sub.getType() == QuestionnaireKind.NORMAL) {
				return sub;
			}
		}
		return getEvaluation().getDefaultReportSection(QuestionnaireKind.NORMAL);
	}

	public PaperSettings2 getResultTypeOverride() {
		getEvaluationDb();
		return data.type;
	}

	public void setResultType(PaperSettings2 ppr) {
		getEvaluationDb();

		// The result type is marked modified only on a real change, and setting null clears the
		// override.
		if ((data.type == null && ppr != null) || (data.type != null && !data.type.equals(ppr))) {
			data.type = ppr;
			setModified2();
		}
	}

	public boolean canBeFilledOnline() {
		return (getOnlineStatus() != EvaluationState.RUN && !hasAnyResponses() && (!hasResults() || hasResultsFor(Language.CANONICAL_LANGUAGE)));
	}

	public String getOnlineInfo() {
		if (getOnlineStatus() == EvaluationState.RUN) {
			return String.format("Für %s können derzeit online Bewertungen abgegeben werden", getName15());
		}

		if (hasAnyResponses()) {
			return String.format("Für %s liegen bereits Bewertungen vor", getName15());
		}

		if (hasResults() && !hasResultsFor(Language.CANONICAL_LANGUAGE)) {
			return String.format("Für %s wurden bereits Bögen gedruckt", getName15());
		}

		return null;
	}

	public int getCount2() {
		return getEvaluation().getItemCount(this);
	}

	public boolean hasRawData(int formType, int page) {
		return (internalState.hasPage(formType, page));
	}

	public List<ScanEntry> getRawData(int formType) {
		return (internalState.getScansForRaw(formType));
	}

	public void clearGroups() {
		questionnaires.reset();
	}

	public boolean hasAnyOnlineGroup() {
		return (StreamEx.of(getAllGroups()).findAny(FragenkatalogQuestionCatalog::isOnlineBlock).isPresent());
	}

	public void saveQuestionnaires(Connection c, List<Participant> recipientSet) throws SQLException {
		questionnaires.deleteEventsFor(c, recipientSet);
		invalidateResults();
	}

	/**
	 * Erzeugt den Pruef-Code fuer die Ende-Seite der Online-Bewertung, falls noch keiner gesetzt ist.
	 */
	public void generateFinishToken() {
		if (!Stuff.isNullOrEmpty(getExtAtt(EvaluationOption.FINISH_TOKEN))) {
			return;
		}

		final int MAX = 10;
		int counter = 0;

		// Random eight-character tokens are drawn until no course carries the value yet.
		String token = RandomUtil.randomString(8);
		try {
			while (getByFinishToken(EvaluationOption.FINISH_TOKEN, token) != null) {
				token = RandomUtil.randomString(8);
			}
		} catch (Finder2 ex) {
			// Finder2 means the token is already held by more than one course. The counter is
			// incremented only here, once, so it never passes MAX, and the random token is kept as
			// it is.
			if (counter++ > MAX) {
				token = getIdChecked() + token;
			}
		}

		setExtAtt(EvaluationOption.FINISH_TOKEN, token);
		isClosed();
	}

	/**
	 * @return Hauptdozent und zusaetzliche Dozenten
	 */
	public List<Person> getAllLecturers() {
		List<Person> result = new ArrayList<Person>();

		result.add(getLecturer());
		result.addAll(additionalLecturers.getLecturers().copyOptions());

		return result;
	}

	public List<String> getAllLecturerNames(NameFormat shortName) {
		return StreamEx.of(getAllLecturers()).map(p -> shortName.format(p.getData())).toList();
	}

	/**
	 * Liefert die Veranstaltung mit passendem Attributwert oder null, wenn keine existiert.
	 * @throws Finder2 mehr als eine Veranstaltung mit diesem Wert
	 */
	@Nullable
	public static Course getByFinishToken(EvaluationOption what, String value) throws Finder2 {
		List<Course> vaList = findAllByAttribute(what, value);

		if (vaList.size() == 1) {
			return vaList.get(0);
		}

		if (vaList.isEmpty()) {
			return null;
		}

		throw new Finder2(what.toString() + ": " + value);
	}

	public static List<Course> findAllByAttribute(EvaluationOption what, String value) {
		List<Course> vaList;
		try (AbstractQuery st = database.prepareStatement("SELECT veranstaltung.id FROM veranstaltung,vaatt WHERE vaatt.attid=? AND vaatt.id=veranstaltung.id AND att=?")) {
			st.setString(1, "" + what.getNumber());
			st.setString(2, value);

			vaList = readAll(st.executeQuery());
		}
		return vaList;
	}

	/** Suche nach Veranstaltungen, deren freies Feld den gegebenen Wert hat */
	public static List<Course> findByFreeAttribute(int column, String prefix) {
		// Only free1 to free5 are accepted here, while findByFreeField allows up to countRowsD().
		// The query is not limited to one evaluation.
		if (column < 1 || column > 5) {
			throw new IllegalArgumentException("illegal free " + column);
		}

		try (AbstractQuery st = database.prepareStatement("SELECT id FROM veranstaltung WHERE free" + column + "=?")) {
			st.setString(1, prefix);
			return readAll(st.executeQuery());
		}
	}

	/**
	 * True, wenn eine Veranstaltung der aktuellen Evaluation diesen Namen traegt
	 */
	public static boolean existsByNameAnywhere(String name) {
		return existsByNameExcluding(null, name);
	}

	/**
	 * True, wenn eine andere Veranstaltung der aktuellen Evaluation diesen Namen traegt
	 */
	public static boolean existsByNameExcluding(Course ignore, String name) {
		// Names are compared loosely, and only the courses of the current evaluation are checked.
		return StreamEx.of(Application.getDatabase().getCourses()).findAny(c2 -> !c2.equals(ignore) && Messages.equalsLoosely(c2.getName15(), name)).isPresent();
	}

	/**
	 * Finde Veranstaltung mit gegebener Nr
	 * @return null wenn nicht gefunden
	 * @throws Finder2 bei mehreren treffern
	 */
	public static Course findByNr(String lookup) throws Finder2 {
		List<Course> value = findAllByNr(lookup);
		// findAllByNr returns null rather than an empty list when nothing matches.
		if (value == null) {
			return null;
		}
		if (value.size() == 1) {
			return (value.get(0));
		}
		throw new Finder2("Nr.: " + lookup);
	}

	/**
	 * @return Veranstaltungen mit dieser kvvid oder null, wenn es keine gibt
	 */
	public static List<Course> findAllByNr(String kvvid) {
		try (AbstractQuery s = database.prepareStatement("SELECT id FROM veranstaltung WHERE kvvid=?")) {
			s.setString(1, kvvid);

			ResultSetWrapper rs = s.executeQuery();

			List<Course> qc = readAll(rs);

			if (qc.isEmpty()) {
				return null;
			}

			return qc;
		}
	}

	public static Course findByKvvIdAndEvaluation(String kvvid, Evaluation l) throws Finder2 {
		try (AbstractQuery s = database.prepareStatement("SELECT id FROM veranstaltung WHERE kvvid=? AND evalid=?")) {
			s.setString(1, kvvid);
			s.setIntParam(2, l.getId().intValue());

			ResultSetWrapper rs = s.executeQuery();

			if (rs.next()) {
				int id = rs.getInt(1);
				// A second row means the kvvid is not unique within the evaluation, and that is
				// reported as Finder2.
				if (rs.next()) {
					throw new Finder2("Nr.: " + kvvid);
				}
				return loadById(id);
			}
		}
		return null;
	}

	public static Course findByKvvId(String kvvid) throws Finder2 {
		try (AbstractQuery s = database.prepareStatement("SELECT id FROM veranstaltung WHERE kvvid=?")) {
			s.setString(1, kvvid);

			ResultSetWrapper rs = s.executeQuery();

			if (rs.next()) {
				int id = rs.getInt(1);
				// The kvvid is looked up across all evaluations, so the same kvvid in two
				// evaluations already throws.
				if (rs.next()) {
					throw new Finder2("Nr.: " + kvvid);
				}
				return loadById(id);
			}
		}
		return null;
	}

	public boolean hasQuestion(Frage qf) {
		return (getAllGroups().contains(qf.getDisplayName2()));
	}

	public void setRawData(int formType, int page, String fileSyntax, Date when) {
		internalState.addScan(formType, page, fileSyntax, when, null, null);
	}

	public void setRawData(int formType, int page, String fileSyntax, Date when, File original, File recFile) {
		internalState.addScan(formType, page, fileSyntax, when, original, recFile);
	}

	/**
	 * Same as {@link #getRawDataMap()}: the scanned pages by form type and page.
	 */
	public HashMap<ScanPageKey, ScanEntry> getScanEntries() {
		return getRawDataMap();
	}

	public HashMap<ScanPageKey, ScanEntry> getRawDataMap() {
		return (internalState.getAllScans());
	}

	public ScanEntry getRawDataItem(int formType, int page) {
		return (internalState.getScan(formType, page));
	}

	public int countRawData() {
		return (internalState.getScanCount());
	}

	public int countRawDataLines() {
		return (internalState.countWithFiles());
	}

	public void clearRawDataCache() {
		internalState.resetScanFiles();
	}

	/** Returns true if the member satisfies the specified criteria */
	public boolean meetsThreshold(int poa, int POA, Person lecturer, boolean auch_dozis_mit_zaehlen, BaseEvalData c) {
		int count;
		if (lecturer != null) {
			count = c.countOf(this, lecturer, auch_dozis_mit_zaehlen);
		} else {
			count = c.countOf(this);
		}

		// Ausreichende Beteiligung?
		if (count == 0 || count < poa) {
			return (false);
		}

		// ohne relative Pruefung genuegt die absolute Anzahl
		if (lecturer != null && !c.hasEnoughVotes(this, lecturer, auch_dozis_mit_zaehlen)) {
			return true;
		}

		if (lecturer == null && !c.hasEnoughVotes(this)) {
			return true;
		}

		// Relative Veranstaltungsbeteiligung notwendig

		int beteiligung;
		if (lecturer != null) {
			beteiligung = c.percentOf(this, lecturer, auch_dozis_mit_zaehlen);
		} else {
			beteiligung = c.percentOf(this);
		}

		// A percentage equal to POA passes. For example, 30 percent with POA 30 is accepted.
		return (beteiligung >= POA);
	}

	public String getThresholdMessage(int poa, int POA, Person lecturer, boolean auch_dozis_mit_zaehlen, BaseEvalData c) {
		int count;
		if (lecturer != null) {
			count = c.countOf(this, lecturer, auch_dozis_mit_zaehlen);
		} else {
			count = c.countOf(this);
		}

		// Ausreichende Beteiligung?
		if (count == 0) {
			return ("keine Bewertung");
		}

		// Mirrors meetsThreshold; null means the threshold is met.
		if (count < poa) {
			return (String.format("weniger als %d Bewertungen", Integer.valueOf(poa)));
		}

		// ohne relative Pruefung genuegt die absolute Anzahl
		if (lecturer != null && !c.hasEnoughVotes(this, lecturer, auch_dozis_mit_zaehlen)) {
			return null;
		}

		if (lecturer == null && !c.hasEnoughVotes(this)) {
			return null;
		}

		// Relative Veranstaltungsbeteiligung notwendig

		int beteiligung;
		if (lecturer != null) {
			beteiligung = c.percentOf(this, lecturer, auch_dozis_mit_zaehlen);
		} else {
			beteiligung = c.percentOf(this);
		}

		if (beteiligung < POA) {
			// The %% in the format yields a literal percent sign, so POA 30 prints "weniger als
			// 30% Rücklauf".
			return (String.format("weniger als %d%% Rücklauf", Integer.valueOf(POA)));
		}

		return null;
	}

	public int getResultCount(Language lang) {
		AnswerDao entry = evaluationResults.findEntry(lang, null);
		if (entry == null) {
			return 0;
		}

		return entry.getPageCount();
	}

	public Date getDate(Language lang) {
		return (getDate(lang, null));
	}

	public Date getDate(Language lang, @Nullable Participant p) {
		AnswerDao per = evaluationResults.findEntry(lang, p);

		// A participant without its own entry falls back to the general entry for the language.
		if (p != null && per == null) {
			per = evaluationResults.findEntry(lang, null);
		}

		if (per == null) {
			return null;
		}

		Long time = per.getPrintDate();
		if (time == null) {
			return (null);
		}
		return new Date(time.longValue());
	}

	public Date getOnlineStartDate() {
		return Stuff.parseDateTime(getExtAtt(EvaluationOption.ONLINE_START_DATE));
	}

	public void setOnlineStartDate(Date date) {
		if (date != null) {
			setExtAtt(EvaluationOption.ONLINE_START_DATE, Stuff.formatDateTime(date));
		} else {
			deleteExtAtt(EvaluationOption.ONLINE_START_DATE);
		}
	}

	public Date getOnlineFinishDate() {
		return Stuff.parseDateTime(getExtAtt(EvaluationOption.ONLINE_FINISH_DATE));
	}

	public void setOnlineFinishDate(Date date) {
		if (date != null) {
			setExtAtt(EvaluationOption.ONLINE_FINISH_DATE, Stuff.formatDateTime(date));
		} else {
			deleteExtAtt(EvaluationOption.ONLINE_FINISH_DATE);
		}
	}

	public String getOnlineTitle(Language lang) {
		return getExtAtt(EvaluationOption.ONLINE_TITLE, lang, false);
	}

	public void setOnlineTitle(Language lang, String value) {

		if (value.equals(Messages.getDdValueFormatted("survey", true)) || value.equals(Messages.getDdValueFormatted("category", true))) {
			deleteExtAtt(EvaluationOption.ONLINE_TITLE, lang);
		} else {
			setExtAtt(EvaluationOption.ONLINE_TITLE, lang, value);
		}
	}

	public int countEvaluations() {
		return getEvaluations().size();
	}

	@NotNull
	public List<AnswerDao> getEvaluations() {
		return evaluations.getQuestionnaires();
	}

	public boolean hasAnyCheckedGroup() {
		for (FragenkatalogQuestionCatalog cat : getAllGroups()) {
			if (cat.isSingleton()) {
				return true;
			}
		}
		return false;
	}

	public Date getEmailSentDate(Participant p) {
		return (questionnaires.getEmailSentDate(p));
	}

	public Date getPrintedDate(Participant p) {
		return (questionnaires.getPrintedDate(p));
	}

	public int getPrintedCount() {
		return (questionnaires.getPrintedCount());
	}

	public void removeQuestionnaire(Participant rg) {
		// "Remove" here marks the questionnaire printed.
		questionnaires.markPrinted(rg);
	}

	public void addQuestionnaire(Participant gl, ProcessFlag fields, Timestamp source) {
		questionnaires.addEvent(gl, fields, source);
	}

	public List<Language> getLanguagesList2() {
		// Without the i18n feature the evaluation languages apply, whatever the course stores.
		if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			return getEvaluation().getLanguages();
		}

		return languages.getLanguages();
	}

	public void setLanguages(List<Language> langs) {
		languages.setLanguages(langs);
		getEvaluation().markLanguages();
	}

	public List<Language> getLanguagesInGroups() {
		List<Language> ql = new ArrayList<Language>(getLanguagesList2());
		Collection<Language> second = FragenkatalogQuestionCatalog.commonLanguages(getAllGroups());

		// Only languages that every catalog supports remain, kept in course order.
		ql.retainAll(second);
		return ql;
	}

	/** Liefert die Sprachen, die alle uebergebenen Veranstaltungen gemeinsam haben */
	public static List<Language> getCommonLanguages(Collection<Course> vaList) {
		// An empty input yields an empty list, not every language.
		if (vaList.isEmpty()) {
			return new ArrayList<Language>();
		}

		Iterator<Course> iter = vaList.iterator();
		// A single course returns its own list unchanged. With more courses the result is sorted
		// through a TreeSet.
		List<Language> resultList = iter.next().getLanguagesInGroups();

		if (!iter.hasNext()) {
			return resultList;
		}

		SortedSet<Language> res = new TreeSet<Language>(resultList);
		while (iter.hasNext()) {
			res.retainAll(iter.next().getLanguagesInGroups());
		}

		return new ArrayList<Language>(res);
	}

	/** Whether the participant may rate the course, see {@link #isVisibleFor(Participant)}. */
	public boolean accepts(Participant participant) {
		return isVisibleFor(participant);
	}

	public boolean isVisibleFor(Participant gl) {
		if (gl == null) {
			return true;
		}

		// Only category evaluations restrict visibility to the surveys selected by the
		// participant.
		if (gl.getProject().getSurveyType().isCategorized()) {
			return gl.getSelectedSurveys().contains(this);
		} else {
			return true;
		}
	}

	@Override
	public Integer getKey() {
		return getId();
	}

	@Override
	public int compareTo(@NotNull Course o) {
		return (compareByName(o));
	}

	@Override
	public Object lookup(String value, ProgressReporter2 taskMonitor) {
		// A lookup creates a duplicate named by the value.
		return (duplicate(value, taskMonitor));
	}

	/** Loads the course on first use; the name under which its getters ask for it. */
	private void getEvaluationDb() {
		load();
	}

	/** The online state of the course now. */
	public EvaluationState getState() {
		return getOnlineStatus();
	}

	public boolean isTimed() {
		return isOnlineTimed();
	}

	public String getName() {
		return getName15();
	}

	public String getCourseName() {
		return getName15();
	}

	public List<Language> getLanguages() {
		return getLanguagesList2();
	}

	/** The evaluation (project) that the course belongs to. */
	public Evaluation getProject() {
		return getEvaluation();
	}

	/** The only linked course of the open evaluation, or null when there is none or more than one. */
	public Course getMainSurvey() {
		return findMainCourse(this);
	}

	public List<Person> getAdditionalLecturersList() {
		return getAdditionalLecturers();
	}

	/** The additional lecturers, as set by {@link #setPersons(List)}. */
	public List<Person> getPersons() {
		return getAdditionalLecturers();
	}

	/** Free attribute free1 to free10 (1-based index). */
	public String getAttribute(int idx) {
		return getFreeAttribute(idx);
	}

	public String getOptionValue(EvaluationOption att) {
		return getExtAtt(att);
	}

	public static String getLabel() {
		return getTermName();
	}

	public static String getSingularLabel() {
		return getTermName();
	}

	public static String getPluralLabel() {
		return getTermNamePlural();
	}

	public static String getPluralTermName() {
		return getTermNamePlural();
	}

	public int getCourseId() {
		return getId();
	}

	public String getDisplayName() {
		return getName15();
	}

	/** The universal access token of the course, or null. */
	public AccessToken getSettings() {
		return extraData.getToken();
	}

	/** Drops the cached token count, so that it is counted again after tokens changed. */
	public void clearCountCache() {
		resetTokenCount();
	}

	/** The date the participant's paper questionnaire was printed, or null when there is none. */
	public Date getStartDateFor(Participant p) {
		return getPrintedDate(p);
	}

	/** The date the participant's access data were sent, or null when none were sent. */
	public Date getEndDateFor(Participant p) {
		return getEmailSentDate(p);
	}

	/** Saves the course now; the name under which editors and tasks write their changes. */
	public boolean commitChanges() {
		return save();
	}

	public boolean saveChanges() {
		return save();
	}

	public boolean saveIfChanged() {
		return save();
	}

	public void markChanged() {
		setModified2();
	}

	public Date getStartDate() {
		return getOnlineStartDate();
	}

	public Date getEndDate() {
		return getOnlineFinishDate();
	}

	public EvaluationState getEvaluationState() {
		return getState();
	}

	public EvaluationState getRunState() {
		return getState();
	}

	public EvaluationStatus getEvaluationStatus() {
		return getOnlineRunStatus();
	}

	public static String getTermNameFor(Evaluation ev) {
		return getTermName(ev);
	}

	public static String getDefaultTermName() {
		return getTermName();
	}

	public int getParticipantCount() {
		return getParticipants();
	}

	/** The number of printed paper questionnaires. */
	public int countQuestionnaires() {
		return getPrintedCount();
	}

	public boolean hasPrintedPapers() {
		return getPrintedCount() > 0;
	}

	/** The tutors, which {@link #getLecturers()} reads from the tutor store. */
	public List<Person> getTutors() {
		return getLecturers();
	}

	public int getTutorCount() {
		return countLecturers();
	}

	public boolean hasTutors() {
		return countLecturers() > 0;
	}

	public void setTutors(List<Person> tutors) {
		setLecturers(tutors);
	}

	/** Sets the additional lecturers, see {@link #setPersons(List)}. */
	public void setDozents(List<Person> lecturers) {
		setPersons(lecturers);
	}

	public void setAdditionalLecturers(List<Person> lecturers) {
		setPersons(lecturers);
	}

	/** The main and the additional lecturers. */
	public List<Person> getTeachers() {
		return getAllLecturers();
	}

	public static Course forId(Integer id) {
		return loadFromDB2(id);
	}

	public static Course findById(int id) {
		return loadById(id);
	}

	/** The term for a course, with which texts name the course itself. */
	public static String getNameFormatterKey() {
		return getTermName();
	}

	public List<Person> getAdditionalTeachers() {
		return getAdditionalLecturers();
	}

	public int getEventTokenCount() {
		return getTokenCount();
	}

	/** The lecturers' names for addressing them, the given person first, see {@link #getAddresseeName(Person, boolean)}. */
	public String getLecturerNames(Person primary, boolean msgSurvey) {
		return getAddresseeName(primary, msgSurvey);
	}

	public String getExtendedAddresseeName(Person primary, boolean msgSurvey) {
		return getAddresseeName(primary, msgSurvey);
	}

	/** The question catalogs that make up the course's questionnaire, see {@link #getAllGroups()}. */
	public List<FragenkatalogQuestionCatalog> getQuestionnaire() {
		return getAllGroups();
	}

	/** Saves the events recorded while the course's questionnaires were processed, such as the printed marks. */
	public void finishProcessing() {
		save();
	}

	/** See {@link #finishProcessing()}. */
	public void finish() {
		finishProcessing();
	}

	/** A course counts as active once it has results, see {@link #ACTIVE_COURSE_FILTER}. */
	public boolean isActive() {
		return ACTIVE_COURSE_FILTER.matches(this);
	}

	/**
	 * Whether the course of a scanned booklet is confirmed: it has results already, so the
	 * booklet's pseudonym stands for a course in use (see {@link #isActive()}).
	 */
	public boolean isConfirmed() {
		return isActive();
	}

	/** The later of the participant's printed and access data dates, or null when there is neither. */
	public Date getLastEventDate(Participant p) {
		Date printed = questionnaires.getPrintedDate(p);
		Date sent = questionnaires.getEmailSentDate(p);
		if (printed == null || (sent != null && sent.after(printed))) {
			return sent;
		}
		return printed;
	}

	/**
	 * Saves the raw data set since the last save, so that a following {@link #clearRawData()} loses
	 * nothing, and drops the vote counts so that they are counted again.
	 */
	public void updateState() {
		save();
		responseCounts.reset();
	}

	/** Same as {@link #updateState()}. */
	public void refreshVotes() {
		updateState();
	}

	/** Saves the question catalogs assigned with {@link #addGroups(List)}. */
	public void updateAssignments() {
		save();
	}

	/** Same as {@link #canDelete()}: whether nothing refers to the course any longer, so that it may be deleted. */
	public boolean isAvailable() {
		return canDelete();
	}
}
