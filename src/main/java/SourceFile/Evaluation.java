package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Evaluation extends DbEntity implements Deletable, Displayable, TextStore, SurveyProvider, Comparable {
    private static final Logger logger = Logger.getLogger(Evaluation.class.getName());

    static Database database = Initializer.getDbmsConfig();

    public static final Comparator<Evaluation> ascending = (e1, e2) -> compareByDate(e1, e2, true);
    public static final Comparator<Evaluation> descending = (e1, e2) -> compareByDate(e1, e2, false);

    private CatalogItemList catalogItems = new CatalogItemList(this);
    private DegreeLoader degrees = new DegreeLoader(this);
    private AuthDomainCounts authDomainCounts = new AuthDomainCounts(this);
    private EvalImageList evalImages = new EvalImageList(this);
    private ProjectList2 projects = new ProjectList2(this);
    private CommentStats commentStats = new CommentStats(this);
    private RawDataStats rawDataStats = new RawDataStats(this);
    private RawDataInfo rawDataInfo = new RawDataInfo(this);
    private ResultParamTimestamp timestamp = new ResultParamTimestamp(this);
    private TokenStats tokenStats = new TokenStats(this);
    private AnswerCount answerCount = new AnswerCount(this);
    private ProjectParticipantStats participantStats = new ProjectParticipantStats(this);
    private EvaluationLanguages languages = new EvaluationLanguages(this);
    private CourseLanguages courseLanguages = new CourseLanguages(this, languages);
    private WebboxPages webboxPages = new WebboxPages(this);
    private TranslationStore<Evaluation> attributes = new TranslationStore<>(this, "evaluationatt");
    private AnonymousParticipantMailLog anonymousMailLog = new AnonymousParticipantMailLog(this);
    private SummaryLoader<Evaluation> summaryLoader = new SummaryLoader<>(this);
    private JobsByEvaluationLoader jobsLoader = new JobsByEvaluationLoader(this);
    EvaluationInfo info = new EvaluationInfo();
    private List<? extends LoadableEntity<Evaluation, ?>> loaders = Arrays.asList(
            catalogItems,
            projects,
            commentStats,
            languages,
            courseLanguages,
            timestamp,
            anonymousMailLog,
            rawDataStats,
            degrees, rawDataInfo, tokenStats, answerCount, attributes, summaryLoader, webboxPages, evalImages, authDomainCounts, jobsLoader);


    @NonNls
    static String[] queries = null;

    static Integer storageId = null;

    private static RecordInserter<Evaluation, EvaluationInfo> inserter;

    private ChangeTracker changeTracker = new ChangeTracker(new EvaluationDeleter(this));

    /**
     * Orders evaluations by sort date, with undated entries always last in both directions. Only
     * the date comparison is reversed for descending; ties and undated pairs fall back to
     * compareWith, which always runs ascending by display name and then id.
     */
    public static int compareByDate(Evaluation e1, Evaluation e2, boolean ascending) {
        Date d1 = e1.getSortDate();
        Date d2 = e2.getSortDate();
        // A null date sorts after every dated entry, so e1 without a date returns 1 and e2 without
        // a date returns -1.
        if (d1 == null) {
            if (d2 == null) {
                return e1.compareWith(e2);
            }
            return 1;
        } else if (d2 == null) {
            return -1;
        }
        int cmp = d1.compareTo(d2);
        if (cmp == 0) {
            return e1.compareWith(e2);
        }
        // Only a non-zero date difference is negated, so equal dates keep the same name order in
        // both comparators.
        return ascending ? cmp : -cmp;
    }

    static {
        ClearableRegistry.register(new EvaluationCacheReset());
        inserter = new EvaluationDao();
        cache = CacheFactory.create(inserter);
    }

    /**
     * The id comes from the dialect's sequence for the evaluation table before the INSERT runs.
     * The row starts in the PREPARE state, not archived, with an empty name addon and the optional
     * columns set to NULL.
     */
    static int insertEvaluation(Connection connection, String name, int course, Integer globalEvalId) throws SQLException {
        int res = Initializer.getDbmsSettings().nextSequenceValue(inserter.getTableName());
        String sql = "INSERT INTO evaluation (id,name,laeuft,fachid,globalevalid,archived,globalevalnameaddon,grouping,finishdate,description,note,defaultpqsid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        try (PreparedStatement pst = connection.prepareStatement(sql)) {
            pst.setInt(1, res);
            pst.setString(2, name);
            pst.setInt(3, EvaluationState.PREPARE.getOrder());
            pst.setInt(4, course);
            if (globalEvalId == null) pst.setNull(5, Types.INTEGER);
            else pst.setInt(5, globalEvalId);
            pst.setInt(6, 0);
            pst.setString(7, "");
            pst.setNull(8, Types.VARCHAR);
            pst.setNull(9, Types.DATE);
            pst.setNull(10, Types.VARCHAR);
            pst.setNull(11, Types.VARCHAR);
            pst.setNull(12, Types.INTEGER);
            pst.executeUpdate();
        }
        return res;
    }

    /**
     * Builds the existence queries once, on first use. Each returns at most one row per dependent
     * table for an evaluation id. The method is synchronized so two threads cannot both fill the
     * array.
     */
    static synchronized void ensureQueries() {
        if (queries == null) {
            SqlDialect dm = Initializer.getDbmsSettings();
            queries = new String[]{
                    dm.limitOne("SELECT * FROM veranstaltung WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM fragenkatalog WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM vatyp WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM eval2domain WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM resultparam WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM auth WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM evalpagetowebbox WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM linkedcatalogs WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM tombola WHERE evalid=? "),
                    dm.limitOne("SELECT * FROM gewinn WHERE evalid=? "),
            };
        }
    }

    public static void clearCache() {
        Evaluation.cache.clear();
    }

    public static String getTypeLabel() {
        if (Initializer.isQuestorPro()) {
            return "Projekt";
        }
        if (Initializer.isUnizensusMode()) {
            return "Evaluation";
        }
        return "Prüfung";
    }

    public boolean hasProjectPermission() {
        if (Initializer.isQuestorPro()) {
            return getSurveyType().isCategorized() && getParticipantType().isUniqueKeyed();
        }
        return false;
    }

    public Integer getId() {
        return info.evaluationId;
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getEvalId() {
        return info.evaluationId;
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getDbId() {
        return info.evaluationId;
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getNumber() {
        return info.evaluationId;
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getEvaluationId() {
        return info.evaluationId;
    }

    public Integer getIdValue() {
        load();
        return info.evaluationId;
    }

    /**
     * The description, stored as the remark; same as {@link #getRemark()}.
     */
    public String getDescription() {
        return getRemark();
    }

    public String getRemark() {
        load();
        return info.remark;
    }

    public String getComment() {
        load();
        return info.comment;
    }

    /**
     * The parameter order must match the SET column list, and the id goes last for the WHERE
     * clause. NONE is stored as a NULL globalevalid, and fillFromRow reads it back through
     * GlobalEvaluation.loadFromDB2.
     */
    @Override
    protected AbstractQuery getSaveStatement() {
        AbstractQuery pst = database.prepare("UPDATE evaluation SET name=?,laeuft=?,globalevalid=?,finishdate=?,fachid=?,archived=?,globalevalnameaddon=?,grouping=?,description=?,note=?,defaultpqsid=? WHERE id=?");
        pst.setString(1, getName());
        pst.setInt(2, getState().getOrder());
        GlobalEvaluation kind = getKind();
        if (kind != GlobalEvaluation.NONE) pst.setInt(3, kind.getId().intValue());
        else pst.setNull(3, Types.INTEGER);
        Date date = getFinishDate();
        if (date != null) pst.setDate(4, new java.sql.Date(date.getTime()));
        else pst.setNull(4, Types.DATE);
        pst.setInt(5, getArea().getId().intValue());
        pst.setInt(6, (isArchived().booleanValue() ? 1 : 0));
        pst.setString(7, getNameAddon());
        pst.setOptionalString(8, getSubtitle(), true);
        pst.setOptionalString(9, getRemark(), true);
        pst.setOptionalString(10, getComment(), true);
        if (getReportSection() == null) {
            pst.setNull(11, Types.INTEGER);
        } else {
            pst.setInt(11, getReportSection().getId().intValue());
        }
        pst.setInt(12, getId().intValue());
        return pst;
    }

    @Override
    protected List<? extends LoadableEntity<Evaluation, ?>> getPrimaryChildren() {
        return loaders;
    }

    /**
     * The paper questionnaire settings of the given kind, see
     * {@link #getOrCreateReportSection(QuestionnaireKind)}.
     */
    public PaperSettings2 getPaperSettings(QuestionnaireKind kind) {
        return getOrCreateReportSection(kind);
    }

    /**
     * Returns the stored report section, or else adopts the first settings entry listed for this
     * course and kind and saves it straight away. Throws if the list is empty.
     */
    public PaperSettings2 getOrCreateReportSection(QuestionnaireKind kind) {
        PaperSettings2 pqs = getReportSection();
        if (pqs != null) {
            return pqs;
        }
        List<PaperSettings2> list = PaperSettings2.listForCourse(this, kind, true);
        if (list.isEmpty()) {
            throw new IllegalStateException("Could not create pqs");
        }
        setReportSection(list.get(0));
        persist();
        return list.get(0);
    }

    public PaperSettings2 getReportSection() {
        load();
        Integer id = info.defaultPqsId;
        if (id == null) return null;
        return PaperSettings2.findById(id);
    }

    public void setReportSection(PaperSettings2 reportSection) {
        load();
        info.defaultPqsId = reportSection == null ? null : reportSection.getSettingId();
        setModified2();
    }

    public Boolean isArchived() {
        load();
        return info.published;
    }

    /**
     * Jobs are deactivated before the archived flag is saved. Calling this on an evaluation that
     * is already archived does nothing, so its jobs stay untouched.
     */
    public void archive() {
        if (isArchived()) {
            return;
        }
        deactivateJobs();
        info.published = Boolean.TRUE;
        setModified2();
        persist();
    }

    private void deactivateJobs() {
        for (ServerJob serverJob : ServerJob.getJobsOf(this)) {
            serverJob.setState(ServerJobState.NOT_ACTIVE);
            serverJob.persist();
        }
    }

    public void unarchive() {
        if (!isArchived()) {
            return;
        }
        info.published = Boolean.FALSE;
        setModified2();
        persist();
    }

    /**
     * Maps one evaluation row onto info. archived is read as true only for the value 1. A NULL
     * grouping becomes an empty string, which setSubtitle also uses for null.
     */
    @Override
    protected void fillFromRow(ResultSetWrapper rs) {
        info.session = Area2.loadFromDB2(rs.getInt("fachid"));
        info.kind = GlobalEvaluation.loadFromDB2(rs.getNullableInt("globalevalid"));
        info.state = EvaluationState.forOrder(rs.getInt("laeuft"));
        info.title = rs.getString("name");
        info.date = rs.getDate("finishdate");
        info.published = rs.getInt("archived") == 1;
        info.text = rs.getString("globalevalnameaddon");
        info.remark = rs.getString("description");
        info.comment = rs.getString("note");
        info.subtitle = Stuff.nullToEmpty(rs.getString("grouping"));
        info.defaultPqsId = rs.getNullableInt("defaultpqsid");
    }

    @Override
    protected void onNotFound() {
        info.evaluationId = null;
    }

    @Override
    protected String getTableName() {
        return "evaluation";
    }

    Evaluation() {
    }

    /**
     * Same as {@link #loadById(Integer)}.
     */
    public static Evaluation findById(Integer id) {
        return loadById(id);
    }

    /**
     * Same as {@link #loadById(Integer)}.
     */
    public static Evaluation forId(Integer id) {
        return loadById(id);
    }

    /**
     * Same as {@link #loadById(Integer)}.
     */
    public static Evaluation fromId(Integer id) {
        return loadById(id);
    }

    public static Evaluation loadById(Integer id) {
        return cache.find(id);
    }

    public static Evaluation loadById(int id) {
        return loadById(Integer.valueOf(id));
    }

    /**
     * Same as {@link #loadById(int)}.
     */
    public static Evaluation getById(int id) {
        return loadById(Integer.valueOf(id));
    }

    /**
     * Same as {@link #loadById(int)}.
     */
    public static Evaluation findById(int id) {
        return loadById(Integer.valueOf(id));
    }

    /**
     * Same as {@link #loadById(int)}.
     */
    public static Evaluation loadFromDB2(int id) {
        return loadById(Integer.valueOf(id));
    }

    /**
     * Creates an offline evaluation, then sets the default language as its only language and
     * saves.
     */
    public static Evaluation create(String name, Area2 area, GlobalEvaluation kind) {
        Evaluation evaluation = createOffline(name, null, null, area, kind, "", null, null);
        evaluation.setLanguages(Collections.singletonList(Language.getDefaultLanguage()));
        evaluation.persist();
        return evaluation;
    }

    /**
     * Anonymous evaluations start in the RUN state, not OFFLINE. setParticipantType is told not to
     * update mail templates but to adjust the address columns.
     */
    public static Evaluation createAnonymous(String name, Area2 area) {
        Evaluation e = loadById(inserter.insert(new EvaluationInfo(name, null, null, area, GlobalEvaluation.NONE, "", EvaluationState.RUN, Boolean.FALSE, null, null, null)));
        e.setParticipantType(ParticipantType.ANONYMOUS_NOGROUPS, false, true);
        e.setSurveyType(SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE);
        e.persist();
        area.reloadEvaluations();
        return e;
    }

    /**
     * Inserts the row, creates a default category, adds default mail templates only in Unizensus
     * mode, and reloads the area's evaluation list so the new entry shows up there.
     */
    public static Evaluation createOffline(String name, String subtitle, Date finishDate, Area2 area, GlobalEvaluation kind, String remark, String nameAddon, String comment) {
        Evaluation evaluation = loadById(inserter.insert(new EvaluationInfo(name, subtitle, finishDate, area, kind, remark, EvaluationState.OFFLINE, Boolean.FALSE, nameAddon, comment, null)));
        Category.create(new CategoryData("Allgemein", evaluation));
        if (Initializer.isUnizensusMode()) MailTemplate.createDefaults(evaluation);
        area.reloadEvaluations();
        return evaluation;
    }

    /**
     * Name matching ignores case. The current evaluation is left out through its id, and -1 is
     * used when there is no current evaluation or it has no id yet.
     */
    public static boolean existsName(Area2 area, String proposedName, Evaluation currentEvaluation) {
        try (AbstractQuery pst = database.prepare("SELECT id FROM evaluation WHERE fachid = ? AND id != ? AND LOWER(name)=LOWER(?)")) {
            pst.setInt(1, area.getId().intValue());
            // -1 stands in when there is no saved evaluation to exclude, so every row in the area
            // is compared.
            pst.setInt(2, currentEvaluation != null && currentEvaluation.getId() != null ? currentEvaluation.getId().intValue() : -1);
            pst.setString(3, proposedName);
            return pst.executeQuery().next();
        }
    }

    public static Vector<Evaluation> findByCourse(Area2 area) {
        return inserter.loadAll(area);
    }

    public static Vector<Evaluation> findByCourseAndDates(Area2 area, String groupingOrNull, Date startOrNull, Date endOrNull) {
        return queryByCourse(area, groupingOrNull, true, startOrNull, endOrNull);
    }

    /**
     * Assembles the WHERE clause from optional parts. Parameters are bound in the same order as
     * the clauses: fachid, start, end, then grouping. When searchSubtitle is set, a null subtitle
     * matches only rows whose grouping IS NULL, not rows where grouping is empty.
     */
    private static Vector<Evaluation> queryByCourse(Area2 area, String subtitle, boolean searchSubtitle, Date startDate, Date endDate) {
        String subtitleClause = "";
        if (searchSubtitle) {
            if (subtitle != null) {
                subtitleClause = "AND grouping=?";
            } else {
                subtitleClause = "AND grouping IS NULL";
            }
        }
        String startClause = "";
        if (startDate != null) {
            startClause = "AND finishdate>=? ";
        }
        String endClause = "";
        if (endDate != null) {
            endClause = "AND finishdate<=? ";
        }
        try (AbstractQuery pst = database.prepare("SELECT id FROM evaluation WHERE fachid=? " + startClause + endClause + subtitleClause + " AND " + activeFilterSql() + " ORDER BY finishdate DESC, name ASC")) {
            int cnt = 1;
            pst.setInt(cnt++, area.getId().intValue());
            if (startDate != null) {
                pst.setDate(cnt++, new java.sql.Date(startDate.getTime()));
            }
            if (endDate != null) {
                pst.setDate(cnt++, new java.sql.Date(endDate.getTime()));
            }
            // cnt is not incremented here because grouping is the last bound parameter.
            if (searchSubtitle && subtitle != null) {
                pst.setString(cnt, subtitle);
            }
            ResultSetWrapper rs = pst.executeQuery();
            Vector<Evaluation> res = new Vector<>();
            while (rs.next()) {
                res.add(loadById(rs.getInt("id")));
            }
            return res;
        }
    }

    public static List<Evaluation> listByCourse(boolean archived, Area2 area) {
        return listByCourseOptions(archived, area, false);
    }

    /**
     * Collects the evaluations from the area and, if requested, all its descendant areas. It keeps
     * those whose archived flag matches and returns them newest first according to the descending
     * comparator.
     */
    public static List<Evaluation> listByCourseOptions(boolean archived, Area2 area, boolean fromSubareas) {
        List<Area2> areas;
        if (fromSubareas) areas = Area2.getDescendants(area);
        else areas = Collections.singletonList(area);
        List<Evaluation> evaluations = new ArrayList<>();
        for (Area2 a : areas) {
            evaluations.addAll(a.getEvaluationList());
        }
        evaluations.removeIf(e -> e.isArchived() != archived);
        evaluations.sort(descending);
        return evaluations;
    }

    public static List<Evaluation> listArchived(boolean b) {
        try (AbstractQuery pst = database.prepare("SELECT id FROM evaluation WHERE " + activeFilterSql() + " AND fachid != " + Area2.ROOT_ID + " AND archived=? ORDER BY finishdate DESC, name ASC")) {
            pst.setInt(1, b ? 1 : 0);
            return readIds(pst.executeQuery(), "id");
        }
    }

    public List<Degree> getDegrees() {
        return degrees.getDegrees();
    }

    public void reloadDegrees() {
        degrees.reset();
    }

    public Map<AuthDomain, Integer> getAuthDomainCounts() {
        return authDomainCounts.getCounts();
    }

    public void reloadAuthDomainCounts() {
        authDomainCounts.reset();
    }

    /**
     * Filters out evaluations whose globalevalid is the published or unpublished global
     * evaluation. Rows with a NULL globalevalid are kept.
     */
    @NonNls
    public static String activeFilterSql() {
        return "(globalevalid IS NULL OR (globalevalid!='" + GlobalEvaluation.published().getId() + "' AND globalevalid!='" + GlobalEvaluation.unpublished().getId() + "'))";
    }

    static List<Evaluation> readIds(ResultSetWrapper rs, @NonNls String clmn) {
        List<Evaluation> list = new ArrayList<>();
        while (rs.next()) {
            list.add(loadById(rs.getInt(clmn)));
        }
        return list;
    }

    /**
     * Equality and hashCode depend only on info, so two instances with equal info are treated as
     * the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Evaluation)) return false;
        Evaluation that = (Evaluation) o;
        if (info != null ? !info.equals(that.info) : that.info != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return info != null ? info.hashCode() : 0;
    }

    public EvaluationState getState() {
        load();
        return info.state;
    }

    public String getDisplayName() {
        return describe(true);
    }

    public String describe(boolean shortVersion) {
        load();
        return info.describe(shortVersion);
    }

    /**
     * Same as {@link #describe(boolean)}.
     */
    public String getName(boolean withSessionCode) {
        return describe(withSessionCode);
    }

    /**
     * Same as {@link #describe(boolean)}.
     */
    public String getDisplayName(boolean shortVersion) {
        return describe(shortVersion);
    }

    /**
     * Same as {@link #describe(boolean)}.
     */
    public String getTitle(boolean shortVersion) {
        return describe(shortVersion);
    }

    /**
     * Same as {@link #getName()}.
     */
    public String getProjectName() {
        return getName();
    }

    /**
     * Same as {@link #getName()}.
     */
    public String getTitle() {
        return getName();
    }

    /**
     * Same as {@link #getName()}.
     */
    public String getEvaluationName() {
        return getName();
    }

    public String getName() {
        load();
        return info.title;
    }

    public String getSubtitle() {
        load();
        return info.subtitle;
    }

    public String getNameAddon() {
        load();
        return info.text;
    }

    /**
     * Same as {@link #getFinishDate()}.
     */
    public Date getEndDate() {
        return getFinishDate();
    }

    public Date getFinishDate() {
        load();
        return info.date;
    }

    public Date getSortDate() {
        GlobalEvaluation kind = getKind();
        if (!GlobalEvaluation.NONE.equals(kind)) {
            return kind.getToDate();
        } else {
            return getFinishDate();
        }
    }

    public Area2 getArea() {
        load();
        return info.session;
    }

    public GlobalEvaluation getKind() {
        load();
        return info.kind;
    }

    /**
     * Returns early when the kind is unchanged, including when both are null, so setModified2 only
     * runs for a real change.
     */
    public void setKind(GlobalEvaluation kind) {
        load();
        if (info.kind != null) {
            if (info.kind.equals(kind)) return;
        } else {
            if (kind == null) return;
        }
        info.kind = kind;
        setModified2();
    }

    /**
     * Null is stored as an empty string so that it matches how fillFromRow reads a NULL grouping.
     */
    public void setSubtitle(String sub) {
        load();
        if (sub == null) {
            sub = "";
        }
        if (!Messages.equalsCollated(info.subtitle, sub)) {
            info.subtitle = sub;
            setModified2();
        }
    }

    public void setState(EvaluationState state) {
        load();
        if (info.state != state) {
            info.state = state;
            setModified2();
        }
    }

    /**
     * Same as {@link #setFinishDate(Date)}.
     */
    public void setFinishedDate(Date date) {
        setFinishDate(date);
    }

    public void setFinishDate(Date date) {
        load();
        if (!Objects.equals(info.date, date)) {
            info.date = date;
            setModified2();
        }
    }

    public void setName(String name) {
        load();
        if (!Messages.equalsCollated(info.title, name)) {
            info.title = name;
            setModified2();
        }
    }

    /**
     * Same as {@link #setRemark(String)}.
     */
    public void setDescription(String description) {
        setRemark(description);
    }

    public void setRemark(String remark) {
        load();
        if (!Messages.equalsCollated(info.remark, remark)) {
            info.remark = remark;
            setModified2();
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public EvaluationInfo getInfo() {
        load();
        return info;
    }

    public boolean isGlobal() {
        GlobalEvaluation kind = getKind();
        return kind != null && (kind.equals(GlobalEvaluation.published()) || kind.equals(GlobalEvaluation.unpublished()));
    }

    private static KeyedEntityStore<Integer, Evaluation> cache;

    public void addCatalog(FragenkatalogQuestionCatalog catalog) {
        if (catalog.isUsedBy(this)) {
            return;
        }
        PaperSettings2 pqs = catalog.getReportSection(this);
        String sql = "INSERT INTO linkedcatalogs (evalid, catalogid, pqsid, place) VALUES (?,?,?,0)";
        try (AbstractQuery pstmt = database.prepare(sql)) {
            pstmt.setInt(1, getId().intValue());
            pstmt.setInt(2, catalog.getId().intValue());
            pstmt.setInteger(3, pqs == null ? null : pqs.getSettingId());
            pstmt.executeUpdate();
            catalog.close();
            catalogItems.invalidateLinked();
            DataChangeDispatcher.dispatch(DataChangeEvent.create());
        }
    }

    /**
     * ORDER BY ID makes the oldest matching storage row win when several exist. When none exists,
     * a new row is inserted on the same connection, and the caller must commit it.
     */
    public static int getStorageId(Connection connection) throws SQLException {
        String sql = "SELECT id FROM evaluation WHERE name=? AND fachid=? AND globalevalid IS NULL ORDER BY ID";
        int evalId;
        try (PreparedStatement pst = connection.prepareStatement(sql)) {
            pst.setString(1, "storage");
            pst.setInt(2, Area2.ROOT_ID);
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    evalId = rs.getInt("id");
                } else {
                    evalId = insertEvaluation(connection, "storage", Area2.ROOT_ID, null);
                }
            }
        }
        return evalId;
    }

    /**
     * Looks up the shared "storage" evaluation under the root area, inserting it on first use, and
     * caches its id in the static field. On SQLException the cached id stays null, so the next
     * call tries again, and loadById then receives null.
     */
    public static Evaluation getStorage() {
        Integer storageId = Evaluation.storageId;
        if (storageId == null) {
            // The lock is taken on a string literal, which the JVM interns, so every caller locks
            // the same object. The id is not checked again inside the block, so two threads that
            // both saw null each run the lookup once.
            synchronized ("storage") {
                Connection connection = null;
                SQLException lastException = null;
                try {
                    connection = database.getConnection(Evaluation.class);
                    int storageId1 = getStorageId(connection);
                    connection.commit();
                    // The id is cached only after the commit succeeds, so a failed insert is never
                    // remembered.
                    storageId = Evaluation.storageId = storageId1;
                } catch (SQLException e) {
                    lastException = e;
                    Evaluation.storageId = null;
                } finally {
                    database.close(connection, lastException);
                }
            }
        }
        return Evaluation.loadById(storageId);
    }

    /**
     * The evaluation that holds the global settings and the defaults of all others, see
     * {@link #getStorage()}.
     */
    public static Evaluation getGlobal() {
        return getStorage();
    }

    /**
     * Same as {@link #getGlobal()}.
     */
    public static Evaluation getDefault() {
        return getStorage();
    }

    /**
     * The evaluation the program works on, see {@link Application#getDatabase()}.
     */
    public static Evaluation getCurrent() {
        return Application.hasDatabase() ? Application.getDatabase() : getStorage();
    }

    /**
     * Same as {@link #getCurrent()}.
     */
    public static Evaluation getCurrentEvaluation() {
        return getCurrent();
    }

    /**
     * Same as {@link #getCurrent()}.
     */
    public static Evaluation current() {
        return Application.getDatabase();
    }

    public List<Person> getLecturers() {
        Vector<Person> res = new Vector<>();
        try (AbstractQuery pst = database.prepare("SELECT DISTINCT dozentid FROM veranstaltung v WHERE v.evalid=?")) {
            pst.setInt(1, getId().intValue());
            ResultSetWrapper rs = pst.executeQuery();
            while (rs.next()) {
                res.add(Person.getById(rs.getInt(1)));
            }
            return res;
        }
    }

    public List<Person> getAdditionalLecturers() {
        Vector<Person> res = new Vector<>();
        try (AbstractQuery pst = database.prepare("SELECT DISTINCT id.personid FROM veranstaltung v, istdozent id WHERE v.evalid=? AND id.veranstaltungid=v.id")) {
            pst.setInt(1, getId().intValue());
            ResultSetWrapper rs = pst.executeQuery();
            while (rs.next()) {
                res.add(Person.getById(rs.getInt(1)));
            }
            return res;
        }
    }

    public List<Person> getTutors() {
        Vector<Person> res = new Vector<>();
        try (AbstractQuery pst = database.prepare("SELECT DISTINCT it.tutorid FROM veranstaltung v, isttutor it WHERE v.evalid=? AND it.veranstaltungid=v.id")) {
            pst.setInt(1, getId().intValue());
            ResultSetWrapper rs = pst.executeQuery();
            while (rs.next()) {
                res.add(Person.getById(rs.getInt(1)));
            }
            return res;
        }
    }

    public int countQuestionnaires() {
        try (AbstractQuery pst = database.prepare("SELECT COUNT(id) FROM questionnare WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)")) {
            pst.setInt(1, getId().intValue());
            ResultSetWrapper rs = pst.executeQuery();
            if (!rs.next()) return 0;
            return rs.getInt(1);
        }
    }

    public List<FragenkatalogQuestionCatalog> getOwnCatalogs() {
        return getOwnCatalogs(false);
    }

    public List<FragenkatalogQuestionCatalog> getOwnCatalogs(boolean includeEmpty) {
        return catalogItems.getOwnItems(includeEmpty);
    }

    public List<FragenkatalogQuestionCatalog> getCatalogs() {
        return getCatalogs(false);
    }

    public List<FragenkatalogQuestionCatalog> getExtraCatalogs() {
        return catalogItems.getExtraItems();
    }

    public List<FragenkatalogQuestionCatalog> getCatalogs(boolean includeEmpty) {
        return catalogItems.getItems(includeEmpty);
    }

    /** The questionnaire at the index of those that {@link #getCatalogCount()} counts. */
    public FragenkatalogQuestionCatalog getCatalog(int catalogId) {
        return getQuestionnaires().get(catalogId);
    }

    /**
     * The number of the evaluation's questionnaires, own and linked, see {@link #getQuestionnaires()}.
     */
    public int getCatalogCount() {
        return getQuestionnaires().size();
    }

    public int countCatalogs() {
        return catalogItems.countLinked();
    }

    public int countOwnCatalogs() {
        return catalogItems.countOwnItems();
    }

    public int countCourses() {
        return projects.getProjectCount();
    }

    /**
     * Same as {@link #countCourses()}.
     */
    public int getCourseCount() {
        return countCourses();
    }

    @Override
    public List<Course> getSurveys() {
        return projects.getProjects();
    }

    /**
     * Same as {@link #getSurveys()}.
     */
    public List<Course> getCourses() {
        return getSurveys();
    }

    /**
     * The number of waves; each wave is one course of the project.
     */
    public int getWaveCount() {
        return countCourses();
    }

    /**
     * The questionnaires of the evaluation: its catalogs without the wastebin of its deleted questions.
     */
    public List<FragenkatalogQuestionCatalog> getQuestionnaires() {
        List<FragenkatalogQuestionCatalog> catalogs = getCatalogs();
        catalogs.removeIf(FragenkatalogQuestionCatalog::isWastebin);
        return catalogs;
    }

    public int countExtraCatalogs() {
        return commentStats.getCommentCount();
    }

    public int countByFilters(Filter2... filters) {
        return commentStats.getCountByState(filters);
    }

    public List<Course> getCoursesByCategory(Category category) {
        return StreamEx.of(getSurveys()).filterBy(Course::getCategory, category).sorted().toList();
    }

    public List<Course> getCoursesByType(CourseType type) {
        return StreamEx.of(getSurveys()).filterBy(Course::getType, type).sorted().toList();
    }

    /**
     * Same as {@link #getCoursesByField(int, String)}.
     */
    public List<Course> coursesByFree(int i, String value) {
        return getCoursesByField(i, value);
    }

    public List<Course> getCoursesByField(int i, String value) {
        return StreamEx.of(getSurveys()).filter(p -> Messages.equalsCollated(p.getFreeAttribute(i), value)).sorted().toList();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareWith((Evaluation) o);
    }

    public int getTokenTotal() {
        return tokenStats.getTokenTotal();
    }

    public int getUsedTokenTotal() {
        return tokenStats.getUsedTokenTotal();
    }

    public int getStandardTokenCount() {
        return tokenStats.getStandardTokenCount();
    }

    public int getUnusedStandardTokenCount() {
        return tokenStats.getUnusedStandardTokenCount();
    }

    public int getAnswerCount() {
        return answerCount.getCount();
    }

    public int countByResponseType(ResponseCountType type) {
        switch (type) {
            case ALL:
                return rawDataStats.getTotalCount();
            case ONLINE:
                return rawDataStats.getNonNegativeDurationCount();
            case PAPER:
                return rawDataStats.getSinglePageScanCount();
            case PARKED_PAPER:
                return rawDataStats.getParkedCount();
            case STRAY_PAPER:
                return rawDataStats.getMultiScanExtraCount();
            case PENDING:
                return rawDataStats.getTimerepAfterStartCount();
            case ONLINE_QUEST_SHOWN:
                return rawDataStats.getTimerepEqualStartCount();
            case EXTERN:
                return rawDataStats.getDurationMinus3Count();
            default:
                throw new IllegalArgumentException();
        }
    }

    @NotNull
    public Timestamp getLastModified() {
        return timestamp.getLastModified();
    }

    public Date getDate() {
        return rawDataInfo.getDate();
    }

    public ResponseCountType getResponseKind() {
        return rawDataInfo.getKind();
    }

    public void refreshCatalogs() {
        catalogItems.refresh();
    }

    public void resetTokenStats() {
        tokenStats.reset();
    }

    public void resetCourseStats() {
        projects.reset();
        summaryLoader.reset();
    }

    public void resetAllStats() {
        rawDataStats.reset();
        projects.reset();
        rawDataInfo.reset();
        summaryLoader.reset();
    }

    public void resetCommentStats() {
        commentStats.reset();
    }

    public boolean hasCatalog(FragenkatalogQuestionCatalog catalog) {
        return catalogItems.indexOf(catalog) != -1;
    }

    public void moveCatalog(FragenkatalogQuestionCatalog catalog, int newPlace) {
        catalogItems.move(catalog, newPlace);
    }

    public Integer getCatalogPlace(FragenkatalogQuestionCatalog catalog) {
        return catalogItems.place(catalog);
    }

    public PaperSettings2 getCatalogReport(FragenkatalogQuestionCatalog catalog2) {
        return catalogItems.getReport(catalog2);
    }

    /**
     * Mail logs exist only for QuestorPro with ANONYMOUS_NOGROUPS participants. In every other
     * case an empty map is returned.
     */
    public Map<String, MailLogEntry> getMailLogs(boolean withResults) {
        if (!Initializer.isQuestorPro()) return new HashMap<>();
        if (getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) return new HashMap<>();
        return anonymousMailLog.getMailLogs(withResults);
    }

    public boolean isMailLogEmpty() {
        if (!Initializer.isQuestorPro()) return true;
        if (getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) return true;
        return anonymousMailLog.getMailLogs(true).isEmpty() && anonymousMailLog.getMailLogs(false).isEmpty();
    }

    public void refreshCourses() {
        for (Course course : getSurveys()) {
            course.invalidateCaches();
        }
        resetMailLogs();
        if (!GraphicsEnvironment.isHeadless()) {
            Application.getMainFrame().repaint();
        }
    }

    public void resetMailLogs() {
        if (!Initializer.isQuestorPro()) return;
        if (getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS) return;
        anonymousMailLog.reset();
    }

    @Override
    public boolean canDelete() {
        return changeTracker.isDeletable();
    }

    @Override
    public void delete() {
        changeTracker.delete();
    }

    /**
     * Whether the evaluation's data may still be changed: it is not archived and its results are
     * not published yet.
     */
    public boolean canEdit() {
        return !Boolean.TRUE.equals(isArchived()) && getState() != EvaluationState.FINISHED;
    }

    /**
     * Reads the state again, as another client may have archived the evaluation or published its
     * results meanwhile, and tells whether it may still be changed, see {@link #canEdit()}.
     */
    public boolean checkEditable() {
        refreshState();
        return canEdit();
    }

    /**
     * Drops the loaded paper questionnaire settings of this evaluation, so that their next use
     * reads them again (after one of its courses was deleted).
     */
    public void clearSettings() {
        synchronized (PaperSettings2.cache) {
            for (PaperSettings2 settings : PaperSettings2.cache.values()) {
                if (equals(settings.course)) {
                    settings.close();
                }
            }
        }
    }

    public void setNameAddon(String str) {
        load();
        if (!Messages.equalsCollated(info.text, str)) {
            info.text = str;
            setModified2();
        }
    }

    /**
     * Plain keys must not be visible. Visible keys need the overload with an extension, whose
     * value is appended to the key.
     */
    private String getAttribute(SurveyConfigKey key1) {
        if (key1.isVisible()) throw new IllegalArgumentException("Extended attribute has an extension: " + key1);
        return attributes.getCanonicalValue(key1.getKey());
    }

    private String getAttribute(SurveyConfigKey key, String ext) {
        if (!key.isVisible())
            throw new IllegalArgumentException("Extended attribute does not have an extension: " + key);
        return attributes.getCanonicalValue(key.getKey() + ext);
    }

    private void setAttribute(SurveyConfigKey key, String value) {
        if (key.isVisible()) throw new IllegalArgumentException("Extended attribute has an extension: " + key);
        attributes.setCanonicalValue(key.getKey(), value);
    }

    private void setAttribute(SurveyConfigKey key, String ext, String value) {
        if (!key.isVisible())
            throw new IllegalArgumentException("Extended attribute does not have an extension: " + key);
        attributes.setCanonicalValue(key.getKey() + ext, value);
    }

    public void refreshCatalogItems() {
        catalogItems.reload();
    }

    public int compareWith(@NotNull Evaluation other) {
        int cmp = Messages.compareCollated(getDisplayName(), other.getDisplayName());
        if (cmp != 0) {
            return cmp;
        }
        // Math.signum of the id difference reduces it to -1, 0 or 1. Example: ids 7 and 12 give
        // -5, so the result is -1.
        return (int) Math.signum(getIdValue() - other.getIdValue());
    }

    public Integer getParticipantCount() {
        if (!Initializer.isQuestorPro()) throw new IllegalStateException(
                "only for QuestorPro use a count method for your DistributionType");
        return participantStats.getParticipantCount();

    }

    public Integer getCountForCategory(Course course) {
        if (!Initializer.isQuestorPro()) throw new IllegalStateException(
                "only for QuestorPro , use a count method for your DistributionType");
        return participantStats.getCountForCategory(course);
    }

    public void resetParticipantStats() {
        participantStats.reset();
    }

    /**
     * The participants counted for the course: those whose category matches the course's where
     * the project uses categories, else all participants of the project.
     */
    public int getItemCount(Course course) {
        return participantStats.getCountForCategory(course);
    }

    /**
     * The survey free field that tells the courses apart, see {@link #getRequiredFreeIndex()}; a
     * duplicated course gets a new value in it.
     */
    public int getCount2() {
        return getRequiredFreeIndex();
    }

    /**
     * Deletes the participants of the project with their survey events and parked surveys, in one
     * transaction, and drops the counted participants.
     */
    public void clearParticipantData() {
        Connection connection = null;
        SQLException ex = null;
        try {
            connection = database.getWriteConnection(Evaluation.class);
            for (String sql : new String[]{
                    "DELETE FROM participantsurveyevent WHERE surveyid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
                    "DELETE FROM participantsurveyparked WHERE surveyid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
                    "DELETE FROM participant WHERE projectid=?"}) {
                try (PreparedStatement pst = connection.prepareStatement(sql)) {
                    pst.setInt(1, getId());
                    pst.executeUpdate();
                }
            }
            connection.commit();
            participantsChanged();
        } catch (SQLException e) {
            ex = e;
            ErrorReporter.report(e);
        } finally {
            database.releaseWriteConnection(connection, ex);
        }
    }

    /**
     * An empty or missing language list is reported and stored as a list holding only the default
     * language.
     */
    public List<Language> getLanguages() {
        List<Language> languages = this.languages.getLanguages();
        if (languages == null || languages.isEmpty()) {
            return List.of(Language.getDefaultLanguage());
        }
        return languages;
    }

    /**
     * Same as {@link #getLanguages()}.
     */
    public List<Language> getAvailableLanguages() {
        return getLanguages();
    }

    public void setLanguages(List<Language> languages) {
        if (languages == null || languages.isEmpty()) {
            languages = List.of(Language.getDefaultLanguage());
        }
        this.languages.setLanguages(languages);
    }

    /**
     * Starts with the course languages and adds any catalog language not already present, keeping
     * the first occurrence.
     */
    public List<Language> getAllLanguages() {
        List<Language> a = new ArrayList<>(courseLanguages.getLanguages());
        for (Language lang : getCourseLanguages()) {
            if (!a.contains(lang)) a.add(lang);
        }
        return a;
    }

    public void resetLanguages() {
        courseLanguages.reset();
    }

    /**
     * A missing survey mode is filled in with ONE_WAVE_ONE_QUESTIONNAIRE and saved immediately, so
     * reading the value can write to the database.
     */
    public SurveyType getSurveyType() {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        SurveyType surveyType = SurveyType.fromKey(getAttribute(SurveyConfigKey.SURVEY_MODE));
        if (surveyType == null) {
            surveyType = SurveyType.ONE_WAVE_ONE_QUESTIONNAIRE;
            setSurveyType(surveyType);
            persist();
        }
        return surveyType;
    }

    /**
     * Same as {@link #getSurveyType()}.
     */
    public SurveyType getProjectMode() {
        return getSurveyType();
    }

    /**
     * Same as {@link #getSurveyType()}.
     */
    public SurveyType getMode() {
        return getSurveyType();
    }

    /**
     * Same as {@link #getSurveyType()}.
     */
    public SurveyType getSurveyMode() {
        return getSurveyType();
    }

    /**
     * Same as {@link #setSurveyType(SurveyType)}.
     */
    public void setMode(SurveyType surveyType) {
        setSurveyType(surveyType);
    }

    public void setSurveyType(SurveyType surveyType) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        setAttribute(SurveyConfigKey.SURVEY_MODE, surveyType.getKey());
    }

    /**
     * A missing participant type is filled in with ANONYMOUS_NOGROUPS and saved, so reading the
     * value can write to the database.
     */
    public ParticipantType getParticipantType() {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        ParticipantType type = ParticipantType.fromDbId(getAttribute(SurveyConfigKey.PARTICIPANT_TYPE));
        if (type == null) {
            type = ParticipantType.ANONYMOUS_NOGROUPS;
            setParticipantType(type);
            persist();
        }
        return type;
    }

    public void setParticipantType(ParticipantType participantType) {
        setParticipantType(participantType, true, true);
    }

    /**
     * For known subtypes, every database address column is set active exactly when it is
     * searchable. Mail templates are not refreshed during this loop because updateEmails is passed
     * as false.
     */
    public void setParticipantType(ParticipantType participantType, boolean updateEmails, boolean setColumnsInactive) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        setAttribute(SurveyConfigKey.PARTICIPANT_TYPE, participantType.getDbId());
        if (setColumnsInactive && participantType.isKnownSubtype()) {
            for (ParticipantField addressField : ParticipantField.values()) {
                if (addressField.isDbColumn()) {
                    setColumnActive(addressField, addressField.isSearchable(), false);
                }
            }
        }
        if (updateEmails) {
            MailTemplate.updateDefaults(this);
        }
    }

    /**
     * The name of the survey free field whose values group the participants, see
     * {@link #getRequiredFreeName()}.
     */
    public String getGroupAttribute() {
        return getRequiredFreeName();
    }

    @Nullable
    public String getRequiredFreeName() {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (!getSurveyType().isCategoriesOrBoardElection()) return null;
        return getAttribute(SurveyConfigKey.REQUIRED_SURVEY_PARTICIPANT_FREE_NAME);
    }

    /**
     * The category whose values group the participants, see {@link #getRequiredFreeName()}.
     */
    public String getSelectedCategory() {
        return getRequiredFreeName();
    }

    /**
     * The survey free field that holds the category pseudonyms of the courses, see
     * {@link #getRequiredFreeName()}.
     */
    public String getPseudonymCategoryName() {
        return getRequiredFreeName();
    }

    /**
     * The participant free slot of a category, see {@link #getParticipantFreeIndex(String)}.
     */
    public int getCategoryIndex(String categoryName) {
        return getParticipantFreeIndex(categoryName);
    }

    /**
     * The survey free slot of a category, see {@link #getSurveyFreeIndex(String)}.
     */
    public int getCategoryNumber(String categoryName) {
        return getSurveyFreeIndex(categoryName);
    }

    /**
     * The name of the survey free slot, see {@link #getSurveyFreeName(int)}.
     */
    public String getCategoryName(int number) {
        return getSurveyFreeName(number);
    }

    public void setRequiredFreeName(String basisSurveyFreeName) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (!getSurveyType().isCategoriesOrBoardElection())
            throw new IllegalStateException("only permitted for SurveyMode.isCategoriesOrBoardElection()");
        setAttribute(SurveyConfigKey.REQUIRED_SURVEY_PARTICIPANT_FREE_NAME, basisSurveyFreeName);
    }

    /**
     * Names the survey free field that links the categories with the participants, same as
     * {@link #setRequiredFreeName(String)}.
     */
    public void setLinkAttribute(String name) {
        setRequiredFreeName(name);
    }

    /**
     * Keeps the courses in encounter order, grouped by the value of the required free field.
     * Returns an empty map if no required name is set or no field matches it (index 0).
     */
    public Map<String, List<Course>> groupByRequiredFreeName(List<Course> courses) {
        Map<String, List<Course>> courses2meta = new LinkedHashMap<>();
        String basisKey = getRequiredFreeName();
        if (basisKey != null) {
            int i = getSurveyFreeIndex(basisKey);
            if (i > 0) {
                for (Course course : courses) {
                    courses2meta.computeIfAbsent(course.getFreeAttribute(i),
                            s -> new ArrayList<>()).add(course);
                }
            }
        }
        return courses2meta;
    }

    /**
     * GROUPNAME is active only for ANONYMOUS_GROUPS. Other columns are active only for known
     * subtypes, and only when no inactive marker is stored for them.
     */
    public boolean isColumnActive(ParticipantField addressField) {
        if (!addressField.isDbColumn()) return false;
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        ParticipantType participantType = getParticipantType();
        if (addressField == ParticipantField.GROUPNAME) {
            return participantType == ParticipantType.ANONYMOUS_GROUPS;
        } else if (!participantType.isKnownSubtype()) {
            return false;
        }
        return getAttribute(SurveyConfigKey.PARTICIPANT_COLUMN_INACTIVE, String.valueOf(addressField.getDbId())) == null;
    }

    public void setColumnActive(ParticipantField addressField, boolean active) {
        if (!addressField.isDbColumn()) return;
        setColumnActive(addressField, active, true);
    }

    public void setColumnActive(ParticipantField addressField, boolean active, boolean updateEmails) {
        if (!addressField.isDbColumn()) return;
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        // Active is stored as a null value and inactive as the string "false". isColumnActive only
        // checks whether a value is present.
        setAttribute(SurveyConfigKey.PARTICIPANT_COLUMN_INACTIVE, String.valueOf(addressField.getDbId()), active ? null : String.valueOf(false));
        if (updateEmails && addressField == ParticipantField.SALUTATION) {
            MailTemplate.updateDefaults(this);
        }
    }

    /**
     * Same as {@link #getParticipantFreeName(int)}.
     */
    public String getFreeColumnName(int n) {
        return getParticipantFreeName(n);
    }

    /**
     * Same as {@link #getParticipantFreeName(int)}.
     */
    public String getColumnName(int n) {
        return getParticipantFreeName(n);
    }

    public String getParticipantFreeName(int n) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > 5) {
            throw new IllegalArgumentException("n must be between 1 and 5");
        }
        return getAttribute(SurveyConfigKey.PARTICIPANT_FREE_N_NAME, String.valueOf(n));
    }

    /**
     * Same as {@link #setParticipantFreeName(int, String)}.
     */
    public void setFreeColumnName(int n, String freeName) {
        setParticipantFreeName(n, freeName);
    }

    public void setParticipantFreeName(int n, String freeName) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > 5) {
            throw new IllegalArgumentException("n must be between 1 and 5");
        }
        setAttribute(SurveyConfigKey.PARTICIPANT_FREE_N_NAME, String.valueOf(n), freeName);
    }

    /**
     * Same as {@link #getParticipantFreeIndex(String)}.
     */
    public int getFreeIndex(String freeName) {
        return getParticipantFreeIndex(freeName);
    }

    /**
     * Returns the slot number from 1 to 5 whose name matches. 0 means null input or no match.
     */
    public int getParticipantFreeIndex(String freeName) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (freeName == null) return 0;
        for (int i = 1; i <= 5; i++) {
            if (Messages.equalsCollated(freeName, getAttribute(SurveyConfigKey.PARTICIPANT_FREE_N_NAME, String.valueOf(i)))) {
                return i;
            }
        }
        return 0;
    }

    public String getParticipantFreeDescription(int n) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > 5) {
            throw new IllegalArgumentException("n must be between 1 and 5");
        }
        return getAttribute(SurveyConfigKey.PARTICIPANT_FREE_N_DESCRIPTION, String.valueOf(n));
    }

    /**
     * Same as {@link #setParticipantFreeDescription(int, String)}.
     */
    public void setFreeColumnDescription(int n, String freeDescription) {
        setParticipantFreeDescription(n, freeDescription);
    }

    public void setParticipantFreeDescription(int n, String freeDescription) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > 5) {
            throw new IllegalArgumentException("n must be between 1 and 5");
        }
        setAttribute(SurveyConfigKey.PARTICIPANT_FREE_N_DESCRIPTION, String.valueOf(n), freeDescription);
    }

    /**
     * When freeAnalysis is false, the slot holding the required category name is never exportable.
     * The export flag is only checked for KNOWN_INVISIBLE_MAPPING; every other type exports all
     * slots.
     */
    public boolean isFreeNameExportable(int n, boolean freeAnalysis) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > 5) {
            throw new IllegalArgumentException("n must be between 1 and 5");
        }
        if (!freeAnalysis) {
            String nameOfCategoriesKey = getRequiredFreeName();
            if (nameOfCategoriesKey != null) {
                int i = getParticipantFreeIndex(nameOfCategoriesKey);
                if (n == i) return false;
            }
        }
        if (getParticipantType() != ParticipantType.KNOWN_INVISIBLE_MAPPING) {
            return true;
        }
        String value = getAttribute(SurveyConfigKey.PARTICIPANT_FREE_N_EXPORT, String.valueOf(n));
        return Boolean.valueOf(value);
    }

    public void setFreeNameExport(int n, boolean active) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > 5) {
            throw new IllegalArgumentException("n must be between 1 and 5");
        }
        // The flag is stored only when the slot is active and the participant type is
        // KNOWN_INVISIBLE_MAPPING; otherwise the key is cleared.
        setAttribute(SurveyConfigKey.PARTICIPANT_FREE_N_EXPORT, String.valueOf(n), active && getParticipantType() == ParticipantType.KNOWN_INVISIBLE_MAPPING ? String.valueOf(true) : null);
    }

    public String getSurveyFreeName(int n) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > Initializer.getSurveyFreeFieldCount()) {
            throw new IllegalArgumentException("n must be between 1 and " + Initializer.getSurveyFreeFieldCount() + " (but was " + n + ")");
        }
        return getAttribute(SurveyConfigKey.SURVEY_FREE_N_NAME, String.valueOf(n));
    }

    /**
     * Same as {@link #setSurveyFreeName(int, String)}.
     */
    public void setAttributeName(int n, String name) {
        setSurveyFreeName(n, name);
    }

    /**
     * Same as {@link #setSurveyFreeName(int, String)}.
     */
    public void setCourseAttributeName(int n, String name) {
        setSurveyFreeName(n, name);
    }

    public void setSurveyFreeName(int n, String name) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > Initializer.getSurveyFreeFieldCount()) {
            throw new IllegalArgumentException("n must be between 1 and " + Initializer.getSurveyFreeFieldCount() + " (but was " + n + ")");
        }
        setAttribute(SurveyConfigKey.SURVEY_FREE_N_NAME, String.valueOf(n), name);
    }

    public int getRequiredFreeIndex() {
        return getSurveyFreeIndex(getRequiredFreeName());
    }

    /**
     * Same as {@link #getSurveyFreeIndex(String)}.
     */
    public int getAttributeIndex(@Nullable String name) {
        return getSurveyFreeIndex(name);
    }

    /**
     * Returns the 1-based survey free field whose name matches, or 0 for null input or no match.
     * The range comes from getSurveyFreeFieldCount.
     */
    public int getSurveyFreeIndex(@Nullable String name) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (name == null) return 0;
        for (int i = 1; i <= Initializer.getSurveyFreeFieldCount(); i++) {
            if (Messages.equalsCollated(name, getAttribute(SurveyConfigKey.SURVEY_FREE_N_NAME, String.valueOf(i)))) {
                return i;
            }
        }
        return 0;
    }

    public String getSurveyFreeDescription(int n) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > Initializer.getSurveyFreeFieldCount()) {
            throw new IllegalArgumentException("n must be between 1 and " + Initializer.getSurveyFreeFieldCount());
        }
        return getAttribute(SurveyConfigKey.SURVEY_FREE_N_DESCRIPTION, String.valueOf(n));
    }

    /**
     * Same as {@link #setSurveyFreeDescription(int, String)}.
     */
    public void setAttributeDescription(int n, String freeDescription) {
        setSurveyFreeDescription(n, freeDescription);
    }

    /**
     * Same as {@link #setSurveyFreeDescription(int, String)}.
     */
    public void setCourseAttributeDescription(int n, String freeDescription) {
        setSurveyFreeDescription(n, freeDescription);
    }

    public void setSurveyFreeDescription(int n, String freeDescription) {
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (n < 1 || n > Initializer.getSurveyFreeFieldCount()) {
            throw new IllegalArgumentException("n must be between 1 and " + Initializer.getSurveyFreeFieldCount());
        }
        setAttribute(SurveyConfigKey.SURVEY_FREE_N_DESCRIPTION, String.valueOf(n), freeDescription);
    }

    /**
     * PENDING and ONLINE_QUEST_SHOWN are checked as well as ALL, so responses counted only in
     * those states still count as responses.
     */
    public boolean hasResponses() {
        return countByResponseType(ResponseCountType.ALL) > 0 ||
                countByResponseType(ResponseCountType.PENDING) > 0 ||
                countByResponseType(ResponseCountType.ONLINE_QUEST_SHOWN) > 0;
    }

    /**
     * Same as {@link #hasResponses()}.
     */
    public boolean hasVotes() {
        return hasResponses();
    }

    /**
     * Same as {@link #hasResponses()}.
     */
    public boolean hasResults() {
        return hasResponses();
    }

    public String getCoverLetterText() {
        return PaperPrintSettings.coverLetterText.readValue(this);
    }

    public void setCoverLetterText(String coverLetterText) {
        PaperPrintSettings.coverLetterText.writeValue(this, coverLetterText);
    }

    public int getCoverLetterFontSize() {
        return PaperPrintSettings.coverLetterFontSize.readInt((TextStore) this);
    }

    public void setCoverLetterFontSize(int coverLetterFontSize) {
        PaperPrintSettings.coverLetterFontSize.writeInt(this, coverLetterFontSize);
    }

    /**
     * Same as {@link #isCoverLetterActive()}.
     */
    public boolean isCoverLetterUsed() {
        return isCoverLetterActive();
    }

    /**
     * Same as {@link #setCoverLetterActive(boolean)}.
     */
    public void setCoverLetterUsed(boolean used) {
        setCoverLetterActive(used);
    }

    /**
     * Same as {@link #setCoverLetterAdjustDuplex(boolean)}.
     */
    public void setCoverLetterDuplex(boolean duplex) {
        setCoverLetterAdjustDuplex(duplex);
    }

    public boolean isCoverLetterActive() {
        return PaperPrintSettings.coverLetterActive.readBoolean((TextStore) this);
    }

    public void setCoverLetterActive(boolean coverLetterActive) {
        PaperPrintSettings.coverLetterActive.writeBoolean((TextStore) this, coverLetterActive);
    }

    public boolean isCoverLetterAdjustDuplex() {
        return PaperPrintSettings.coverLetterAdjustDuplex.readBoolean((TextStore) this);
    }

    public void setCoverLetterAdjustDuplex(boolean coverLetterAdjustDuplex) {
        PaperPrintSettings.coverLetterAdjustDuplex.writeBoolean((TextStore) this, coverLetterAdjustDuplex);
    }

    public int getCoverLetterMargin() {
        return PaperPrintSettings.coverLetterMargin.readInt((TextStore) this);
    }

    public void setCoverLetterMargin(int coverLetterMargin) {
        PaperPrintSettings.coverLetterMargin.writeInt(this, coverLetterMargin);
    }

    public String getParticipantsFile() {
        return getAttribute(SurveyConfigKey.PARTICIPANTS_FILE);
    }

    public void setParticipantsFile(String filePath) {
        setAttribute(SurveyConfigKey.PARTICIPANTS_FILE, filePath);
    }

    public List<Language> getCourseLanguages() {
        List<Language> languages = new ArrayList<>();
        for (FragenkatalogQuestionCatalog catalog : getCatalogs()) {
            for (Language language : catalog.getLanguages()) {
                if (!languages.contains(language)) languages.add(language);
            }
        }
        return languages;
    }

    /**
     * Returns null when there are no courses. Otherwise returns the first entry in the projects'
     * list order.
     */
    @Nullable
    public Course getFirstCourse() {
        if (countCourses() == 0) return null;
        return getSurveys().get(0);
    }

    public void setWebDebug(boolean webDebug) {
        setAttribute(SurveyConfigKey.WEB_DEBUG, String.valueOf(webDebug));
        persist();
    }

    public boolean isWebDebug() {
        return Boolean.valueOf(getAttribute(SurveyConfigKey.WEB_DEBUG));
    }

    /**
     * Case-insensitive lookup within an area. When names repeat, the row with the highest id wins.
     * Returns null if nothing matches.
     */
    public static Evaluation findByName(Area2 area, String name) {
        String sql = "SELECT id FROM evaluation WHERE fachid=? AND LOWER(name)=LOWER(?) ORDER BY id DESC";
        try (AbstractQuery stmt = database.prepare(sql)) {
            stmt.setInt(1, area.getId().intValue());
            stmt.setString(2, name);
            ResultSetWrapper rs = stmt.executeQuery();
            if (rs.next()) {
                return Evaluation.loadById(rs.getInt(1));
            }
            return null;
        }
    }

    /**
     * A cancelled preload is ignored here. The overload with progress reporting passes it on to
     * the caller.
     */
    public static void loadByIds(Set<Integer> evaluationIds) {
        try {
            loadByIds(evaluationIds, null, 0, 0, 0, 0, null);
        } catch (AbortException ignored) {
            // a cancelled preload is not an error here
        }
    }

    public static void loadByIds(Set<Integer> evaluationIds, ProgressReporter2 reporter, int start, int end,
                                 int useForZoom, int totalCount, String descriptionProgress) throws AbortException {
        loadIds(cache, "evaluation", "id", evaluationIds, reporter, start, end, useForZoom, totalCount, descriptionProgress);
    }


    /**
     * Moves an evaluation to another area and rewrites the person columns of its dependent rows to
     * the id of the target's placeholder lecturer (see CourseDefaults). All eight updates share one
     * connection and are committed together. The caller never sees an SQLException; it only goes
     * to database.close. The fachid update uses the target's number, while the seven dependent
     * updates use the placeholder lecturer's id.
     */
    public static void moveToCourse(Evaluation currentEvaluation, Area2 targetCourse, ProgressReporter2 reporter) {
        int targetCourseId = CourseDefaults.createDefaultLecturer(targetCourse).getId();
        int targetCourseNumber = targetCourse.getNumber();
        Area2 sourceCourse = currentEvaluation.getArea();
        int evaluationId = currentEvaluation.getIdValue();
        Connection connection = null;
        SQLException lastException = null;
        try {
            connection = database.getConnection(Evaluation.class);
            try (PreparedStatement pst = connection.prepareStatement("UPDATE evaluation SET fachid=? WHERE id=?")) {
                pst.setInt(1, targetCourseNumber);
                pst.setInt(2, evaluationId);
                pst.executeUpdate();
            }
            // Progress counts in 8 steps: 1 for the evaluation row and 2 through 8 for the seven
            // dependent-table updates.
            if (reporter != null) {
                reporter.fireProgress(1, 8, "Verschiebe Projekt", "Verschiebe Projekt");
            }
            List<String> sqls = List.of("UPDATE veranstaltung SET dozentid=? WHERE evalid=?",
                    "UPDATE bewertung SET personid=? WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
                    "UPDATE imagecomment SET person=? WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
                    "UPDATE indikatorvalue SET dozentid=? WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
                    "UPDATE kommentar SET person=? WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?)",
                    "UPDATE rawdata SET personid=? WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))",
                    "UPDATE rawdataperson SET personid=? WHERE id IN (SELECT id FROM rawdatavl WHERE veranstaltungid IN (SELECT id FROM veranstaltung WHERE evalid=?))"
            );
            try (PreparedStatement pst1 = connection.prepareStatement(sqls.get(0));
                 PreparedStatement pst2 = connection.prepareStatement(sqls.get(1));
                 PreparedStatement pst3 = connection.prepareStatement(sqls.get(2));
                 PreparedStatement pst4 = connection.prepareStatement(sqls.get(3));
                 PreparedStatement pst5 = connection.prepareStatement(sqls.get(4));
                 PreparedStatement pst6 = connection.prepareStatement(sqls.get(5));
                 PreparedStatement pst7 = connection.prepareStatement(sqls.get(6))) {
                int progressCounter = 2;
                // Every statement binds the target id first and the evaluation id second, so each
                // SQL string must keep its placeholders in that order.
                for (PreparedStatement pst : List.of(pst1, pst2, pst3, pst4, pst5, pst6, pst7)) {
                    pst.setInt(1, targetCourseId);
                    pst.setInt(2, evaluationId);
                    pst.executeUpdate();
                    if (reporter != null) {
                        reporter.fireProgress(progressCounter++, 8, "Verschiebe Projekt", "Verschiebe Projekt");
                    }
                }

            }
            // Caches are cleared and the area lists reloaded only after the commit, so a failed
            // move leaves them as they were.
            connection.commit();
            currentEvaluation.close();
            sourceCourse.reloadEvaluations();
            targetCourse.reloadEvaluations();
        } catch (SQLException sQLException) {
            lastException = sQLException;
        } finally {
            database.close(connection, lastException);
        }
    }

    public EvaluationSummary getSummary() {
        return summaryLoader.getSummary();
    }

    public List<ServerJob> getJobs() {
        return jobsLoader.getJobs();
    }

    public void resetJobs() {
        jobsLoader.reset();
    }

    public boolean hasVarQuest() {
        return Initializer.isFeatureAllowed(Feature.PARTI_VAR_QUEST) && getParticipantType() != ParticipantType.ANONYMOUS_NOGROUPS;
    }

    public boolean hasQuestorProJob() {
        Initializer.requireDistributionTypeAny(SurveyType2.QUESTOR_PRO);
        return StreamEx.of(ServerJob.getJobsOf(this))
                .map(ServerJob::getType)
                .anyMatch(JobFactory::isQuestorProJob);
    }

    @Override
    public String getText(Setting2 param, Language lang, int i) {
        DataAccess da = DataAccess.of(param, this);
        return da.getText(lang, i);
    }

    @Override
    public Map<Language, String> getTexts(Setting2 param, int i) {
        DataAccess da = DataAccess.of(param, this);
        return da.getTexts(i);
    }

    @Override
    public void setText(Setting2 param, Language lang, int i, String value) {
        DataAccess da = DataAccess.of(param, this);
        da.setText(lang, i, value);
        da.persist();
    }

    /**
     * For a parameter backed by a database setting, each changed value is also written to Config
     * and stored once after the loop. A null map clears the text for every language that has one.
     * Iterating over a copy keeps the clearing from changing the set being looped over.
     */
    @Override
    public void setTexts(Setting2 param, int i, Map<Language, String> values) {
        DataAccess da = DataAccess.of(param, this);
        if (values != null) {
            for (Map.Entry<Language, String> entry : values.entrySet()) {
                Language lang = entry.getKey();
                String value = entry.getValue();
                String old = da.getText(lang, i);
                da.setText(lang, i, values.get(lang));
                if (param.isUseDbParam() && !Messages.equalsCollated(old, value)) {
                    Config.setProperty("dbparam." + lang.getTwoLetterCode() + "." + param.getKey() + "." + i, value, false);
                }
            }
            if (param.isUseDbParam()) {
                Config.store();
            }
        } else {
            for (Language lang : new HashSet<>(da.getLanguages())) {
                da.setText(lang, i, null);
            }
        }
        da.persist();
    }

    @Override
    public File getFile(Setting2 param, Language language, int i) {
        DataAccess da = DataAccess.of(param, this);
        return da.getFile(language, i);
    }

    @Override
    public String getMimeType(Setting2 param, Language language, int i) {
        DataAccess da = DataAccess.of(param, this);
        return da.getMimeType(language, i);
    }

    @Override
    public boolean setFile(Setting2 param, Language language, int i, File file, String fileName, String mimeType) {
        DataAccess da = DataAccess.of(param, this);
        da.setFile(language, i, file, fileName, mimeType);
        return da.persist();
    }

    @Override
    public Evaluation getEvaluation() {
        return this;
    }

    @Override
    public boolean isApplicable(ImageParameter param) {
        return DataAccess.isApplicable(param, this);
    }

    public List<EvalImage> getDocuments(ImageType2 type1) {
        return evalImages.getByType(type1);
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    public void resetDocuments() {
        evalImages.reset();
    }

    public boolean isPublishedInApp() {
        return Boolean.valueOf(getAttribute(SurveyConfigKey.IS_PUBLISHED_IN_APP));
    }

    public void setPublishedInApp(boolean val) {
        setAttribute(SurveyConfigKey.IS_PUBLISHED_IN_APP, Boolean.toString(val));
        persist();
    }

    /**
     * Same as {@link #isPublishedInApp()}.
     */
    public boolean isVisibleInApp() {
        return isPublishedInApp();
    }

    /**
     * Same as {@link #setPublishedInApp(boolean)}.
     */
    public void setVisibleInApp(boolean val) {
        setPublishedInApp(val);
    }

    /**
     * An empty value gives five configurations with all fields null.
     */
    public List<ChartConfig> getImmediateResultConfigs() {
        String s = getAttribute(SurveyConfigKey.IMMEDIATE_RESULT_CONFIGS);
        if (Stuff.isNullOrEmpty(s)) {
            return List.of(new ChartConfig(null, null, null),
                    new ChartConfig(null, null, null),
                    new ChartConfig(null, null, null),
                    new ChartConfig(null, null, null),
                    new ChartConfig(null, null, null));
        }
        return ChartConfig.parse(s);
    }

    public void setImmediateResultConfigs(List<ChartConfig> configs) {
        String s = ChartConfig.serialize(configs);
        setAttribute(SurveyConfigKey.IMMEDIATE_RESULT_CONFIGS, s);
        persist();
    }

    public boolean hasParticipantLimit() {
        return Initializer.isFeatureAllowed(Feature.PARTICIPANT_LIMIT) && getParticipantType().isMapped();
    }

    /**
     * Same as {@link #hasParticipantLimit()}.
     */
    public boolean isParticipantLimitEnabled() {
        return hasParticipantLimit();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getSettings() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getRespondentType() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getAnonymityMode() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getAnonymity() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getAccountType() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getParticipantMode() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getSurveyType()}.
     */
    public SurveyType getOptions() {
        return getSurveyType();
    }

    /**
     * Same as {@link #getSurveyType()}.
     */
    public SurveyType getProjectOptions() {
        return getSurveyType();
    }

    /**
     * Same as {@link #getSurveyType()}.
     */
    public SurveyType getParticipantSettings() {
        return getSurveyType();
    }

    /**
     * Same as {@link #getCourses()}.
     */
    public List<Course> getParticipants() {
        return getCourses();
    }

    /**
     * Same as {@link #getCoursesByCategory(Category)}.
     */
    public List<Course> getCoursesFor(Category category) {
        return getCoursesByCategory(category);
    }

    /**
     * Same as {@link #getFirstCourse()}.
     */
    public Course getCourse() {
        return getFirstCourse();
    }

    /**
     * Same as {@link #isColumnActive(ParticipantField)}.
     */
    public boolean hasField(ParticipantField field) {
        return isColumnActive(field);
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getDescendants() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getDepth() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getOwner() {
        return getArea();
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getRefId() {
        return getId();
    }

    /**
     * Same as {@link #getLecturers()}.
     */
    public List<Person> getPersons() {
        return getLecturers();
    }

    /**
     * Same as {@link #getLanguages()}.
     */
    public List<Language> getCurrentProject() {
        return getLanguages();
    }

    /**
     * Same as {@link #hasCatalog(FragenkatalogQuestionCatalog)}.
     */
    public boolean isLinkedCatalog(FragenkatalogQuestionCatalog catalog) {
        return hasCatalog(catalog);
    }

    /**
     * Same as {@link #getPaperSettings(QuestionnaireKind)}.
     */
    public PaperSettings2 getDefaultSettings(QuestionnaireKind kind) {
        return getPaperSettings(kind);
    }

    /**
     * Loads the paper settings of the kind ahead of their first use, see
     * {@link #getPaperSettings(QuestionnaireKind)}.
     */
    public void loadQuestionnaires(QuestionnaireKind kind) {
        getPaperSettings(kind);
    }

    /**
     * Same as {@link #getCoverLetterFontSize()}.
     */
    public int getFontSize() {
        return getCoverLetterFontSize();
    }

    /**
     * Same as {@link #getCoverLetterMargin()}.
     */
    public int getPageMargin() {
        return getCoverLetterMargin();
    }

    /**
     * True while server jobs are registered for this evaluation.
     */
    public boolean hasTasks() {
        return !getJobs().isEmpty();
    }

    /**
     * Same as {@link #getRequiredFreeName()}: the name of the key column.
     */
    public String getKeyColumnName() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #setRequiredFreeName(String)}: makes the named column the key column.
     */
    public void setKeyColumn(String name) {
        setRequiredFreeName(name);
    }

    /**
     * Same as {@link #getSurveyFreeName(int)}: the name of the survey free field n, which the wave
     * tables show as a column of the waves; null where the field has no name.
     */
    public String getWaveName(int n) {
        return getSurveyFreeName(n);
    }

    /**
     * Same as {@link #setKeyColumn(String)}.
     */
    public void assignFreeColumn(String name) {
        setKeyColumn(name);
    }

    /**
     * Same as {@link #setKeyColumn(String)}.
     */
    public void registerKeyColumn(String name) {
        setKeyColumn(name);
    }

    /**
     * Same as {@link #getSurveyFreeName(int)}: key columns are the survey free fields.
     */
    public String getKeyColumnName(int n) {
        return getSurveyFreeName(n);
    }

    /**
     * Same as {@link #getSurveyFreeName(int)}.
     */
    public String getFreeFieldName(int n) {
        return getSurveyFreeName(n);
    }

    /**
     * Same as {@link #getSurveyFreeDescription(int)}.
     */
    public String getFreeFieldDescription(int n) {
        return getSurveyFreeDescription(n);
    }

    /**
     * Same as {@link #getSurveyFreeIndex(String)}.
     */
    public int findKeyColumnIndex(String name) {
        return getSurveyFreeIndex(name);
    }

    /**
     * Same as {@link #getSurveyFreeIndex(String)}.
     */
    public int getKeyColumnNumber(String name) {
        return getSurveyFreeIndex(name);
    }

    /**
     * Same as {@link #getParticipantFreeIndex(String)}.
     */
    public int findFreeColumnIndex(String name) {
        return getParticipantFreeIndex(name);
    }

    /**
     * Same as {@link #getParticipantFreeIndex(String)}.
     */
    public int getFreeColumnNumber(String name) {
        return getParticipantFreeIndex(name);
    }

    /**
     * Same as {@link #getParticipantFreeName(int)}.
     */
    public String getKeyValue(int n) {
        return getParticipantFreeName(n);
    }

    /**
     * Same as {@link #getParticipantFreeName(int)}.
     */
    public String getParticipantFieldName(int n) {
        return getParticipantFreeName(n);
    }

    /**
     * Same as {@link #getParticipantFreeDescription(int)}.
     */
    public String getParticipantFieldDescription(int n) {
        return getParticipantFreeDescription(n);
    }

    /**
     * Same as {@link #resetAllStats()}: forgets the cached counts.
     */
    public void clearCountCache() {
        resetAllStats();
    }

    /**
     * Same as {@link #resetAllStats()}: forgets what was read about the raw data.
     */
    public void clearRawData() {
        resetAllStats();
    }

    /**
     * Same as {@link #resetAllStats()}: the votes are counted again on the next read.
     */
    public void reloadVotes() {
        resetAllStats();
    }

    /**
     * Same as {@link #refreshCourses()}.
     */
    public void invalidateCaches() {
        refreshCourses();
    }

    /**
     * Drops the loaded catalog lists, so a catalog just made or moved is listed, see
     * {@link #refreshCatalogItems()}.
     */
    public void resetCatalogs() {
        refreshCatalogItems();
    }

    /**
     * Same as {@link #resetParticipantStats()}.
     */
    public void participantsChanged() {
        resetParticipantStats();
    }

    /**
     * Same as {@link #getGlobal()}.
     */
    public static Evaluation getGlobalEvaluation() {
        return getGlobal();
    }

    /**
     * The evaluation that holds what belongs to no evaluation, such as jobs for the whole
     * installation: the shared storage evaluation, see {@link #getStorage()}.
     */
    public static Evaluation noEvaluation() {
        return getStorage();
    }

    /**
     * Same as {@link #getTypeLabel()}.
     */
    public static String getTermName() {
        return getTypeLabel();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getFach() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getSubArea() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getFolder() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getOwnerArea() {
        return getArea();
    }

    /**
     * Same as {@link #getGlobal()}.
     */
    public static Evaluation getRootEvaluation() {
        return getGlobal();
    }

    /**
     * Same as {@link #resetAllStats()}.
     */
    public void clearCaches() {
        resetAllStats();
    }

    /**
     * The participants of the evaluation: {@link #getParticipantCount()} where participants are
     * kept apart (QuestorPro); an exam's participants are its courses.
     */
    public Integer countParticipants() {
        return Initializer.isQuestorPro() ? getParticipantCount() : countCourses();
    }

    /**
     * Same as {@link #countByResponseType(ResponseCountType)}.
     */
    public int countResponses(ResponseCountType type) {
        return countByResponseType(type);
    }

    /**
     * Same as {@link #getCatalogs()}.
     */
    public List<FragenkatalogQuestionCatalog> getCatalogues() {
        return getCatalogs();
    }

    /**
     * Same as {@link #getCatalogs(boolean)}.
     */
    public List<FragenkatalogQuestionCatalog> listCatalogs(boolean includeEmpty) {
        return getCatalogs(includeEmpty);
    }

    /**
     * Same as {@link #getTypeLabel()}.
     */
    public static String getLabel() {
        return getTypeLabel();
    }

    /**
     * Same as {@link #getTypeLabel()}.
     */
    public static String getTypeName() {
        return getTypeLabel();
    }

    /**
     * Same as {@link #getLanguages()}.
     */
    public List<Language> getLanguageList() {
        return getLanguages();
    }

    /**
     * Same as {@link #getCourses()}.
     */
    public List<Course> getCourseList() {
        return getCourses();
    }

    /**
     * Same as {@link #getCoursesByCategory(Category)}.
     */
    public List<Course> getCoursesIn(Category category) {
        return getCoursesByCategory(category);
    }

    /**
     * Same as {@link #getCoursesByCategory(Category)}.
     */
    public List<Course> getCoursesOfCategory(Category category) {
        return getCoursesByCategory(category);
    }

    /**
     * Same as {@link #getCoursesByType(CourseType)}.
     */
    public List<Course> getCoursesOfType(CourseType type) {
        return getCoursesByType(type);
    }

    /**
     * Same as {@link #getSurveyFreeDescription(int)}.
     */
    public String getKeyColumnDescription(int n) {
        return getSurveyFreeDescription(n);
    }

    /**
     * Same as {@link #setSurveyFreeName(int,String)}.
     */
    public void setKeyColumnName(int n, String name) {
        setSurveyFreeName(n, name);
    }

    /**
     * Same as {@link #setSurveyFreeDescription(int,String)}.
     */
    public void setKeyColumnDescription(int n, String description) {
        setSurveyFreeDescription(n, description);
    }

    /**
     * Same as {@link #getSurveyFreeName(int)}.
     */
    public String getFreeValue(int n) {
        return getSurveyFreeName(n);
    }

    /**
     * Same as {@link #getParticipantFreeDescription(int)}.
     */
    public String getFreeColumnDescription(int n) {
        return getParticipantFreeDescription(n);
    }

    /**
     * Same as {@link #setParticipantFreeName(int,String)}.
     */
    public void setKeyValue(int n, String key) {
        setParticipantFreeName(n, key);
    }

    /**
     * Same as {@link #getSurveyFreeName(int)}.
     */
    public String getFreeColumn(int n) {
        return getSurveyFreeName(n);
    }

    /**
     * Same as {@link #getSurveyFreeDescription(int)}.
     */
    public String getFreeColumnValue(int n) {
        return getSurveyFreeDescription(n);
    }

    /**
     * Same as {@link #setSurveyFreeName(int,String)}.
     */
    public void setFreeColumn(int n, String name) {
        setSurveyFreeName(n, name);
    }

    /**
     * Same as {@link #setSurveyFreeDescription(int,String)}.
     */
    public void setFreeColumnValue(int n, String description) {
        setSurveyFreeDescription(n, description);
    }

    /**
     * Same as {@link #getPaperSettings(QuestionnaireKind)}.
     */
    public PaperSettings2 getDefaultReportSection(QuestionnaireKind kind) {
        return getPaperSettings(kind);
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getProjectId() {
        return getId();
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getPrimaryKey() {
        return getId();
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getDatabaseId() {
        return getId();
    }

    /**
     * Same as {@link #getId()}.
     */
    public Integer getLoadedId() {
        return getId();
    }

    /**
     * Same as {@link #findById(Integer)}.
     */
    public static Evaluation byId(Integer id) {
        return findById(id);
    }

    /**
     * Same as {@link #findById(int)}.
     */
    public static Evaluation fromDbId(int id) {
        return findById(id);
    }

    /**
     * Same as {@link #findById(int)}.
     */
    public static Evaluation get(int id) {
        return findById(id);
    }

    /**
     * Same as {@link #findById(Integer)}.
     */
    public static Evaluation loadEvaluation(Integer id) {
        return findById(id);
    }

    /**
     * Same as {@link #getJobs()}.
     */
    public List<ServerJob> getServerJobs() {
        return getJobs();
    }

    /**
     * Same as {@link #getAdditionalLecturers()}.
     */
    public List<Person> getAdditionalPersons() {
        return getAdditionalLecturers();
    }

    /**
     * Same as {@link #getUnusedStandardTokenCount()}.
     */
    public int getUnusedTokenCount() {
        return getUnusedStandardTokenCount();
    }

    /**
     * Same as {@link #getKind()}.
     */
    public GlobalEvaluation getStatus() {
        return getKind();
    }

    /**
     * Same as {@link #setFinishDate(Date)}.
     */
    public void setEndDate(Date date) {
        setFinishDate(date);
    }

    /**
     * The catalogs of the evaluation besides its exams (those that
     * {@link FragenkatalogQuestionCatalog#ITEM_SERIALIZER} matches), such as the participant ID
     * catalog of the exam program.
     */
    public int countItems() {
        return FragenkatalogQuestionCatalog.ITEM_SERIALIZER.selectAll(getCatalogs(true)).size();
    }

    /**
     * Same as {@link #isColumnActive(ParticipantField)}.
     */
    public boolean isFieldEnabled(ParticipantField field) {
        return isColumnActive(field);
    }

    /**
     * Same as {@link #setColumnActive(ParticipantField,boolean)}.
     */
    public void setFieldEnabled(ParticipantField field, boolean enabled) {
        setColumnActive(field, enabled);
    }

    /**
     * Same as {@link #getTitle()}.
     */
    public String getExamTitle() {
        return getTitle();
    }

    /**
     * Same as {@link #getTitle()}.
     */
    public String getDefaultTitle() {
        return getTitle();
    }

    /**
     * Same as {@link #getTitle()}.
     */
    public String getCoverName() {
        return getTitle();
    }

    /**
     * Same as {@link #getName()}.
     */
    public String getShortName() {
        return getName();
    }

    /**
     * The questionnaire at the position in {@link #getCatalogs()}.
     */
    public FragenkatalogQuestionCatalog getCatalogAt(int index) {
        return getCatalogs().get(index);
    }

    /**
     * Same as {@link #getRequiredFreeName()}: the key column, which no other column may repeat.
     */
    public String getDefaultColumnName() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #getRequiredFreeName()}: the survey free field that holds the answer.
     */
    public String getAnswerField() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #getRequiredFreeName()}.
     */
    public String getSelectedKey() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #getSurveyFreeIndex(String)}.
     */
    public int getFreeAttributeIndex(String name) {
        return getSurveyFreeIndex(name);
    }

    /**
     * Same as {@link #getSurveyFreeIndex(String)}.
     */
    public int indexOf(String name) {
        return getSurveyFreeIndex(name);
    }

    /**
     * Same as {@link #getParticipantFreeIndex(String)}.
     */
    public int getOrderOf(String name) {
        return getParticipantFreeIndex(name);
    }

    /**
     * Same as {@link #getParticipantFreeName(int)}.
     */
    public String getFreeFieldLabel(int n) {
        return getParticipantFreeName(n);
    }

    /**
     * Same as {@link #getSubtitle()}: the grouping that related evaluations share.
     */
    public String getCode() {
        return getSubtitle();
    }

    /**
     * Same as {@link #findByCourseAndDates(Area2, String, Date, Date)}.
     */
    public static List<Evaluation> findByCode(Area2 area, String grouping, Date start, Date end) {
        return findByCourseAndDates(area, grouping, start, end);
    }
    /**
     * Drops the loaded state after a job has worked on this evaluation, so that its next use
     * reads it and its children from the database again.
     */
    public void release() {
        close();
    }

    /**
     * Same as {@link #release()}.
     */
    public void resetCache() {
        close();
    }

    /**
     * Same as {@link #reload()}.
     */
    public void reloadAll() {
        reload();
    }

    /**
     * Same as {@link #reload()}: reads the state (running, finished ...) again.
     */
    public void refreshState() {
        reload();
    }

    /**
     * Same as {@link #isColumnActive(ParticipantField)}.
     */
    public boolean usesAddressField(ParticipantField field) {
        return isColumnActive(field);
    }

    /**
     * Same as {@link #isColumnActive(ParticipantField)}.
     */
    public boolean isActive(ParticipantField field) {
        return isColumnActive(field);
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getProjectType() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getType() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getParticipantType()}.
     */
    public ParticipantType getMappingType() {
        return getParticipantType();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getSubject() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getProjectInfo() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}.
     */
    public Area2 getSubRegion() {
        return getArea();
    }

    /**
     * Same as {@link #getArea()}: the unit whose persons the evaluation's courses use.
     */
    public Area2 getUnit() {
        return getArea();
    }

    /**
     * Same as {@link #findByCourse(Area2)}.
     */
    public static Vector<Evaluation> findByArea(Area2 area) {
        return findByCourse(area);
    }

    /**
     * Same as {@link #findByCourse(Area2)}.
     */
    public static Vector<Evaluation> fromSubject(Area2 area) {
        return findByCourse(area);
    }

    /**
     * Same as {@link #findByCourse(Area2)}.
     */
    public static Vector<Evaluation> asList(Area2 area) {
        return findByCourse(area);
    }

    /**
     * Same as {@link #listByCourse(boolean, Area2)}.
     */
    public static List<Evaluation> findByArea(boolean archived, Area2 area) {
        return listByCourse(archived, area);
    }

    /**
     * Same as {@link #listByCourse(boolean, Area2)}.
     */
    public static List<Evaluation> findByProject(boolean archived, Area2 area) {
        return listByCourse(archived, area);
    }

    /**
     * Same as {@link #listByCourse(boolean, Area2)}.
     */
    public static List<Evaluation> findProjectsIn(boolean archived, Area2 area) {
        return listByCourse(archived, area);
    }

    /**
     * Same as {@link #listByCourse(boolean, Area2)}.
     */
    public static List<Evaluation> listForArea(boolean archived, Area2 area) {
        return listByCourse(archived, area);
    }

    /**
     * Same as {@link #listByCourseOptions(boolean, Area2, boolean)}.
     */
    public static List<Evaluation> findProjectsUnder(boolean archived, Area2 area, boolean fromSubareas) {
        return listByCourseOptions(archived, area, fromSubareas);
    }

    /**
     * Same as {@link #listArchived(boolean)}: all evaluations, archived or not as asked.
     */
    public static List<Evaluation> listAll(boolean archived) {
        return listArchived(archived);
    }

    /**
     * Same as {@link #listArchived(boolean)}.
     */
    public static List<Evaluation> loadAll(boolean archived) {
        return listArchived(archived);
    }

    /**
     * Same as {@link #listArchived(boolean)}.
     */
    public static List<Evaluation> findProjects(boolean archived) {
        return listArchived(archived);
    }

    /**
     * Same as {@link #findByCourseAndDates(Area2, String, Date, Date)}.
     */
    public static List<Evaluation> findBySubjectKeyAndDates(Area2 area, String grouping, Date start, Date end) {
        return findByCourseAndDates(area, grouping, start, end);
    }

    /**
     * Same as {@link #existsName(Area2, String, Evaluation)}.
     */
    public static boolean existsWithName(Area2 area, String proposedName, Evaluation currentEvaluation) {
        return existsName(area, proposedName, currentEvaluation);
    }

    /**
     * Same as {@link #compareByDate(Evaluation, Evaluation, boolean)}.
     */
    public static int compareEvaluations(Evaluation e1, Evaluation e2, boolean ascending) {
        return compareByDate(e1, e2, ascending);
    }

    /**
     * Same as {@link #activeFilterSql()}.
     */
    public static String getFilterCondition() {
        return activeFilterSql();
    }

    /**
     * Same as {@link #getDefault()}.
     */
    public static Evaluation getDefaultEvaluation() {
        return getDefault();
    }

    /**
     * Same as {@link #getCurrent()}.
     */
    public static Evaluation getCurrentContext() {
        return getCurrent();
    }

    /**
     * Same as {@link #getGlobal()}: the scope of the installation-wide settings.
     */
    public static Evaluation getGlobalScope() {
        return getGlobal();
    }

    /**
     * Same as {@link #getGlobal()}.
     */
    public static Evaluation getSettingsScope() {
        return getGlobal();
    }

    /**
     * Same as {@link #getGlobal()}.
     */
    public static Evaluation getAuditSettingKey() {
        return getGlobal();
    }

    /**
     * Same as {@link #getGlobal()}.
     */
    public static Evaluation getReportContext() {
        return getGlobal();
    }

    /**
     * Same as {@link #getGlobal()}.
     */
    public static Evaluation getSystemEvaluation() {
        return getGlobal();
    }

    /**
     * Same as {@link #noEvaluation()}.
     */
    public static Evaluation getNoEvaluation() {
        return noEvaluation();
    }

    /**
     * Same as {@link #noEvaluation()}.
     */
    public static Evaluation getNoSelection() {
        return noEvaluation();
    }

    /**
     * Same as {@link #noEvaluation()}.
     */
    public static Evaluation getEmpty() {
        return noEvaluation();
    }

    /**
     * Same as {@link #getTypeLabel()}.
     */
    public static String getColumnTitle() {
        return getTypeLabel();
    }

    /**
     * Same as {@link #getTypeLabel()}.
     */
    public static String getProjectLabel() {
        return getTypeLabel();
    }

    /**
     * Same as {@link #getTypeLabel()}.
     */
    public static String getEntityName() {
        return getTypeLabel();
    }

    /**
     * Whether this is the default evaluation, see {@link #getDefault()}.
     */
    public boolean isDefault() {
        return getDefault().equals(this);
    }

    /**
     * Same as {@link #isDefault()}.
     */
    public boolean isDefaultEval() {
        return isDefault();
    }

    /**
     * Same as {@link #isGlobal()}.
     */
    public boolean isGlobalScope() {
        return isGlobal();
    }

    /**
     * Same as {@link #getCode()}.
     */
    public String getEvaluationCode() {
        return getCode();
    }

    /**
     * Same as {@link #getNameAddon()}: the period suffix appended to the evaluation's name.
     */
    public String getPeriodSuffix() {
        return getNameAddon();
    }

    /**
     * Same as {@link #setNameAddon(String)}.
     */
    public void setPeriodSuffix(String suffix) {
        setNameAddon(suffix);
    }

    /**
     * Same as {@link #setLanguages(List)}.
     */
    public void setSelectedLanguages(List<Language> languages) {
        setLanguages(languages);
    }

    /**
     * Same as {@link #setModified2()}.
     */
    public void markChanged() {
        setModified2();
    }

    /**
     * Same as {@link #persist()}.
     */
    public boolean store() {
        return persist();
    }

    /**
     * Same as {@link #persist()}.
     */
    public boolean commit() {
        return persist();
    }

    /**
     * Same as {@link #persist()}.
     */
    public boolean flush() {
        return persist();
    }

    /**
     * Same as {@link #persist()}.
     */
    public boolean flushChanges() {
        return persist();
    }

    /**
     * Same as {@link #getParticipantFreeName(int)}.
     */
    public String getFreeLabel(int n) {
        return getParticipantFreeName(n);
    }

    /**
     * Same as {@link #setParticipantFreeName(int, String)}.
     */
    public void setFreeLabel(int n, String label) {
        setParticipantFreeName(n, label);
    }

    /**
     * Same as {@link #getParticipantFreeDescription(int)}: the label shown in place of the
     * configured name.
     */
    public String getFreeLabelDefault(int n) {
        return getParticipantFreeDescription(n);
    }

    /**
     * Same as {@link #setParticipantFreeDescription(int, String)}.
     */
    public void setFreeLabelDefault(int n, String label) {
        setParticipantFreeDescription(n, label);
    }

    /**
     * Same as {@link #getParticipantFreeName(int)}.
     */
    public String getFieldName(int n) {
        return getParticipantFreeName(n);
    }

    /**
     * Same as {@link #getParticipantFreeIndex(String)}.
     */
    public int getFieldIndex(String name) {
        return getParticipantFreeIndex(name);
    }

    /**
     * Same as {@link #getParticipantFreeIndex(String)}.
     */
    public int getColumnIndex(String name) {
        return getParticipantFreeIndex(name);
    }

    /**
     * Same as {@link #getParticipantFreeIndex(String)}.
     */
    public int getValueIndex(String name) {
        return getParticipantFreeIndex(name);
    }

    /**
     * Same as {@link #getAttributeIndex(String)}.
     */
    public int getAttributeColumn(String name) {
        return getAttributeIndex(name);
    }

    /**
     * Same as {@link #getCommentCount()} of the comment statistics.
     */
    public Integer getCommentCount() {
        return commentStats.getCommentCount();
    }

    /**
     * Same as {@link #getTokenTotal()}.
     */
    public int getTokenCount() {
        return getTokenTotal();
    }

    /**
     * Same as {@link #countByResponseType(ResponseCountType)}.
     */
    public int getRatingCount(ResponseCountType type) {
        return countByResponseType(type);
    }

    /**
     * The participants the whole project surveys, see {@link #getParticipantCount()}: what a
     * wave's response rate is measured against where waves are not assigned.
     */
    public int getTotalResponseCount() {
        return getParticipantCount();
    }

    /**
     * Same as {@link #hasResponses()}.
     */
    public boolean hasRatings() {
        return hasResponses();
    }

    /**
     * Same as {@link #hasResponses()}.
     */
    public boolean hasAnswers() {
        return hasResponses();
    }

    /**
     * Same as {@link #getCourses()}.
     */
    public List<Course> getAllCourses() {
        return getCourses();
    }

    /**
     * Same as {@link #getCourses()}.
     */
    public List<Course> getExams() {
        return getCourses();
    }

    /**
     * Same as {@link #getCourses()}: the surveys whose ids the vote queries use.
     */
    public List<Course> getSurveyIds() {
        return getCourses();
    }

    /**
     * Same as {@link #getFirstCourse()}.
     */
    public Course getMainCourse() {
        return getFirstCourse();
    }

    /**
     * Same as {@link #getFirstCourse()}.
     */
    public Course getSingleVeranstaltung() {
        return getFirstCourse();
    }

    /**
     * Same as {@link #getCoursesByCategory(Category)}.
     */
    public List<Course> coursesOfCategory(Category category) {
        return getCoursesByCategory(category);
    }

    /**
     * Same as {@link #getCoursesByType(CourseType)}.
     */
    public List<Course> coursesOfType(CourseType type) {
        return getCoursesByType(type);
    }
    /**
     * Same as {@link #getState()}: whether the evaluation runs on the portal.
     */
    public EvaluationState getConnectionState() {
        return getState();
    }

    /**
     * Same as {@link #setState(EvaluationState)}.
     */
    public void setConnectionState(EvaluationState state) {
        setState(state);
    }

    /**
     * Saves the state set through {@link #setConnectionState(EvaluationState)}.
     */
    public boolean persistState() {
        return persist();
    }

    /**
     * Same as {@link #countQuestionnaires()}: the paper questionnaires of all courses.
     */
    public int countPaperQuestionnaires() {
        return countQuestionnaires();
    }

    /**
     * Same as {@link #getRequiredFreeName()}: the free participant field that holds the category.
     */
    public String getCategoryField() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #refreshCourses()}: the categories are the courses of the survey.
     */
    public void refreshCategories() {
        refreshCourses();
    }

    /**
     * Same as {@link #getSurveyType()}.
     */
    public SurveyType getEvaluationMode() {
        return getSurveyType();
    }

    /**
     * Same as {@link #getAllLanguages()}: the course languages and those of the catalogs.
     */
    public List<Language> getExtraLanguages() {
        return getAllLanguages();
    }
    /**
     * Same as {@link #countCourses()}.
     */
    public int getCount() {
        return countCourses();
    }

    /**
     * Drops the loaded mail logs after the token mail log was deleted, see
     * {@link #resetMailLogs()}.
     */
    public void markTokenMailLogDeleted() {
        resetMailLogs();
    }
    /**
     * Same as {@link #getPaperSettings(QuestionnaireKind)}.
     */
    public PaperSettings2 getSection(QuestionnaireKind kind) {
        return getPaperSettings(kind);
    }

    /**
     * Same as {@link #getPaperSettings(QuestionnaireKind)}: the standard paper settings of the kind.
     */
    public PaperSettings2 getStandardSetting(QuestionnaireKind kind) {
        return getPaperSettings(kind);
    }

    /**
     * Same as {@link #setReportSection(PaperSettings2)}: makes the settings the standard ones.
     */
    public void setStandardSetting(PaperSettings2 settings) {
        setReportSection(settings);
    }

    /**
     * Same as {@link #getPaperSettings(QuestionnaireKind)}.
     */
    public PaperSettings2 findByKind(QuestionnaireKind kind) {
        return getPaperSettings(kind);
    }

    /**
     * Same as {@link #getPaperSettings(QuestionnaireKind)}.
     */
    public PaperSettings2 getSettingsFor(QuestionnaireKind kind) {
        return getPaperSettings(kind);
    }

    /**
     * Same as {@link #getPaperSettings(QuestionnaireKind)}.
     */
    public PaperSettings2 getQuestionnaire(QuestionnaireKind kind) {
        return getPaperSettings(kind);
    }

    /**
     * Same as {@link #isCoverLetterAdjustDuplex()}.
     */
    public boolean isCoverLetterDuplex() {
        return isCoverLetterAdjustDuplex();
    }

    /**
     * Same as {@link #isCoverLetterAdjustDuplex()}: whether the cover letter is merged for duplex
     * printing.
     */
    public boolean isDuplex() {
        return isCoverLetterAdjustDuplex();
    }

    /**
     * Whether several questionnaires printed into one file are adjusted for duplex printing.
     */
    public boolean isDuplexEnabled() {
        return PaperPrintSettings.multiQuestsDuplex.readBoolean((TextStore) this);
    }

    /**
     * Drops the loaded course languages after the languages of a course changed, see
     * {@link #resetLanguages()}.
     */
    public void markLanguages() {
        resetLanguages();
    }

    /**
     * Drops the loaded course list after a course was added, see {@link #resetCourseStats()}.
     */
    public void resetFlags() {
        resetCourseStats();
    }

    /**
     * Same as {@link #getId()}: the id under which the shortlinks and portal texts of the
     * evaluation are stored.
     */
    public Integer getIdentifier() {
        return getId();
    }

    /**
     * Same as {@link #getIdentifier()}.
     */
    public Integer getLanguageId() {
        return getId();
    }

    /**
     * Same as {@link #getIdentifier()}: the id that prefixes the evaluation's passwords.
     */
    public Integer getPrefixId() {
        return getId();
    }
    /**
     * Same as {@link #getId()}: the evaluation id from which loading all courses starts.
     */
    public Integer getRoot() {
        return getId();
    }
    /**
     * Whether the area of the evaluation is hidden, see {@link Area2#isHidden()}.
     */
    public boolean isAreaHidden() {
        return getArea().isHidden();
    }

    /**
     * An evaluation counts as hidden when its area is, see {@link #isAreaHidden()}.
     */
    public boolean isHidden() {
        return isAreaHidden();
    }
    /**
     * A copy of the mail log entries, see {@link #getMailLogs(boolean)}, which callers may change.
     */
    public Map<String, MailLogEntry> getEmailTokens(boolean withResults) {
        return new LinkedHashMap<>(getMailLogs(withResults));
    }

    /**
     * The mail log entries of both kinds in one map, see {@link #getMailLogs(boolean)}.
     */
    public Map<String, MailLogEntry> getEmailLogEntries() {
        Map<String, MailLogEntry> entries = new LinkedHashMap<>(getMailLogs(true));
        entries.putAll(getMailLogs(false));
        return entries;
    }

    /**
     * Same as {@link #resetTokenStats()}.
     */
    public void clearTokenCache() {
        resetTokenStats();
    }

    /**
     * Drops the loaded rating figures of the project and of its courses, so that they are read
     * again, see {@link #resetAllStats()} and {@link #refreshCourses()}.
     */
    public void reloadRatings() {
        resetAllStats();
        refreshCourses();
    }

    /**
     * Same as {@link #getSurveyType()}; reading it fills in and saves a missing survey mode. The exam
     * program, which reads it after an upload too, has no survey mode: null there.
     */
    public SurveyType getEvaluationType() {
        return Initializer.isKlaus() ? null : getSurveyType();
    }

    /**
     * Same as {@link #setParticipantsFile(String)}: the participants file named by an import.
     */
    public void setParticipants(String filePath) {
        setParticipantsFile(filePath);
    }

    /**
     * Same as {@link #isFreeNameExportable(int, boolean)}.
     */
    public boolean isFreeValueVisible(int n, boolean freeAnalysis) {
        return isFreeNameExportable(n, freeAnalysis);
    }

    /**
     * Same as {@link #setWebDebug(boolean)}: shows the keys of the texts in the portal.
     */
    public void setKeyNamesVisible(boolean visible) {
        setWebDebug(visible);
    }

    /**
     * Same as {@link #hasParticipantLimit()}: whether the participation of the groups is limited.
     */
    public boolean hasAnyCheckedGroup() {
        return hasParticipantLimit();
    }

    /**
     * The participant free column that links the participants with the categories, see
     * {@link #getRequiredFreeName()}; null when the survey has no categories.
     */
    public String getFreeColumnPrefix() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #getSurveyFreeName(int)}: the name of the survey free field, asked as a
     * question in the exports.
     */
    public String getFreeQuestion(int n) {
        return getSurveyFreeName(n);
    }

    /**
     * The evaluation whose server settings hold the SSL key store, the same one that
     * {@link Application#start()} reads it from: the storage, also with a project open.
     */
    public static Evaluation getKeyStorePassword() {
        return getStorage();
    }

    /**
     * Same as {@link #getIdentifier()}: the id under which the portal links of the evaluation are
     * stored.
     */
    public Integer getPortal() {
        return getIdentifier();
    }

    /**
     * Same as {@link #getImmediateResultConfigs()}: the charts of the immediate results.
     */
    public List<ChartConfig> getChartConfigs() {
        return getImmediateResultConfigs();
    }

    /**
     * Same as {@link #getChartConfigs()}.
     */
    public List<ChartConfig> getCharts() {
        return getChartConfigs();
    }

    /**
     * Same as {@link #setImmediateResultConfigs(List)}.
     */
    public void setChartConfigs(List<ChartConfig> configs) {
        setImmediateResultConfigs(configs);
    }

    /**
     * Same as {@link #getCatalogs()}: the question catalogs whose questions the evaluation asks.
     */
    public List<FragenkatalogQuestionCatalog> getQuestionBlocks() {
        return getCatalogs();
    }

    /**
     * Same as {@link #getId()}: the evaluation whose sum data is updated.
     */
    public Integer getProject() {
        return getId();
    }

    /**
     * Same as {@link #getId()}: the number under which the plausibility changes of the evaluation
     * are summed up.
     */
    public Integer getCurrentUserNo() {
        return getId();
    }

    /**
     * The key of the evaluation's kind in the job logs: "storage" for the coordination of the
     * whole installation, "unpubeval" for an area's coordination, else the name.
     */
    public String getTypeKey() {
        if (equals(getCoordinatorMarker())) {
            return "storage";
        }
        if (isAreaCoordinator()) {
            return "unpubeval";
        }
        return getName();
    }

    /**
     * The name of the evaluation's area, see {@link #getArea()}.
     */
    public String getDefaultArea() {
        return getArea().getName();
    }

    /**
     * Same as {@link #getArea()}: the area that accounts copied to this evaluation belong to.
     */
    public Area2 getDefaultCategory() {
        return getArea();
    }

    /**
     * The id of the evaluation as text, by which courses are grouped.
     */
    public String getKvvId() {
        return String.valueOf(getId());
    }

    /**
     * Same as {@link #getRequiredFreeName()}: the participant free column that holds the
     * categories and so takes no values of its own.
     */
    public String getNoValueLabel() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #getRequiredFreeName()}: the free field that assigns the paper questionnaires.
     */
    public String getSelectedFieldName() {
        return getRequiredFreeName();
    }

    /**
     * Same as {@link #getLanguages()}: the languages in which the evaluation's settings are kept.
     */
    public List<Language> getLanguageSettings() {
        return getLanguages();
    }

    /**
     * Same as {@link #getLanguages()}.
     */
    public List<Language> getStorageRoot() {
        return getLanguages();
    }

    /**
     * The entry of the coordination of the whole installation, the shared storage evaluation, see
     * {@link #getStorage()}.
     */
    public static Evaluation getCoordinatorMarker() {
        return getStorage();
    }

    /**
     * The placeholder evaluation of a preview without a chosen evaluation, see
     * {@link #noEvaluation()}.
     */
    public static Evaluation getSimulationEval() {
        return noEvaluation();
    }

    /**
     * Whether this is one of an area's evaluations, published or unpublished, see
     * {@link #isGlobal()}; they stand for the area's coordination.
     */
    public boolean isAreaCoordinator() {
        return isGlobal();
    }

    /**
     * Whether this evaluation stands for a coordination, of the installation or of an area.
     */
    public boolean isCoordinated() {
        return equals(getCoordinatorMarker()) || isAreaCoordinator();
    }

    /**
     * Same as {@link #isCoordinated()}: a coordination entry is no project of its own.
     */
    public boolean isPlaceholder() {
        return isCoordinated();
    }

    /**
     * Same as {@link #getState()}: whether the evaluation runs on the portal.
     */
    public EvaluationState getPortalState() {
        return getState();
    }

    /**
     * Same as {@link #getCountForCategory(Course)}: the participants to whom the course (category)
     * is assigned.
     */
    public Integer getResponseCount(Course course) {
        return getCountForCategory(course);
    }

    /**
     * Same as {@link #getParticipantCount()}: the anonymous participants (groups) of the project.
     */
    public Integer getAnonymousCount() {
        return getParticipantCount();
    }

    /**
     * Same as {@link #getParticipantCount()}: the anonymous participants of the global token.
     */
    public Integer getAnonymousParticipantCount() {
        return getParticipantCount();
    }

    /**
     * Whether participant records exist for the evaluation.
     */
    public boolean hasParticipants() {
        return participantStats.getParticipantCount() > 0;
    }

    /**
     * Same as {@link #hasParticipants()}: the groups or persons that get a cover letter.
     */
    public boolean hasGroups() {
        return hasParticipants();
    }

    /**
     * Same as {@link #hasVarQuest()}: whether questions may use respondent variables.
     */
    public boolean hasRespondentVariables() {
        return hasVarQuest();
    }

    /**
     * Same as {@link #hasVarQuest()}: whether question texts may hold $$ placeholders of
     * respondent variables.
     */
    public boolean allowsPlaceholders() {
        return hasVarQuest();
    }

    /**
     * Same as {@link #isMailLogEmpty()}: no mail log is kept for this evaluation.
     */
    public boolean isEmailLogBlocked() {
        return isMailLogEmpty();
    }

    /**
     * Same as {@link #resetAllStats()}: the counts and states after a course changed.
     */
    public void resetStatus() {
        resetAllStats();
    }

    /**
     * Same as {@link #resetLanguages()}: the course languages after a course changed.
     */
    public void resetDescriptions() {
        resetLanguages();
    }

    /**
     * Same as {@link #resetParticipantStats()}: the participant counts per category after a
     * course changed.
     */
    public void markStatus() {
        resetParticipantStats();
    }

    /**
     * Same as {@link #persistState()}: saves the connection state set before.
     */
    public boolean activate() {
        return persistState();
    }

    /**
     * Same as {@link #getDate()}: the time of the newest rating.
     */
    public Date getLastRatingTime() {
        return getDate();
    }

    /**
     * Same as {@link #getResponseKind()}: the kind of the newest rating.
     */
    public ResponseCountType getLastRatingKind() {
        return getResponseKind();
    }

    /**
     * Same as {@link #getAnswerCount()}: the answers given in the evaluation.
     */
    public Integer countAnsweredQuestions() {
        return getAnswerCount();
    }

    /**
     * The images and documents uploaded for the evaluation, of every type.
     */
    public Integer countUploadedImages() {
        return StreamEx.of(ImageType2.values()).mapToInt(type -> getDocuments(type).size()).sum();
    }

    /**
     * Same as {@link #getDocuments(ImageType2)}.
     */
    public List<EvalImage> listImages(ImageType2 type) {
        return getDocuments(type);
    }

    /**
     * Same as {@link #getId()}: the evaluation under which uploaded images are stored.
     */
    public int getPlace() {
        return getId();
    }

    /**
     * Same as {@link #getTokenTotal()}: the access passwords of the evaluation.
     */
    public int getPassword() {
        return getTokenTotal();
    }

    /**
     * Same as {@link #getUsedTokenTotal()}: the access passwords that were used.
     */
    public int getUsedPassword() {
        return getUsedTokenTotal();
    }

    /**
     * Same as {@link #getStandardTokenCount()}: the access passwords made for the evaluation.
     */
    public int countPasswords() {
        return getStandardTokenCount();
    }

    /**
     * Groups the courses by their lecturer, keeping the order in which they come.
     */
    public Map<Person, List<Course>> countByPerson(List<Course> courses) {
        Map<Person, List<Course>> byPerson = new LinkedHashMap<>();
        for (Course course : courses) {
            byPerson.computeIfAbsent(course.getLecturer(), p -> new ArrayList<>()).add(course);
        }
        return byPerson;
    }

    /**
     * Same as {@link #getDefault()}: the storage evaluation, created on first use.
     */
    public static Evaluation createDefault() {
        return getDefault();
    }

    /**
     * The placeholder key of a participant free field, its column name (free1 to free5).
     */
    public String getCustomFieldKey(int n) {
        return ParticipantField.valueOf("FREE" + n).getDbName();
    }

    /**
     * The area whose published evaluation passes its images and settings on to this one: the
     * parent area for the published evaluation of an area, else the own area.
     */
    public Area2 getParentGroup() {
        Area2 area = getArea();
        return equals(area.getPublishedEvaluations()) ? area.getParent() : area;
    }

    /**
     * Whether this is the published evaluation of the root area, which inherits from none.
     */
    public boolean isTopLevel() {
        Area2 area = getArea();
        return Area2.ROOT_ID.equals(area.getNumber()) && equals(area.getPublishedEvaluations());
    }

    /**
     * Drops the loaded token and participant figures after access data was deleted.
     */
    public void clearAccessData() {
        resetTokenStats();
        resetParticipantStats();
    }

    /**
     * Reads the evaluation from the database unless it is loaded already.
     */
    public void loadDetails() {
        load();
    }

    /**
     * Same as {@link #reload()}.
     */
    public void reloadCache() {
        reload();
    }

    /**
     * Whether the evaluation exists in the database.
     */
    public boolean isPresent() {
        return getIdValue() != null;
    }

    /**
     * Whether the evaluation belongs to a QuestorPro installation, see
     * {@link Initializer#isQuestorPro()}.
     */
    public boolean isQuestorPro() {
        return Initializer.isQuestorPro();
    }

    /**
     * Same as {@link #getKind()}: the period of the evaluation.
     */
    public GlobalEvaluation getPeriod() {
        return getKind();
    }

    /**
     * Same as {@link #getArea()}: the area whose groupings (ranges) the evaluation may belong to.
     */
    public Area2 getRankingProfile() {
        return getArea();
    }

    /**
     * Same as {@link #getSubtitle()}: the grouping (range) of the evaluation within its area.
     */
    public String getSelectedRange() {
        return getSubtitle();
    }

    /**
     * Same as {@link #setSubtitle(String)}: puts the evaluation into a grouping (range) of its
     * area.
     */
    public void setRankingProfile(String range) {
        setSubtitle(range);
    }

    /**
     * Whether the participants are anonymous groups, whose statistics a report may show.
     */
    public boolean isGroupingEnabled() {
        return getParticipantType().usesGroups();
    }

    /**
     * Links the catalog to the evaluation and moves it to the given place, see
     * {@link #addCatalog(FragenkatalogQuestionCatalog)}.
     */
    public void addCatalog(FragenkatalogQuestionCatalog catalog, int place) {
        addCatalog(catalog);
        moveCatalog(catalog, place);
    }

    /**
     * Same as {@link #refreshCatalogs()}: writes the places of the linked catalogs.
     */
    public void updateCatalogOrder() {
        refreshCatalogs();
    }

    /**
     * Same as {@link #getFontSize()}: the font size the cover letter fields are stamped with.
     */
    public int getLayerCount() {
        return getFontSize();
    }

    /**
     * Same as {@link #getFreeValue(int)}.
     */
    public String getValue(int n) {
        return getFreeValue(n);
    }

    /**
     * Same as {@link #hasResults()}.
     */
    public boolean getResultType() {
        return hasResults();
    }

    /**
     * Whether the questionnaires are printed for single participants, see
     * {@link ParticipantType#usesParticipants()}.
     */
    public boolean requiresParticipantSheets() {
        return getParticipantType().usesParticipants();
    }

    /**
     * Drops the loaded participant and rating figures after the participants and results were
     * deleted.
     */
    public void resetExtra() {
        resetParticipantStats();
        resetAllStats();
    }

    /**
     * Same as {@link #getIdentifier()}: the id by which the portal link of the evaluation is
     * resolved.
     */
    public Integer getPortalUrl() {
        return getIdentifier();
    }

    /**
     * Whether the web styles come from the parent areas while the evaluation's own switch is off:
     * every evaluation of an area. The root area's evaluations, the top-level one too, take the
     * built-in defaults then (see WebStylesQuestor.getValue).
     */
    public boolean inheritsStyles() {
        return getArea() != null;
    }

    /**
     * Whether the evaluation was activated on the portal: it runs there or its results are
     * published there.
     */
    public boolean isRemote() {
        EvaluationState state = getState();
        return state == EvaluationState.RUN || state == EvaluationState.FINISHED;
    }

    /**
     * Same as {@link #getId()}: the order in which the evaluations were created.
     */
    public Integer getOrder() {
        return getId();
    }
}
