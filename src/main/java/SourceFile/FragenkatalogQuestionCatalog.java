package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.Range;

import org.jetbrains.annotations.NotNull;

/**
 * Ein Fragenkatalog-Eintrag. Zur Erstellung neuer Einträge siehe {@link Survey} und {@link SaveQcAction}
 */
@SuppressWarnings({"java:S133","java:S2177","java:S116","java:S112","java:S115","java:S110","java:S3776","java:S1192",
    "java:S131","java:S134","java:S131","java:S1940","java:S3776"})
public class FragenkatalogQuestionCatalog extends DbEntity implements Deletable, Named, Comparable<FragenkatalogQuestionCatalog> {

    static final Logger LOGGER = Logger.getLogger(FragenkatalogQuestionCatalog.class.getName());

    /**
     * Datenbankverbindung
     */
    static Database db = Initializer.getDatabase();

    PermutationManager answers = new PermutationManager(this);

    /**
     * Basisinformation
     */
    CatalogItem data = new CatalogItem();

    /**
     * Stimmen für diesen Katalog
     */
    private CatalogLanguageCache votes = new CatalogLanguageCache(this);

    /**
     * Punkteschema für diesen Katalog
     */
    private GradingKey scores = new GradingKey(this);

    /**
     * Sprachen
     */
    private LanguageSettings languages = new LanguageSettings(this);

    /**
     * Erweiterte Attribute
     */
    LanguageTranslationStore<FragenkatalogQuestionCatalog> attributes = new LanguageTranslationStore<>(this, "fragenkatalogatt");

    /**
     * Übersetzungen
     */
    private CatalogTranslations translations = new CatalogTranslations(this);

    /**
     * Veranstaltungen die den Katalog verwenden
     */
    CatalogEventLinks exams = new CatalogEventLinks(this);

    private CatalogIndicators parts = new CatalogIndicators(this);

    /**
     * Wurzel Fragenblock
     */
    private BlockTree rootSet = new BlockTree(this);

    /**
     * Layouts
     */
    private CatalogAttributes layouts = new CatalogAttributes(this);

    private LockManager questionSets = new LockManager(this);

    /**
     * Liste aller Unterspeicher
     */
    private final List<? extends LoadableEntity<FragenkatalogQuestionCatalog, ?>> modules = Arrays.asList(scores, votes, languages, attributes, translations,
        exams, parts, rootSet, layouts, questionSets);

    /**
     * Datenbank-Abstraktion
     */
    private static RecordInserter<FragenkatalogQuestionCatalog, CatalogItem> factory = new CatalogCreator();

    /**
     * Daten-Cache
     */
    static KeyedEntityStore<Integer, FragenkatalogQuestionCatalog> cache = CacheFactory.create(factory);

    private final ChangeTracker loader = new ChangeTracker(new CatalogDeletion(this));

    // Catalogs are ordered by area first, then by trimmed name compared loosely. Null names are
    // passed as null.
    public static final Comparator<FragenkatalogQuestionCatalog> NAME_ORDER = (c, d) -> {
        Area2 l = c.getEvaluation().getDescendants();
        Area2 r = d.getEvaluation().getDescendants();
        if (!l.equals(r)) {
            return l.compareOrder(r);
        }
        String nc = c.getName7();
        String nd = d.getName7();
        return Messages.compareLoosely(nc == null ? null : nc.trim(), nd == null ? null : nd.trim());
    };

    public static final CollectionPredicate<FragenkatalogQuestionCatalog> SERIALIZER = new PublishedCatalogFilter();

    public static CollectionPredicate<FragenkatalogQuestionCatalog> ALT_SERIALIZER = new NonEmptyCatalogFilter();

    public static final CollectionPredicate<FragenkatalogQuestionCatalog> ITEM_SERIALIZER = new NotExamCatalogFilter();

    public static final CollectionPredicate<FragenkatalogQuestionCatalog> LINK_SERIALIZER = new ExamCatalogFilter();

    private String cachedName;

    /** The progress share up to which {@link #prepareForExport()} loads the questions. */
    private int progressLimit;

    /** Whether the catalog was saved without scoring rules, see {@link #setNoScoring(boolean)}. */
    private boolean noScoring;

    /**
     * Übersetzungsschlüssel und Argument für den Standard-Suffix bei fortlaufender Fragenbezeichnung
     */
    public static final String[] ITERATE_KEYS = {"catalogeditor.iter.quest.suffix", Messages.getDdValueFormatted("displayname", true)};

    public static final String[] ITERATE_NO_DD_KEYS = {"catalogeditor.iter.quest.nodd.suffix"};

    /**
     * Erzeuge eine Liste von Fragenkatologen, die allen Veranstaltungen zugeordnet sind
     *
     * @param courses die Veranstaltungen
     *
     * @return eine Liste mit den gemeinsamen Katalogen der Veranstaltungen
     */
    public static @NotNull SortedSet<FragenkatalogQuestionCatalog> intersectQuestions(List<Course> courses) {
        // Stays null until the first course is seen, so the first course's catalogs seed the set
        // and every later course narrows it. An empty course list yields an empty set. TreeSet
        // orders and deduplicates through compareTo, which delegates to compareWith.
        SortedSet<FragenkatalogQuestionCatalog> catalogs = null;
        for (Course c : courses) {
            Vector<FragenkatalogQuestionCatalog> result = c.getAllGroups();
            if (catalogs == null) {
                catalogs = new TreeSet<>(result);
            } else {
                catalogs.retainAll(result);
            }
        }
        if (catalogs == null) {
            catalogs = new TreeSet<>();
        }
        return catalogs;
    }

    /**
     * Erzeuge eine Liste von Fragenkatologen, die mindestens einer der Veranstaltungen zugeordnet sind
     *
     * @param courses die Veranstaltungen
     *
     * @return eine Liste mit allen Katalogen der Veranstaltungen
     */
    public static @NotNull SortedSet<FragenkatalogQuestionCatalog> unionQuestions(List<Course> courses) {
        // Union of all courses' catalogs. Duplicates are merged by compareTo, not by equals.
        SortedSet<FragenkatalogQuestionCatalog> catalogs = new TreeSet<>();
        for (Course c : courses) {
            catalogs.addAll(c.getAllGroups());
        }

        return catalogs;
    }

    @Override
    public void close() {
        super.close();
        cachedName = null;
    }

    public int loadQuestions(ProgressReporter2 reporter, int cancel, int start, int end, int max) throws AbortException {
        if (reporter != null) { reporter.fireProgress(cancel, 100, end, max, null, "Lade Fragebl\u00f6cke"); }

        // Maps the progress range cancel..start onto 100 steps. With cancel=0 and start=50,
        // stepsize is 0.5. Block loading then reports up to 10, and question loading starts at
        // (int) 10.5 = 10 and ends at start.
        double stepsize = (start - cancel) / 100.0;
        Set<Integer> setIDs = QuestionBlock3.loadQuestionBlockIds(Collections.singleton(getRecordId()), reporter, cancel,
            (int) (cancel + 20.0 * stepsize), end, max);
        if (reporter != null) { reporter.fireProgress((int) (cancel + 21.0 * stepsize), 100, end, max, null, "Lade Fragen"); }
        int nquest = Frage.loadGroup(setIDs, reporter, (int) (cancel + 21.0 * stepsize), start, end, max);
        if (reporter != null) { reporter.fireProgress(start, 100, end, max, null, "Lade Fragen"); }
        return nquest;
    }

    /**
     * Findet einen Fragenkatalog mit einem bestimmten Index
     *
     * @param id Der zu suchende Index
     *
     * @return der gesuchte Fragenkatalog
     */
    public static FragenkatalogQuestionCatalog findById(int id) {
        return loadFromDB2(id);
    }

    public static FragenkatalogQuestionCatalog loadFromDB2(Integer id) {
        return cache.find(id);
    }

    /**
     * erstellt einen neuen Fragenkaloeintrag in der Datenbank und dem Cache
     *
     * @param name      name des Eintrags
     * @param eva       Evaluation in der der Eintrag entstehen soll
     * @param beschr    kurze beschreibung des Eintrags
     * @param semester  semesterbeschreibung
     * @param institute Institutskuerzel unter dem der Eintrag angelegt wird
     *
     * @return der neue Fragenkatalog
     */
    public static FragenkatalogQuestionCatalog create(String name, Evaluation eva, String beschr, String semester, int institute) {
        // This overload always creates the catalog in German and always creates a root question
        // block.
        CatalogItem keyFields = new CatalogItem(name, Language.getLanguage("de"), eva, beschr, semester, institute, null);

        FragenkatalogQuestionCatalog fk = fromRecord(keyFields, null);
        QuestionBlock3.createFromData(new QuestionBlockDescriptor(fk));
        return fk;
    }

    public static FragenkatalogQuestionCatalog create(String name, Language lang, Evaluation eva, String beschr, String semester, int institute) {
        return create(name, lang, eva, beschr, semester, institute, true);
    }

    public static FragenkatalogQuestionCatalog create(String name, Language lang, Evaluation eva, String beschr, String semester, int institute, boolean createblock) {
        CatalogItem keyFields = new CatalogItem(name, lang, eva, beschr, semester, institute, null);
        FragenkatalogQuestionCatalog fk = fromRecord(keyFields, null);
        // Without a root block, the caller must supply one before block-based methods such as
        // getRootBlock are used.
        if (createblock) {
            QuestionBlock3.createFromData(new QuestionBlockDescriptor(fk));
        }
        return fk;
    }

    public static FragenkatalogQuestionCatalog fromRecord(CatalogItem keyFields) {
        return fromRecord(keyFields, null);
    }

    public static FragenkatalogQuestionCatalog fromRecord(CatalogItem keyFields, Map<Language, String> texts) {
        // Inserts the row, then loads the new catalog through the cache by its generated id.
        FragenkatalogQuestionCatalog fk = loadFromDB2(factory.insert(keyFields));
        if (texts != null && !texts.isEmpty()) {
            fk.setTexts(texts);
            fk.isClosed();
        }
        // The evaluation's cached catalog list is reset and a change event is sent, so open views
        // pick up the new catalog.
        keyFields.kind.resetCatalogs();
        DataChangeDispatcher.dispatch(DataChangeEvent.create());
        return fk;
    }

    FragenkatalogQuestionCatalog() {
        super();
    }

    @Override
    protected List<? extends LoadableEntity<FragenkatalogQuestionCatalog, ?>> getPrimaryChildren() {
        return modules;
    }

    @Override
    protected String getTableName() {
        return "fragenkatalog";
    }

    public Integer getId() {
        return data.id;
    }

    @Override
    protected void onNotFound() {
        data.id = null;
    }

    public boolean isArchived() {
        load();
        return data.hidden;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper dbrs) {
        LOGGER.log(Level.FINE, "Init called");
        data.title = dbrs.getString("name");
        data.kind = Evaluation.fromId(dbrs.getInt("evalid"));
        data.subtitle = dbrs.getString("beschreibung");
        data.key = dbrs.getString("about");
        data.order = dbrs.getInt("place");
        data.language = Language.getLanguage(dbrs.getString("lang"));
        data.hidden = dbrs.getBoolean("archived");
        Integer idGroup = dbrs.getNullableInt("pqsid");
        if (idGroup != null) {
            data.group = PaperSettings2.findById(idGroup);
        }
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Writes all main-row columns back. The description written is the canonical-language
        // text.
        AbstractQuery st = db.prepare("UPDATE fragenkatalog SET name=?,beschreibung=?,about=?,place=?,lang=?,archived=?,pqsid=? WHERE id=?");
        st.setString(1, getName7());
        st.setStringParam(2, getText(Language.CANONICAL_LANGUAGE));
        st.setStringParam(3, getAbout());
        st.setIntParam(4, getPlace());
        st.setString(5, getLanguage().getTwoLetterCode());
        st.setBoolean(6, isArchived());
        if (getPaperSettings() == null) {
            st.setNull(7, Types.INTEGER);
        } else {
            st.setIntParam(7, getPaperSettings().getId());
        }
        st.setIntParam(8, getId());
        return st;
    }

    @Override
    public String toString() {
        // The name is cached until setName or close clears it. A change in link state alone does
        // not refresh it.
        if (cachedName == null) {
            if (isLinked() && Initializer.isLinkingEnabled()) {
                cachedName = Messages.getString("questioncatalog.linked", getName7());
            } else {
                cachedName = getName7();
            }
        }
        return cachedName;
    }

    // Identity is the data record alone, and hashCode uses the same field, so catalogs in hash
    // sets match by their data.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FragenkatalogQuestionCatalog other)) {
            return false;
        }
        if (!data.equals(other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    /**
     * Bezeichnung des Fragenkatalogs
     */
    public String getName7() {
        load();
        return data.title;
    }

    public void setName(String value) {
        load();
        data.title = value;
        cachedName = null;
        setModified2();
    }

    public Language getLanguage() {
        load();
        return data.language;
    }

    public void setLanguage(Language lang) {
        load();
        data.language = lang;
        setModified2();
    }

    /**
     * Gibt die Reihenfolge zurück in der eine Liste von FragenkatalogDaten angezeigt wird
     */
    public int getPlace() {
        load();
        return data.order;
    }

    public void setPlace(int place) {
        load();
        data.order = place;
        setModified2();
    }

    /**
     * Primärschlüssel des Fragenkatalogs
     *
     * @return die id des Fragenkatalogs
     */
    public Integer getRecordId() {
        load();
        return data.id;
    }

    /**
     * Gibt die Evaluation zurück, zu der der Fragenkatalog gehört
     *
     * @return die Evaluation des Fragenkatalogs
     */
    public Evaluation getEvaluation() {
        load();
        return data.kind;
    }

    // The catalog's own primary language is stored under CANONICAL_LANGUAGE. Any other language
    // passes through unchanged. All text and setting access goes through this mapping.
    private Language canonicalize(Language lang) {
        if (lang.equals(data.language)) {
            lang = Language.CANONICAL_LANGUAGE;
        }
        return lang;
    }

    public Map<Language, String> getAllTexts() {
        HashMap<Language, String> map = new HashMap<>();
        map.put(Language.CANONICAL_LANGUAGE, getText(Language.CANONICAL_LANGUAGE));
        for (Language sprache : getBackupLanguages()) {
            map.put(sprache, getText(sprache));
        }
        return map;
    }

    /**
     * Gibt die Beschreibung des Fragenkatalogs in der angegebenen Sprache zurück
     */
    public String getText(Language lang) {
        // The canonical description lives in data.subtitle and is saved with the main row. Every
        // other language comes from the translations module.
        load();
        if (Language.CANONICAL_LANGUAGE.equals(canonicalize(lang))) {
            return data.subtitle;
        }
        return translations.getDescription(lang);
    }

    public void setText(Language lang, String value) {
        load();
        if (Language.CANONICAL_LANGUAGE.equals(canonicalize(lang))) {
            data.subtitle = value;
            setModified2();
        } else {
            translations.setDescription(lang, value);
        }
    }

    /**
     * Der about-Text des Fragenkatalogs.
     */
    public String getAbout() {
        load();
        return data.key;
    }

    public void setAbout(String key) {
        load();
        data.key = key;
        setModified2();
    }

    /**
     * Setzt die Übersetzung der Beschreibung direkt, ohne die Hauptsprache zu berücksichtigen
     */
    public void setTextUnchecked(Language lang, String text) {
        translations.setDescription(lang, text);
    }

    // Clears every existing translation first, so languages missing from descMap end up null. The
    // primary language in the map is written as the canonical text, see setText.
    public void setTexts(Map<Language, String> descMap) {
        for (Language vorhSprache : translations.getLanguages()) {
            translations.setDescription(vorhSprache, null);
        }
        for (Map.Entry<Language, String> sprache : descMap.entrySet()) {
            setText(sprache.getKey(), sprache.getValue());
        }
    }

    // Orders catalogs by place. A place from the application database wins over the stored one.
    // Ties fall back to the sign of the record id difference. Equal catalogs are 0 first, which
    // keeps TreeSet ordering consistent with equals.
    public int compareWith(FragenkatalogQuestionCatalog d) {
        if (equals(d)) {
            return 0;
        }
        Integer ci = null;
        if (Application.hasDatabase()) {
            ci = Application.getDatabase().getCatalogPlace(this);
        }
        if (ci == null) {
            ci = getPlace();
        }
        Integer di = null;
        if (Application.hasDatabase()) {
            di = Application.getDatabase().getCatalogPlace(d);
        }
        if (di == null) {
            di = d.getPlace();
        }
        // Plain subtraction: places far apart in opposite directions could overflow int.
        int t = ci - di;
        if (t != 0) {
            return t;
        }
        return (int) Math.signum(getRecordId() - d.getRecordId());
    }

    public List<Indicator> getPlacements() {
        return parts.getIndicators();
    }

    /**
     * The catalog's indicators, same as {@link #getPlacements()}.
     */
    public List<Indicator> getIndicators() {
        return getPlacements();
    }

    public void resetPlacements() {
        parts.reset();
    }

    public void syncAreaName() {
        setAbout(getEvaluation().getDescendants().getName());
    }

    public String getDeletionBlocker() {
        return getDeleteError(Application.getDatabase());
    }

    // Checks run from cheapest to most expensive: archived evaluation, wrong area, database
    // references, then root block content. The first reason found is returned; null means
    // deletable.
    public String getDeleteError(Evaluation current) {
        if (getEvaluation().isArchived()) {
            return "Für diesen Katalog wurde die Veröffentlichung zwar zurückgezogen, er kann aber dennoch nicht gelöscht werden.";
        }
        if (!getEvaluation().getDescendants().equals(current.getDescendants())) {
            return Messages.getString("questioncatalog.er.notdelete.notcurrentarea");
        }
        Connection con = null;
        SQLException thrown = null;
        try {
            // lets the compiler accept the SQLException handler below
            if (false) {
                throw (SQLException) null;
            }
            con = db.getConnection(getClass());
            String test = checkForeignKeys(con);
            if (test != null) {
                return test;
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "while checking delete", ex);
            thrown = ex;
            return Messages.getString("questioncatalog.error");
        } finally {
            // The connection is released on every path, including the early returns above. The
            // exception is passed along so release can tell a failed use apart.
            db.release(con, thrown);
        }
        if (!getRootBlock().isDeletable()) {
            return Messages.getString("questioncatalog.er.notdelete.oneelement");
        }
        return null;
    }

    // Each query checks one kind of reference, limited to one row. The first table that still
    // refers to this catalog decides the message.
    public String checkForeignKeys(Connection con) {
        String test;
        SqlDialect d = Initializer.getSqlDialect();
        test = d.limitOne("SELECT catalogid FROM linkedcatalogs WHERE catalogid=?");
        if (!noReferencingRows(con, test)) {
            return "Der Fragenkatalog kann nicht gelöscht werden, weil er verknüpft ist.";
        }
        test = d.limitOne("SELECT fragenkatalog FROM vatokatalog WHERE fragenkatalog=?");
        if (!noReferencingRows(con, test)) {
            return Messages.getString("questioncatalog.er.notdelete.assignedva");
        }
        test = d.limitOne("SELECT fragenkatalog FROM defaultcatalog WHERE fragenkatalog=? ");
        if (!noReferencingRows(con, test)) {
            return Messages.getString("questioncatalog.er.notdelete.assignevatype");
        }
        // Votes count both from courses linked to the catalog directly and, in the next query,
        // from courses whose type uses it as default catalog.
        test = d.limitOne("SELECT id FROM rawdatavl WHERE veranstaltungid IN(SELECT veranstaltungid FROM vatokatalog WHERE fragenkatalog=?)");
        if (!noReferencingRows(con, test)) {
            return Messages.getString("questioncatalog.er.notdelete.votes");
        }
        test = d.limitOne("SELECT id FROM rawdatavl WHERE veranstaltungid IN " +
            "(SELECT veranstaltung.id from veranstaltung, vatyp, defaultcatalog WHERE veranstaltung.typ=vatyp.id AND vatyp.id = " +
            "defaultcatalog.vatyp AND defaultcatalog.fragenkatalog=?) ");
        if (!noReferencingRows(con, test)) {
            return Messages.getString("questioncatalog.er.notdelete.votes");
        }
        return null;
    }

    public boolean isDeletable() {
        return getDeletionBlocker() == null;
    }

    @Override
    public boolean canDelete() {
        return isDeletable();
    }

    @Override
    public void delete() {
        loader.delete();
    }

    public boolean hasVotes() {
        return votes.hasVotes();
    }

    public void refreshLock() {
        loader.refresh();
    }

    public CatalogAttributes getLayouts() {
        return layouts;
    }

    public AfterDelete createAfterDelete(Connection con) throws SQLException {
        return loader.createDeletion(con);
    }

    public String getTitle5() {
        return getName7();
    }

    // Duplicates within the catalog's own evaluation context (eva null).
    public FragenkatalogQuestionCatalog duplicate(String t, ProgressReporter2 e) {
        return duplicate(t, null, e);
    }

    public FragenkatalogQuestionCatalog duplicate(String catalogName, Evaluation eva, ProgressReporter2 reporter) {
        reporter.fireProgress(10, "Fragenkatalog duplizieren", "Lade und dupliziere Katalog...");
        Survey dup = CatalogLoader.load(this, eva).withName(catalogName);

        reporter.fireProgress(50, "Fragenkatalog duplizieren", "Speichere Duplikat...");
        FragenkatalogQuestionCatalog ret = SaveQcAction.saveCatalog(dup, eva);
        reporter.fireProgress(90, "Fragenkatalog duplizieren", "Setze Attribute...");
        // Only persistent settings are copied, as canonical values. Each non-null value closes the
        // copy's pending changes.
        for (CatalogSetting fka : CatalogSetting.listPersistent()) {
            String name = fka.getKey();
            String value = attributes.getCanonicalValue(name);
            if (value != null) {
                ret.attributes.setCanonicalValue(name, value);
                ret.isClosed();
            }
        }
        return ret;
    }

    public boolean isLinked() {
        try (AbstractQuery s = db.prepare("SELECT catalogid FROM linkedcatalogs WHERE catalogid=?")) {
            s.setIntParam(1, getId());
            ResultSetWrapper rs = s.executeQuery();
            return rs.next();
        }
    }

    public boolean isUsedBy(Evaluation eval) {
        return eval.isLinkedCatalog(this);
    }

    @Override
    public String getTitle() {
        if (isLinked()) {
            return Messages.getString("questioncatalog.er.cannotduplicatelinkedcats");
        }
        return null;
    }

    @Override
    public boolean isValid(String arg) {
        // A name counts as taken if any catalog of the same evaluation matches it loosely.
        return StreamEx.of(getEvaluation().getCatalogs()).findAny(v -> Messages.equalsLoosely(v.getName7(), arg)).isPresent();
    }

    @Override
    public String getKindName() {
        return getName7();
    }

    @Override
    public int getCount() {
        return 60;
    }

    // New paper settings are derived for the target evaluation. They are null if the current
    // settings have no counterpart there.
    public void setEvaluation(Evaluation evaluation) {
        Evaluation old = getEvaluation();
        PaperSettings2 settings = getPaperSettings();
        Integer pqsid = null;
        PaperSettings2 pqs = null;
        if (settings != null) {
            pqs = settings.forEvaluation(evaluation);
            if (pqs != null) {
                pqsid = pqs.getId();
            }
        }
        try (AbstractQuery q = db.prepare("UPDATE fragenkatalog SET evalid=?,pqsid=? WHERE id=?")) {
            q.setIntParam(1, evaluation.getId());
            q.setNullableInt(2, pqsid);
            q.setIntParam(3, getId());
            q.executeUpdate();
            // In-memory fields change only after the update has run. Both the old and the new
            // evaluation drop their cached catalog lists, so each sees the move.
            data.kind = evaluation;
            data.group = pqs;
            old.resetCatalogs();
            evaluation.resetCatalogs();
            DataChangeDispatcher.dispatch(DataChangeEvent.create());
        }
    }

    public PaperSettings2 getPaperSettingsFor(Evaluation eval) {
        PaperSettings2 setting = getPaperSettings();
        if (setting == null) {
            return null;
        }
        return setting.forEvaluation(eval);
    }

    /**
     * Fehlermeldung, falls der Katalog nicht mehr bearbeitet werden darf
     *
     * @param eval Das Evaluations Objekt
     *
     * @return String mit einer Fehlernachricht, falls der Katalog nicht mehr bearbeitet werden darf sonst null
     */
    public String getEditError(Evaluation eval) {
        // The order of checks sets which message the user sees when several reasons apply.
        // Exam-edition checks come last and apply only in that edition.
        String result;
        if (isUsedBy(eval)) {
            if (Initializer.isLinkingEnabled()) {
                return Messages.getString("questioncatalog.er.cannoteditlinked");
            }
            return Messages.getString("questioncatalog.er.cannoteditusedforgenquests");
        }
        if (getEvaluation().isArchived()) {
            return Messages.getString("questioncatalog.er.cannoteditpuborunpubeval");
        }
        if (votes.hasVotes()) {
            return Messages.getString("questioncatalog.er.cannoteditvotes");
        }
        if (votes.hasPendingVotes()) {
            return Messages.getString("questioncatalog.er.cannoteditpending");
        }
        // Outside the exam edition with the online portal, any language marks the catalog as
        // printed, and it is then locked.
        if ((!Initializer.isExamEdition() || !Initializer.hasFeature(Feature.ONLINE_PORTAL)) && hasAnyLanguage()) {
            return Messages.getString("questioncatalog.er.cannoteditprinted");
        }
        if (isRunningOnline()) {
            if (Initializer.isAdvancedEdition()) {
                result = Messages.getString("questioncatalog.er.cannoteditrunningandonline", Course.getTermName());
            } else {
                result = Messages.getString("questioncatalog.er.cannoteditrunningandonline");
            }
            return result;
        }
        if (Initializer.isExamEdition()) {
            if (!KlausApplication.canUserChangeExam()) {
                return Messages.getString("klausfile.er.user.can.not.change.exam");
            }
            if (!KlausMain.hasEmptyPermutationPatterns(this)) {
                return Messages.getString("questioncatalog.er.cannotedit.not.by.klaus");
            }
            if (hasPermutations()) {
                // A single permutation gets its own message.
                if (getPermutationCount() == 1) {
                    return Messages.getString("questioncatalog.er.cannotedit.one.permutation");
                }
                return Messages.getString("questioncatalog.er.cannoteditpermutations");
            }
            if (KlausApplication.isOnlineExamActive()) {
                return Messages.getString("klausfile.er.exam.is.online");
            }
        }
        return null;
    }

    public void resetCourses() {
        exams.reset();
    }

    public List<Course> getCourses() {
        return exams.getCatalogIds();
    }

    // True only with the online portal feature and at least one linked course in the RUN state.
    public boolean isRunningOnline() {
        if (!Initializer.hasFeature(Feature.ONLINE_PORTAL)) {
            return false;
        }
        List<Course> courseList = exams.getCatalogIds();
        for (Course course : courseList) {
            if (course.getState() == EvaluationState.RUN) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLanguage(Language sprache) {
        return languages.hasLanguage(sprache);
    }

    public boolean hasAnyLanguage() {
        return languages.hasLanguage((Language) null);
    }

    public boolean hasAnyBackupLanguage() {
        return languages.hasBackupLanguage(null);
    }

    public boolean hasPermutations() {
        return answers.hasPermutations();
    }

    public boolean hasSubBlocks() {
        return getRootBlock().hasSubBlocks();
    }

    /**
     * Fügt ein Rückmeldungslevel hinzu
     *
     * @return entsprechendes Level nach hinzufügen
     */
    public GradeRow addLevel(int uptoPoints, String name) {
        return scores.addLevel(uptoPoints, name);
    }

    /**
     * Entfernt einen Level aus der Punktesystem-Tabelle
     *
     * @param level Level das gelöscht werden soll
     */
    public void removeLevel(GradeRow level) {
        scores.removeLevel(level);
    }

    /**
     * Gibt die Anzahl der vorhandenen Level in der Punktesystem-Tabelle zurück
     *
     * @return Anzahl der vorhandenen Level
     */
    public int getLevelCount() {
        return scores.getLevelCount();
    }

    public GradeRow getLevel(int i) {
        return scores.getLevel(i);
    }

    /**
     * Gibt eine Note zu einer Klausur zurück
     *
     * @param klausur die Klausur
     *
     * @return die Note; ein Level mit 0 Punkten, falls ein Klausurteil nicht bestanden ist
     */
    public GradeRow getGradeFor(Course klausur) {
        // Ungraded exams return NOT_GRADED at once. Otherwise each top-level exam part with a
        // minimum-pass attribute is checked before the total points are mapped onto a level.
        if (!ScoreCache.hasAnyAnswer(klausur)) {
            return GradeRow.NOT_GRADED;
        }
        int points = ScoreCache.getTotalPoints(klausur);
        QuestionBlock3 rootBlock = getRootBlock();
        for (QuestionBlockChild qbi : rootBlock.getChildren()) {
            QuestionBlock3 qb = qbi.getBlock();
            if (qb != null && qb.isExamPart()) {
                String bestanden = qb.getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS);
                if (bestanden != null) {
                    // The attribute has the form "threshold:label". The label becomes the name of
                    // the zero-point grade returned when this part is failed.
                    String[] li = bestanden.split(":", 2);
                    int ergebniss = ScoreCache.getPartPoints(klausur, qb);
                    int klausurp = 0;
                    if (!Stuff.isEmpty(bestanden)) {
                        try {
                            // A threshold ending in "%" is taken relative to the block's maximum:
                            // "50%" with 40 max points gives 20. Without "%", the number is
                            // multiplied by 1000: "12.5" gives 12500. Either result is compared
                            // with getBlockPoints. An unparsable number gives 0, so that part
                            // cannot fail.
                            if (li[0].endsWith("%")) {
                                klausurp = (int) (ScoreCache.maxPoints(qb) * Double.parseDouble(li[0].substring(0,
                                    li[0].length() - 1)) / 100.0);
                            } else {
                                klausurp = (int) (1000.0 * Double.parseDouble(li[0]));
                            }
                        } catch (NumberFormatException gx) {
                            klausurp = 0;
                        }
                    }
                    // The first failed part decides the result. Later parts and the level table
                    // are then not consulted.
                    if (ergebniss < klausurp) {
                        return new GradeRow(0, li[1]);
                    }
                }
            }
        }
        return scores.findLevel(points);
    }

    // Same attribute scan as getGradeFor, but it collects only the labels. The list is reversed,
    // so the last exam part comes first.
    public List<GradeRow> getPassThresholds() {
        QuestionBlock3 rootBlock = getRootBlock();
        List<GradeRow> passThresholds = new ArrayList<>();
        for (QuestionBlockChild qbi : rootBlock.getChildren()) {
            QuestionBlock3 qb = qbi.getBlock();
            if (qb != null && qb.isExamPart()) {
                String bestanden = qb.getAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS);
                if (bestanden != null) {
                    String[] li = bestanden.split(":", 2);
                    passThresholds.add(new GradeRow(0, li[1]));
                }
            }
        }
        Collections.reverse(passThresholds);
        return passThresholds;
    }

    /**
     * Gibt die Position eines Levels in der Punktesystem-Tabelle zurück
     *
     * @param l das Level
     *
     * @return die Position
     */
    public int indexOfLevel(GradeRow l) {
        return scores.indexOfLevel(l);
    }

    public void resetLanguages() {
        languages.reset();
    }

    public void resetVotes() {
        votes.reset();
    }

    /**
     * holt einen Wert aus den erweiterten Attributen in der Standardsprache
     *
     * @param key der key des Wertes
     *
     * @return der Wert
     */
    public String getSetting(CatalogSetting key) {
        // Translatable settings accessed without a language are only logged, then read in the
        // canonical language.
        if (key.isTranslatable()) {
            LOGGER.log(Level.SEVERE, key + " is translatable, but set called without language");
        }
        return getSetting(key, Language.CANONICAL_LANGUAGE);
    }

    // Non-translatable settings may only be read in the canonical language or the primary
    // language, which canonicalizes to it. Any other language throws IllegalArgumentException.
    public String getSetting(CatalogSetting key, Language lang) {
        if (!key.isTranslatable() && !Language.CANONICAL_LANGUAGE.equals(canonicalize(lang))) {
            throw new IllegalArgumentException(key + " is not translatable, but lang is " + lang);
        }
        return attributes.getValue(key.getKey(), canonicalize(lang));
    }

    public void setSetting(CatalogSetting key, String newValue) {
        if (key.isTranslatable()) {
            LOGGER.log(Level.SEVERE, key + " is translatable, but set called without language");
        }
        setSetting(key, Language.CANONICAL_LANGUAGE, newValue);
    }

    // The same language rule as getSetting applies before writing.
    public void setSetting(CatalogSetting key, Language lang, String newValue) {
        if (!key.isTranslatable() && !Language.CANONICAL_LANGUAGE.equals(canonicalize(lang))) {
            throw new IllegalArgumentException(key + " is not translatable, but lang is " + lang);
        }
        attributes.setLocalizedValue(key.getKey(), canonicalize(lang), newValue);
    }

    /**
     * Setzt den Wert eines Attributs in der Standardsprache
     *
     * @param key         Name des Attributs
     * @param canonIntern der Wert
     */
    public void setCanonicalValue(String key, String canonIntern) {
        attributes.setCanonicalValue(key, canonIntern);
    }

    /**
     * Holt den Wert eines Attributs in der Standardsprache
     *
     * @param key Name des Attributs
     *
     * @return der Wert
     */
    public String getCanonicalValue(String key) {
        return attributes.getCanonicalValue(key);
    }

    /**
     * Entfernt eine Einstellung aus den erweiterten Attributen
     *
     * @param key der zu löschende key
     */
    public void clearSetting(CatalogSetting key) {
        attributes.setCanonicalValue(key.getKey(), (String) null);
    }

    /**
     * Hole alle erweiterten Attribute dieses Katalogs
     *
     * @return eine Map mit den Attributnamen als key und den Werten je Sprache
     */
    public Map<String, Map<Language, String>> getLabeledEntries() {
        return attributes.getLabeledEntries();
    }

    /**
     * gibt die Anzahl der Permutationen im Fragebogen zurück
     */
    public int getPermutationCount() {
        return answers.getPermutationCount();
    }

    /**
     * Gibt die Permutation i zurück
     *
     * @param i die Nummer der Permutation
     *
     * @return die Permutation
     */
    public String[] getPermutation(int i) {
        return answers.getPermutation(i);
    }

    /**
     * The external ids of the questions of a permutation in its order, see
     * {@link #getPermutation(int)}.
     */
    public String[] getExternalIds(Integer permutation) {
        return getPermutation(permutation);
    }

    /**
     * The numbering labels of the questions of a permutation, parallel to
     * {@link #getExternalIds(Integer)}.
     */
    public String[] getAnswerTexts(Integer permutation) {
        return answers.getNumbering(permutation);
    }

    /**
     * Fügt eine Permutation hinzu
     *
     * @param blobData die Permutation
     */
    public void addPermutation(PairSpec blobData) {
        answers.addPermutation(blobData);
    }

    /**
     * der Permutationsname des Fragebogens
     *
     * @param pos Die Nummer der Permutation
     *
     * @return Der Permutationsname
     */
    public String getPermutationName(int pos) {
        return answers.getName(pos);
    }

    /**
     * Setzt den Permutationsname des Fragebogens für den pos-ten Fragebogen
     *
     * @param pos Die Nummer der Permutation
     */
    public void setPermutationName(int pos, String name) {
        answers.setName(pos, name);
    }

    /**
     * Gibt für eine bestimmte Permutation die Fragen in dieser Reihenfolge als Liste zurück.
     *
     * @param pinr Nummer der Permutation
     *
     * @return die Liste der Fragen in dieser Reihenfolge
     */
    public List<Frage> getQuestionsForPermutation(Integer pinr) {
        // Questions are resolved through their external ids, because a permutation stores external
        // ids rather than Frage objects. An id with no matching question is logged and skipped, so
        // the result can be shorter than the permutation.
        Map<String, Frage> map = mapByExternalId(getRootBlock());
        List<Frage> result = new LinkedList<>();
        for (String fpVal : getPermutation(pinr)) {
            Frage f = map.get(fpVal);
            if (f != null) {
                result.add(f);
            } else {
                LOGGER.log(Level.SEVERE, "Question not found for ext id " + fpVal);
            }
        }
        return result;
    }

    /**
     * Erstellt eine Map von den externen ID's der Fragen auf die Fragen
     *
     * @param cat Wurzelblock des zu betrachtenden Katalogs
     *
     * @return Java Map von externer ID auf Frage
     */
    private static Map<String, Frage> mapByExternalId(QuestionBlock3 cat) {
        // Walks the block tree depth first: a child is either a question or a sub-block. If two
        // questions share an external id, the one met later overwrites the earlier one.
        Map<String, Frage> result = new HashMap<>();
        for (QuestionBlockChild qc : cat.getChildren()) {
            Frage q = qc.getQuestion();
            if (q != null) {
                result.put(q.getExternalId(), q);
            } else {
                QuestionBlock3 blk = qc.getBlock();
                result.putAll(mapByExternalId(blk));
            }
        }
        return result;

    }

    /**
     * Wählt reihum eine der Permutationen aus
     *
     * @return die Nummer der Permutation, oder 0 wenn keine vorhanden ist
     */
    public int pickPermutation() {
        // Hands out permutations in turn, based on the count of non-calibration sheets. With 3
        // permutations and a count of 7, this picks 7 % 3 = 1. With no permutations it returns 0
        // and never divides.
        int anz = getPermutationCount();
        if (anz > 0) {
            anz = AnswerDao.countNonCalibration() % anz;
        }
        return anz;
    }

    /**
     * Gibt die Zuordnung zwischen Frage und Antwortspur für eine bestimmte Permutation zurück.
     *
     * @param perm Nummer der Permutation
     *
     * @return Eine Map von Fragen zu Antwortspuren
     */
    public Map<Frage, String> getAnswerMap(int perm) {
        List<Frage> introList = getQuestionsForPermutation(perm);
        Integer permInteger = perm;
        return buildAnswerMap(permInteger, introList);
    }

    // Pairs the i-th question with the i-th entry of the permutation's numbering. The numbering
    // array must have at least as many entries as introList, or the loop throws
    // ArrayIndexOutOfBoundsException.
    public Map<Frage, String> buildAnswerMap(Integer permInteger, List<Frage> introList) {
        Map<Frage, String> antwortSpurMap = new HashMap<>();
        String[] antwortSpur = answers.getNumbering(permInteger.intValue());
        for (int i = 0; i < introList.size(); i++) {
            antwortSpurMap.put(introList.get(i), antwortSpur[i]);
        }
        return antwortSpurMap;
    }

    public String[] getNumbering(int fpid) {
        return answers.getNumbering(fpid);
    }

    // Null unless custom numbering exists; then permutation 0 supplies the answer map.
    public Map<Frage, String> getDefaultAnswerMap() {
        if (hasCustomNumbering()) {
            return getAnswerMap(0);
        }
        return null;
    }

    public void removeAllPermutations() {
        answers.removeAllPermutations();
    }

    /**
     * The entries of the catalog are the children of its root block, see {@link #getRootBlock()}.
     */
    public QuestionBlock3 getEntries() {
        return getRootBlock();
    }

    public QuestionBlock3 getRootBlock() {
        return rootSet.getRootBlock();
    }

    public void resetRootBlock() {
        rootSet.reset();
    }

    public Set<AnswerRange> getAnswerRanges() {
        Set<AnswerRange> result = new HashSet<>();
        for (Frage f : getQuestions()) {
            if (f.getScale() != null) {
                AnswerRange ar = f.getAnswerRange();
                if (ar != null) {
                    result.add(ar);
                }
            }
        }
        return result;
    }

    public int getQuestionCount() {
        return getRootBlock().getQuestionCount();
    }

    public List<Frage> getQuestions() {
        List<Frage> l = new LinkedList<>();
        for (int i = 0; i < getQuestionCount(); i++) {
            l.add(getQuestionAt(i));
        }

        return l;
    }

    public boolean anyQuestionMatches(Predicate<Frage> d) {
        return getRootBlock().anyQuestionMatches(d);
    }

    public Frage getQuestionAt(int pos) {
        return getRootBlock().getQuestionAt(pos);
    }

    public int indexOfQuestion(Frage fi) {
        return getRootBlock().indexOfQuestion(fi);
    }

    public TextAlignment getQuestionAlignment() {
        String q = getSetting(CatalogSetting.QUESTION_ALIGNMENT_STRATEGY);
        if (q == null) {
            return null;
        }
        return TextAlignment.fromDbId(q);
    }

    public TextAlignment resolveQuestionAlignment(PaperSettings2 group) {
        TextAlignment align = getQuestionAlignment();
        if (align == null) {
            align = group.getQuestionAlignment();
        }
        return align;
    }

    public void setQuestionAlignment(TextAlignment align) {
        setSetting(CatalogSetting.QUESTION_ALIGNMENT_STRATEGY, align == null ? null : align.getDbId());
    }

    public PaperSettings2 getPaperSettings() {
        load();
        // A linked catalog takes its paper settings from the application database, ignoring
        // data.group.
        if (Application.hasDatabase() && Application.getDatabase().isLinkedCatalog(this)) {
            return Application.getDatabase().getCatalogReport(this);
        }
        return data.group;
    }

    public void setPaperSettings(PaperSettings2 group) {
        load();
        // For linked catalogs the setter silently does nothing and marks nothing modified.
        if (Application.hasDatabase() && Application.getDatabase().isLinkedCatalog(this)) {
            return;
        }
        data.group = group;
        setModified2();
    }

    public ChoiceStyle getFreetextPlacement() {
        String placement = getSetting(CatalogSetting.FREETEXT_PAPERQUEST_PLACEMENT);
        if (placement == null) {
            return null;
        }
        return ChoiceStyle.fromDbId(placement);
    }

    public ChoiceStyle getFreetextPlacementOrDefault() {
        ChoiceStyle ps = getFreetextPlacement();
        if (ps != null) {
            return ps;
        }
        return ChoiceStyle.getDefault();
    }

    public void setFreetextPlacement(ChoiceStyle ip) {
        setSetting(CatalogSetting.FREETEXT_PAPERQUEST_PLACEMENT, ip == null ? null : ip.getDbId());
    }

    public AnswerOrder2 getMcTranspose() {
        String mode = getSetting(CatalogSetting.MC_PAPER_TRANSPOSE);
        if (mode == null) {
            return null;
        }
        return AnswerOrder2.fromDbId(mode);
    }

    public AnswerOrder2 getMcTransposeOrDefault() {
        AnswerOrder2 ip = getMcTranspose();
        if (ip != null) {
            return ip;
        }
        return AnswerOrder2.getDefault();
    }

    public void setMcTranspose(AnswerOrder2 ip) {
        setSetting(CatalogSetting.MC_PAPER_TRANSPOSE, ip == null ? null : ip.getDbId());
    }

    public String getIterateBySuffix(Language lang) {
        // Compared by identity. CANONICAL_LANGUAGE is replaced by the catalog's real language, so
        // the default suffix text is looked up in that language.
        if (lang == Language.CANONICAL_LANGUAGE) {
            lang = getLanguage();
        }
        String is = getSetting(CatalogSetting.ITERATE_BY_QUESTION_SUFFIX, lang);
        // No stored suffix falls back to the localized default built from ITERATE_KEYS.
        if (is == null) {
            is = defaultIterateBySuffix(lang);
        }
        return is;
    }

    public static String defaultIterateBySuffix(Language lang) {
        return Messages.getString(lang, ITERATE_KEYS[0], ITERATE_KEYS[1]);
    }

    public void setIterateBySuffix(Language lang, String is) {
        setSetting(CatalogSetting.ITERATE_BY_QUESTION_SUFFIX, lang, is);
    }

    public String getIterateNoDdSuffix(Language lang) {
        if (lang == Language.CANONICAL_LANGUAGE) {
            lang = getLanguage();
        }
        String is = getSetting(CatalogSetting.ITERATE_BY_QUESTION_NO_DD_SUFFIX, lang);
        // No stored suffix falls back to the localized default from ITERATE_NO_DD_KEYS.
        if (is == null) {
            is = defaultIterateNoDdSuffix(lang);
        }
        return is;
    }

    public static String defaultIterateNoDdSuffix(Language lang) {
        return Messages.getString(lang, ITERATE_NO_DD_KEYS[0]);
    }

    public void setIterateNoDdSuffix(Language lang, String is) {
        setSetting(CatalogSetting.ITERATE_BY_QUESTION_NO_DD_SUFFIX, lang, is);
    }

    /**
     * The catalog's title in the language: its translated text (see {@link #getText(Language)}),
     * which the exam's printouts and its publishing show as the exam title.
     */
    public String getTitle(Language lang) {
        return getText(lang);
    }

    public void setTitleFor(Language lang, String value) {
        setText(lang, value);
    }

    public NumberQuestionLayout getNumberLayout() {
        String save = getSetting(CatalogSetting.NUMBER_QUESTION_LAYOUT);
        if (save == null) {
            return null;
        }
        return NumberQuestionLayout.fromKey(save);
    }

    /**
     * Get the font scaling for markings under tables from this catalog's settings or from another source if they are
     * unavailable.
     * <br>
     * Precedence:
     * <ol>
     * <li>Value set in this catalog</li>
     * <li>Value set in the paper settings</li>
     * <li>Provided default</li>
     * <li>Fall back to 0.25</li>
     * </ol>
     *
     * @param defaultVal A default scaling.
     *
     * @return The marking size
     */
    public String getMarkingSizeOrDefault(String defaultVal) {
        // An empty value or INHERIT means "not set here", so the paper settings take over. The
        // caller's default, or "0.25", is used only when there are no paper settings.
        String s = getMarkingSize();
        if (Stuff.isEmpty(s) || s.equals(TextSizeOption.INHERIT.getValue())) {
            PaperSettings2 settings = getPaperSettings();
            if (settings != null) {
                return settings.getMarkingSize();
            }
            if (defaultVal == null) {
                defaultVal = "0.25";
            }
            return defaultVal;
        }
        return s;
    }

    /**
     * Gets the marking size as string.
     *
     * @return The size as a string double.
     */
    public String getMarkingSize() {
        // Editions other than advanced always report "0.25", whatever is stored.
        if (!Initializer.isAdvancedEdition()) {
            return "0.25";
        }
        TextSizeOption tso = TextSizeOption.fromValue(getSetting(CatalogSetting.MARKING_SIZE));
        return tso.getValue();
    }

    /**
     * Sets the marking size.
     *
     * @param s The size as a string double.
     */
    public void setMarkingSize(String s) {
        TextSizeOption tso = TextSizeOption.fromValue(s);
        setSetting(CatalogSetting.MARKING_SIZE, tso.getValue());
        setModified2();
    }

    /**
     * Sets custom label for ranking question.
     */
    public void setRankingQuestionText(String msg, Language lang) {
        setSetting(CatalogSetting.RANKING_QUESTION_TEXT, lang, msg);
    }

    public boolean isOnlineBlock() {
        return getRootBlock().isOnlineBlock();
    }

    public Integer getColumnDivider() {
        return getRootBlock().getColumnDivider();
    }

    public Integer getPaperColumns() {
        return getRootBlock().getPaperColumns();
    }

    public void setColumnDivider(Integer integer) {
        getRootBlock().setColumnDivider(integer);
    }

    public void setPaperRows(Integer el) {
        getRootBlock().setPaperRows(el);
    }

    public AnswerDisplayMode getMcWebLayout() {
        return AnswerDisplayMode.fromKey(attributes.getCanonicalValue(CatalogSetting.MC_WEB_LAYOUT_STRATEGY_DEFAULT.getKey()));
    }

    public void setMcWebLayout(AnswerDisplayMode mode) {
        attributes.setCanonicalValue(CatalogSetting.MC_WEB_LAYOUT_STRATEGY_DEFAULT.getKey(), mode == null ? null : mode.getKey());
    }

    public Integer getColumnDividerOrDefault(int alt) {
        Integer statCol = getColumnDivider();
        if (statCol != null) {
            return statCol;
        }
        return alt;
    }

    // A missing setting parses as false.
    public boolean isRecycleBin() {
        return Boolean.valueOf(getSetting(CatalogSetting.RECYCLE_BIN));
    }

    public void setRecycleBin(boolean b) {
        setSetting(CatalogSetting.RECYCLE_BIN, String.valueOf(b));
    }

    public TargetGroup getResultLevel() {
        return TargetGroup.fromKey(attributes.getCanonicalValue(CatalogSetting.RESULT_LEVEL.getKey()));
    }

    public void setResultLevel(TargetGroup ps) {
        attributes.setCanonicalValue(CatalogSetting.RESULT_LEVEL.getKey(), ps.getKey());
    }

    public ScoringScheme getSingleSelectionScoring() {
        String val = getSetting(CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM);
        if (val == null) {
            return ScoringScheme.forId(ScoringMode.SCORING_SC_ALL_CORRECT.getValue());
        }
        return ScoringScheme.forId(Integer.parseInt(val));
    }

    public ScoringScheme getMultiSelectionScoring() {
        String val = getSetting(CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM);
        if (val == null) {
            return ScoringScheme.forId(ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue());
        }
        return ScoringScheme.forId(Integer.parseInt(val));
    }

    public SortedSet<Language> getLanguagesWithPrimary() {
        SortedSet<Language> result = new TreeSet<>();
        result.add(getLanguage());
        result.addAll(translations.getLanguages());
        return result;
    }

    public SortedSet<Language> getBackupLanguages() {
        return translations.getLanguages();
    }

    // A language counts as available if the catalog has it, it has votes or pending votes in it,
    // or a running online course uses it.
    public boolean isAvailableFor(Language pref) {
        return hasLanguage(pref) || votes.hasVotesFor(pref)
            || votes.hasPendingVotesFor(pref)
            || isOnlineFor(pref);
    }

    // In the exam edition, an active online exam makes every language available. Otherwise a
    // running course must list the language.
    private boolean isOnlineFor(Language pref) {
        if (!Initializer.hasFeature(Feature.ONLINE_PORTAL)) {
            return false;
        }

        if (Initializer.isExamEdition() && KlausApplication.isOnlineExamActive()) {
            return true;
        }

        for (Course course : exams.getCatalogIds()) {
            if (!course.getLanguages().contains(pref)) {
                continue;
            }
            if (course.getState() == EvaluationState.RUN) {
                return true;
            }
        }
        return false;
    }

    public static List<Language> commonLanguages(Collection<FragenkatalogQuestionCatalog> items) {
        // An empty input gives no languages rather than every language. The first catalog seeds
        // the set and the others narrow it. Only fully translated languages count (see
        // translatedLanguages).
        if (items.isEmpty()) {
            return new ArrayList<>();
        }
        SortedSet<Language> langs = new TreeSet<>();
        boolean first = true;
        for (FragenkatalogQuestionCatalog cat : items) {
            SortedSet<Language> catlangs = cat.translatedLanguages();
            if (first) {
                first = false;
                langs.addAll(catlangs);
            } else {
                langs.retainAll(catlangs);
            }
        }
        return new ArrayList<>(langs);
    }

    public static Set<FragenkatalogQuestionCatalog> catalogsForCourses(Collection<Course> courses) {
        // Intersection like intersectQuestions, but in a HashSet, so identity comes from
        // equals/hashCode over data. A null collection or an empty one gives an empty set.
        Set<FragenkatalogQuestionCatalog> result = new HashSet<>();
        if (courses == null) {
            return result;
        }
        boolean first = true;
        for (Course c : courses) {
            if (first) {
                first = false;
                result.addAll(c.getAllGroups());
            } else {
                result.retainAll(c.getAllGroups());
            }
        }

        return result;
    }

    public boolean isNeutralAnswersAllowed() {
        return Boolean.valueOf(getSetting(CatalogSetting.NEUTRAL_ANSWERS_ALLOWED));
    }

    public void setNeutralAnswersAllowed(boolean allowed) {
        setSetting(CatalogSetting.NEUTRAL_ANSWERS_ALLOWED, String.valueOf(allowed));
    }

    public boolean isFirstExamPartAlways() {
        return Boolean.valueOf(getSetting(CatalogSetting.FIRST_EXAM_PART_ALWAYS));
    }

    public void setFirstExamPartAlways(boolean always) {
        setSetting(CatalogSetting.FIRST_EXAM_PART_ALWAYS, String.valueOf(always));
    }

    public OType getMultiSelOType() {
        String s = getSetting(CatalogSetting.MC_OTYPE_MULTI_SEL);
        if (s == null) {
            return OType.DEFAULT_MULTI;
        }
        return OType.fromId(s);
    }

    public void setMultiSelOType(OType format) {
        setSetting(CatalogSetting.MC_OTYPE_MULTI_SEL, format == null ? null : format.getId());
    }

    public OType getSingleSelOType() {
        String s = getSetting(CatalogSetting.MC_OTYPE_SINGLE_SEL);
        if (s == null) {
            return OType.DEFAULT_SINGLE;
        }
        return OType.fromId(s);
    }

    public void setSingleSelOType(OType oType) {
        setSetting(CatalogSetting.MC_OTYPE_SINGLE_SEL, oType == null ? null : oType.getId());
    }

    public boolean hasShuffledPart() {
        for (QuestionBlockChild val : getRootBlock().getChildren()) {
            QuestionBlock3 blk = val.getBlock();
            if (blk != null && blk.isShuffledPart()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the placement of the neutral answer in permuted answers applies: neutral answers
     * are allowed, see {@link #isNeutralAnswersAllowed()}.
     */
    public boolean hasPermutationPlacement() {
        return isNeutralAnswersAllowed();
    }

    public boolean hasVignettes() {
        return getRootBlock().hasVignette();
    }

    public boolean hasPagebreaksInVignettes() {
        return getRootBlock().hasExamQuestionnaireBreaks();
    }

    public boolean hasDistancesInVignettes() {
        return getRootBlock().hasVignettePaperDistances();
    }

    public boolean hasPagebreaksInExamParts() {
        for (QuestionBlockChild val : getRootBlock().getChildren()) {
            QuestionBlock3 blk = val.getBlock();
            if (blk != null && blk.isExamPart() && blk.hasQuestionnaireBreaks()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDistancesInExamParts() {
        for (QuestionBlockChild val : getRootBlock().getChildren()) {
            QuestionBlock3 blk = val.getBlock();
            if (blk != null && blk.isExamPart() && blk.hasPaperDistances()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gibt den Fragenblock mit Index zurück, bei -1 den Wurzelblock
     *
     * @param index Index des Fragenblocks
     *
     * @return Fragenblock mit dem Index, oder der erste Fragenblock, falls der Index zu groß ist
     */
    public QuestionBlock3 getBlockAt(int index) {
        // -1 selects the root block. Otherwise the index counts only sub-block children, skipping
        // direct questions. An index past the end returns the first block. With no sub-blocks,
        // this throws IndexOutOfBoundsException.
        if (index == -1) {
            return getRootBlock();
        }
        // Block list rebuilt on every call from the root block's current children.
        List<QuestionBlock3> blocks = StreamEx.of(rootSet.getRootBlock().getChildren()).map(QuestionBlockChild::getBlock).filter(Objects::nonNull).toList();
        if (index <= blocks.size() - 1) {
            return blocks.get(index);
        }

        return blocks.get(0);
    }

    public Map<String, List<Integer>> getAnswers(Integer permutationNumber) {
        return answers.getAnswers(permutationNumber);
    }

    public void setPointsInterval(ExamCourse interval) {
        setSetting(CatalogSetting.POINTS_INTERVAL, interval.name());
    }

    public ExamCourse getPointsInterval() {
        ExamCourse result;
        // A missing setting makes valueOf throw NullPointerException, and an unknown name throws
        // IllegalArgumentException. Both yield ONE.
        String interval = getSetting(CatalogSetting.POINTS_INTERVAL);
        try {
            result = ExamCourse.valueOf(interval);
        } catch (IllegalArgumentException illArgExp) {
            result = ExamCourse.ONE;
            LOGGER.log(Level.FINE, "there is no PointsInterval with such a name: " + interval, illArgExp);
        } catch (NullPointerException npExe) {
            result = ExamCourse.ONE;
            LOGGER.log(Level.FINE, "no points interval found in extended attributes", npExe);
        }
        return result;
    }

    public Map<String, Integer> getPermutationIndexMap() {
        Map<String, Integer> permutationNameMap = new HashMap<>();
        for (int permi = 0; permi < getPermutationCount(); permi++) {
            // Permutation names are stored under 1-based keys: "pnam.1" maps to index 0. A missing
            // or repeated name overwrites the previous entry for that key.
            permutationNameMap.put(getCanonicalValue("pnam." + (permi + 1)), permi);
        }
        return permutationNameMap;
    }

    public boolean hasCustomNumbering() {
        return answers.hasCustomNumbering();
    }

    public String getPattern(int index) {
        return answers.getPattern(index);
    }

    public void setCompletelyTranslated(Language lang, boolean complete) {
        setSetting(CatalogSetting.COMPLETELY_TRANSLATED, lang, String.valueOf(complete));
    }

    public static void syncTextsFrom(int catId, Evaluation eval) {
        FragenkatalogQuestionCatalog cat = findById(catId);
        Survey survey = CatalogLoader.load(cat, eval);
        for (Language lang : cat.getBackupLanguages()) {
            String text = survey.getDescription(lang);
            cat.setText(lang, text);
        }
        cat.isClosed();
    }

    public boolean isCompletelyTranslated(Language lang) {
        // With null, the catalog counts as complete only if every backup language is complete. An
        // empty backup list gives true.
        if (lang == null) {
            for (Language l : getBackupLanguages()) {
                if (!isCompletelyTranslated(l)) {
                    return false;
                }
            }
            return true;
        }
        // The primary language and CANONICAL_LANGUAGE count as always complete. Other languages
        // need the stored "true" flag.
        if (getLanguage().equals(lang) || Language.CANONICAL_LANGUAGE.equals(lang)) {
            return true;
        }
        return Boolean.valueOf(getSetting(CatalogSetting.COMPLETELY_TRANSLATED, lang));
    }

    // Starts from the primary language plus translations, then drops those not marked complete.
    private SortedSet<Language> translatedLanguages() {
        SortedSet<Language> langs = getLanguagesWithPrimary();
        langs.removeIf(l -> !isCompletelyTranslated(l));
        return langs;
    }

    public void setBlockValidationValid(Language lang, boolean b) {
        setSetting(CatalogSetting.BLOCK_VALIDATION_VALID, lang, String.valueOf(b));
    }

    public static void createCatalogEntries(Evaluation eva) {
        try {
            // Any AbortException is only logged.
            if (false) {
                throw (AbortException) null;
            }
            TranslationStore.create("fragenkatalogatt", true, loadIdsForValue(cache, "fragenkatalog", "evalid", eva.getPrimaryKey()), new CatalogLinkedLookup(),
                null, 0, 0, 0, 0, "Ergänze Fragenkatalog {0} von {1}");
        } catch (AbortException ex) {
            LOGGER.log(Level.SEVERE, "Cannot happen", ex);
        }
    }

    /**
     * Ergänzt die Attribute aller Fragenkataloge der Evaluation
     *
     * @param ev die Evaluation
     */
    public static void refreshCatalogsFor(Evaluation ev) {
        Set<Integer> ids = new HashSet<>();
        for (FragenkatalogQuestionCatalog cat : ev.getCatalogs()) {
            ids.add(cat.getRecordId());
        }
        CatalogEventLinks.refreshCatalogs(ids, new CatalogAltLookup(), null, 0, 0, 0, 0, "Ergänze Fragenkatalog {0} von {1}");
    }

    public static Set<Frage> questionsOf(List<FragenkatalogQuestionCatalog> onlineCatalogs) {
        // Keeps only free-text, ranking, numeric, and choice questions with a free-text option.
        return StreamEx.of(onlineCatalogs).flatMap(cat -> cat.getQuestions().stream()).filter(q -> q.isFreeText() || q.isRanking() || q.isNumeric()
            || q.isChoice() && q.hasFreeTextOption()).toSet();
    }

    public boolean containsParticipantOrSurveyVars() {
        return Initializer.hasFeature(Feature.PARTI_VAR_QUEST) && Boolean.parseBoolean(getSetting(CatalogSetting.CONTAINS_PARTICIPANT_OR_SURVEY_VARS));
    }

    public void setParticipantOrSurveyVars(boolean val) {
        if (!Initializer.hasFeature(Feature.PARTI_VAR_QUEST)) {
            throw new UnsupportedOperationException("benötigt Feature PARTI_VAR_QUEST");
        }
        // False stores null, which removes the setting instead of writing "false".
        setSetting(CatalogSetting.CONTAINS_PARTICIPANT_OR_SURVEY_VARS, val ? "true" : null);
    }

    public boolean containsRandomizedAnswers() {
        return Boolean.parseBoolean(getSetting(CatalogSetting.CONTAINS_RANDOMIZED_ANSWERS));
    }

    public void setRandomizedAnswers(boolean val) {
        // False removes the setting, as above.
        setSetting(CatalogSetting.CONTAINS_RANDOMIZED_ANSWERS, val ? "true" : null);
    }

    public static List<FragenkatalogQuestionCatalog> findPreviews(Evaluation evaluation) {
        List<FragenkatalogQuestionCatalog> result = new ArrayList<>();
        // Previews are catalogs of this evaluation whose IS_PREVIEW attribute is the text "true".
        try (AbstractQuery st = db.prepare(
            "SELECT fk.id FROM fragenkatalog fk, fragenkatalogatt fkatt WHERE fkatt.attid=? AND fkatt.id=fk.id AND fkatt.att=? AND fk.evalid=?")) {
            st.setString(1, CatalogSetting.IS_PREVIEW.getKey());
            st.setString(2, String.valueOf(true));
            st.setIntParam(3, evaluation.getId());
            ResultSetWrapper rs = st.executeQuery();
            while (rs.next()) {
                result.add(findById(rs.getInt(1)));
            }
        }
        return result;
    }

    public String getName() {
        return getName7();
    }

    /**
     * The stored iterate-by-question suffix in the language, or null where none is stored (the
     * survey's text then falls back to {@link #ITERATE_KEYS}); the counterpart of {@link #getIterateNoDdSuffix(Language)}.
     */
    public String getDescription(Language lang) {
        return getSetting(CatalogSetting.ITERATE_BY_QUESTION_SUFFIX, lang);
    }

    public void setAttribute(String key, String value) {
        setCanonicalValue(key, value);
    }

    public String getStoredAttribute(String key) {
        return getCanonicalValue(key);
    }

    public String getAttribute(CatalogSetting key) {
        return getSetting(key);
    }

    public void setAttribute(CatalogSetting key, String value) {
        setSetting(key, value);
    }

    public int getVariantCount() {
        return getPermutationCount();
    }

    public boolean hasVariants() {
        return hasPermutations();
    }

    public boolean isPermutationEnabled() {
        return hasPermutations();
    }

    public String getPermutationLabel(int pos) {
        return getPermutationName(pos);
    }

    /**
     * Die Sprachen des Fragenkatalogs, die Hauptsprache eingeschlossen
     */
    public SortedSet<Language> getLanguages() {
        return getLanguagesWithPrimary();
    }

    public void setTextFor(Language lang, String value) {
        setText(lang, value);
    }

    public void setSingleOType(OType oType) {
        setSingleSelOType(oType);
    }

    public void setPaperquestPlacement(ChoiceStyle style) {
        setFreetextPlacement(style);
    }

    public String getVariantName(int pos) {
        return getPermutationName(pos);
    }

    public void addPairSpec(PairSpec pair) {
        addPermutation(pair);
    }

    /**
     * Same as {@link #getPermutationCount()}.
     */
    public int countItems() {
        return getPermutationCount();
    }

    /**
     * Same as {@link #getPermutationName(int)}.
     */
    public String getItemName(int pos) {
        return getPermutationName(pos);
    }

    /**
     * Same as {@link #removeAllPermutations()}.
     */
    public void clearItems() {
        removeAllPermutations();
    }

    /**
     * Same as {@link #setSetting(CatalogSetting, String)}.
     */
    public void setOption(CatalogSetting key, String newValue) {
        setSetting(key, newValue);
    }

    /**
     * Same as {@link #addPairSpec(PairSpec)}.
     */
    public void addPair(PairSpec pair) {
        addPairSpec(pair);
    }

    /**
     * Die Permutationen als Abbildung vom Permutationsnamen auf ihren Index
     */
    public Map<String, Integer> getPermutations() {
        return getPermutationIndexMap();
    }

    public Map<String, Integer> getPermutationMap() {
        return getPermutationIndexMap();
    }

    public TargetGroup getTargetGroup() {
        return getResultLevel();
    }

    public Frage getQuestion(int pos) {
        return getQuestionAt(pos);
    }

    public boolean isWastebin() {
        return isRecycleBin();
    }

    public int getGradeCount() {
        return getLevelCount();
    }

    public GradeRow getGrade(int i) {
        return getLevel(i);
    }

    public GradeRow getGradeRow(int i) {
        return getLevel(i);
    }

    public GradeRow getGradeAt(int i) {
        return getLevel(i);
    }

    public int indexOfGrade(GradeRow row) {
        return indexOfLevel(row);
    }

    /**
     * The grades given for a failed exam part, which the charts list besides the grading key's
     * levels, see {@link #getPassThresholds()}.
     */
    public List<GradeRow> getGradeRows() {
        return getPassThresholds();
    }

    @Override
    public Integer getKey() {
        return getId();
    }

    @Override
    public int compareTo(@NotNull FragenkatalogQuestionCatalog o) {
        return compareWith(o);
    }

    @Override
    public Object lookup(String name, ProgressReporter2 progress) {
        return duplicate(name, progress);
    }

    public OType getSingleOType() {
        return getSingleSelOType();
    }

    public OType getMultiOType() {
        return getMultiSelOType();
    }

    public void setMultiOType(OType oType) {
        setMultiSelOType(oType);
    }

    /**
     * Where the free text field of a paper questionnaire is placed, see {@link #getFreetextPlacement()}.
     */
    public ChoiceStyle getPaperquestPlacement() {
        return getFreetextPlacement();
    }

    /**
     * The scoring used for single choice questions without a scheme of their own, see
     * {@link #getSingleSelectionScoring()}.
     */
    public ScoringScheme getDefaultSingleChoiceScheme() {
        return getSingleSelectionScoring();
    }

    public ScoringScheme getDefaultMultiChoiceScheme() {
        return getMultiSelectionScoring();
    }

    public boolean hasQuestions() {
        return getQuestionCount() > 0;
    }

    /**
     * The interval that points are rounded to, see {@link #getPointsInterval()}.
     */
    public ExamCourse getRoundingInterval() {
        return getPointsInterval();
    }

    public boolean isTranslatedTo(Language lang) {
        return isCompletelyTranslated(lang);
    }

    /**
     * The languages the catalog is written in: its primary language and its translations.
     */
    public SortedSet<Language> getMainSurvey() {
        return getLanguagesWithPrimary();
    }

    /**
     * Whether the participants' variants may be assigned: the exam has variants, see
     * {@link #isPermutationEnabled()}.
     */
    public boolean isEditable() {
        return isPermutationEnabled();
    }

    public QuestionBlock3 getTopBlock() {
        return getRootBlock();
    }

    public void removeAttribute(CatalogSetting key) {
        clearSetting(key);
    }

    public OType getSingleSelectOType() {
        return getSingleSelOType();
    }

    public OType getMultiSelectOType() {
        return getMultiSelOType();
    }

    /**
     * The web layout of MC questions that set none of their own, see {@link #getMcWebLayout()}.
     */
    public AnswerDisplayMode getDefaultWebLayout() {
        return getMcWebLayout();
    }

    public AnswerOrder2 getDefaultPaperTranspose() {
        return getMcTransposeOrDefault();
    }

    public NumberQuestionLayout getDefaultNumberLayout() {
        return getNumberLayout();
    }

    /**
     * The marking size for questions and blocks that inherit it, see
     * {@link #getMarkingSizeOrDefault(String)}.
     */
    public String getDefaultMarkingSize(String defaultVal) {
        return getMarkingSizeOrDefault(defaultVal);
    }

    public String getMarkingSizeFor(String defaultVal) {
        return getMarkingSizeOrDefault(defaultVal);
    }

    /**
     * The column divider for blocks that set none: the catalog's, else the given default, see
     * {@link #getColumnDividerOrDefault(int)}.
     */
    public Integer getColumnDividerFor(int defaultValue) {
        return getColumnDividerOrDefault(defaultValue);
    }

    public TextAlignment getDefaultAlignment(PaperSettings2 settings) {
        return resolveQuestionAlignment(settings);
    }

    public ChoiceStyle getDefaultChoiceStyle() {
        return getFreetextPlacementOrDefault();
    }

    /**
     * Why the catalog's questions are not shown in the evaluation, or null when they are: in the
     * area of the catalog's own evaluation and in the evaluations that use the catalog.
     */
    public String getVisibilityError(Evaluation eval) {
        if (eval == null || isUsedBy(eval) || getEvaluation().getDescendants().equals(eval.getDescendants())) {
            return null;
        }
        return Messages.getString("questioncatalog.er.notvisible");
    }

    /**
     * The rows of the grading key, see {@link #getLevelCount()}.
     */
    public int getRowCount() {
        return getLevelCount();
    }

    public int countGradings() {
        return getLevelCount();
    }

    public GradeRow getRow(int i) {
        return getLevel(i);
    }

    public GradeRow addRow(int points, String name) {
        return addLevel(points, name);
    }

    public void removeRow(GradeRow row) {
        removeLevel(row);
    }

    /**
     * Whether sheets of the catalog were printed: a printed language marks it, see
     * {@link #hasAnyLanguage()}.
     */
    public boolean isPrinted() {
        return hasAnyLanguage();
    }

    /**
     * Marks the catalog modified and tells the views that data changed.
     */
    public void fireChanged() {
        setModified2();
        DataChangeDispatcher.dispatch(DataChangeEvent.create());
    }

    public void markChanged() {
        fireChanged();
    }

    /**
     * Deletes the catalog within the caller's transaction, see {@link #createAfterDelete(Connection)}.
     */
    public AfterDelete createDeleteTask(Connection con) throws SQLException {
        return createAfterDelete(con);
    }

    /**
     * The answer orders of a permutation by question external id, see {@link #getAnswers(Integer)}.
     */
    public Map<String, List<Integer>> getIndexTable(int permutation) {
        return getAnswers(permutation);
    }

    /**
     * Whether the catalog stands among the published catalogs of its area, see
     * {@link Area2#getPublishedEvaluations()}.
     */
    public boolean isPublished() {
        Evaluation evaluation = getEvaluation();
        return evaluation.equals(evaluation.getDescendants().getPublishedEvaluations());
    }

    /**
     * The permutation that the round-robin distribution of variants starts with, see
     * {@link #pickPermutation()}.
     */
    public int getPermutationStart() {
        return pickPermutation();
    }

    public int getFirstPermutation() {
        return pickPermutation();
    }

    /**
     * The heading of the participant identification block is the catalog's text, see
     * {@link #getText(Language)}.
     */
    public String getHeading(Language lang) {
        return getText(lang);
    }

    public void setHeading(Language lang, String value) {
        setText(lang, value);
    }

    /**
     * The stored value of a catalog setting, such as a scoring algorithm, see
     * {@link #getSetting(CatalogSetting)}.
     */
    public String getSettingValue(CatalogSetting key) {
        return getSetting(key);
    }

    public String getScoringAlgorithm(CatalogSetting key) {
        return getSetting(key);
    }

    public void setScoringAlgorithm(CatalogSetting key, String value) {
        setSetting(key, value);
    }

    public void setLocalizedSetting(CatalogSetting key, Language lang, String value) {
        setSetting(key, lang, value);
    }

    /**
     * The permutations (exam variants) by name, see {@link #getPermutationIndexMap()}.
     */
    public Map<String, Integer> getPermutationLabels() {
        return getPermutationIndexMap();
    }

    public int getEntryCount() {
        return getPermutationCount();
    }

    public String getEntry(int pos) {
        return getPermutationName(pos);
    }

    public String getVariant(int pos) {
        return getPermutationName(pos);
    }

    public String getPermutationNameAt(int pos) {
        return getPermutationName(pos);
    }

    /**
     * The root block of the catalog, see {@link #getRootBlock()}.
     */
    public QuestionBlock3 getRoot() {
        return getRootBlock();
    }

    public QuestionBlock3 getLayoutRoot() {
        return getRootBlock();
    }

    public QuestionBlock3 getRootSection() {
        return getRootBlock();
    }

    public List<Frage> getQuestionList() {
        return getQuestions();
    }

    public Frage getQuestionRow(int pos) {
        return getQuestionAt(pos);
    }

    public SortedSet<Language> getLanguageList() {
        return getLanguages();
    }

    public SortedSet<Language> getLanguageSet() {
        return getLanguages();
    }

    /**
     * The number of exam parts: the blocks directly below the root that are exam parts.
     */
    public int getPartCount() {
        int count = 0;
        for (QuestionBlockChild child : getRootBlock().getChildren()) {
            QuestionBlock3 block = child.getBlock();
            if (block != null && block.isExamPart()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The raw data of the catalog is that of the courses using it, see {@link #getCourses()}.
     */
    public List<Course> getRawDataIds() {
        return getCourses();
    }

    /**
     * Why the catalog cannot be deleted, or null, see {@link #checkForeignKeys(Connection)}.
     */
    public String getNotDeletableReason(Connection con) {
        return checkForeignKeys(con);
    }

    /**
     * Deletes the rows of the children in the caller's transaction, see
     * {@link AbstractReloadable#delete(Connection)}.
     */
    public void deleteDependencies(Connection con) throws SQLException {
        delete(con);
    }

    /**
     * The interval that points are rounded to, see {@link #getPointsInterval()}.
     */
    public ExamCourse getPrecision() {
        return getPointsInterval();
    }

    /**
     * Why the catalog is locked against changes in the current evaluation, or null, see
     * {@link #getEditError(Evaluation)}.
     */
    public String getLockMessage() {
        return getEditError(Application.getDatabase());
    }

    /**
     * The grade of an exam, see {@link #getGradeFor(Course)}.
     */
    public GradeRow gradeFor(Course exam) {
        return getGradeFor(exam);
    }

    /**
     * The grades given for a failed exam part, besides the grading key, see {@link #getGradeRows()}.
     */
    public List<GradeRow> getFixedGrades() {
        return getGradeRows();
    }

    public String getCatalogName() {
        return getName();
    }

    /**
     * Same as {@link #setText(Language, String)}: the text of the catalog is its description.
     */
    public void setDescription(Language lang, String value) {
        setText(lang, value);
    }

    public void setDescriptionFor(Language lang, String value) {
        setIterateBySuffix(lang, value);
    }

    public String getTextFor(Language lang) {
        return getText(lang);
    }

    /**
     * The scoring of multiple selection questions, see {@link #getMultiSelectionScoring()}.
     */
    public ScoringScheme getFormulaFirst() {
        return getMultiSelectionScoring();
    }

    /**
     * The scoring of single selection questions, see {@link #getSingleSelectionScoring()}.
     */
    public ScoringScheme getFormulaSecond() {
        return getSingleSelectionScoring();
    }

    /**
     * Same as {@link #findPreviews(Evaluation)}.
     */
    public static List<FragenkatalogQuestionCatalog> findPreviewCatalogs(Evaluation evaluation) {
        return findPreviews(evaluation);
    }

    public static List<FragenkatalogQuestionCatalog> findByEvaluation(Evaluation evaluation) {
        return findPreviews(evaluation);
    }

    /**
     * Same as {@link #isPrinted()}.
     */
    public boolean hasBeenPrinted() {
        return isPrinted();
    }

    public boolean isPrintReady() {
        return isPrinted();
    }

    /**
     * Whether the catalog may not be edited, see {@link #getEditError(Evaluation)}.
     */
    public boolean isReadOnly() {
        return getEditError(getEvaluation()) != null;
    }

    /**
     * Same as {@link #setPointsInterval(ExamCourse)}.
     */
    public void setInterval(ExamCourse interval) {
        setPointsInterval(interval);
    }

    public void setValue(ExamCourse interval) {
        setPointsInterval(interval);
    }

    /**
     * Same as {@link #setPaperSettings(PaperSettings2)}.
     */
    public void setScale(PaperSettings2 group) {
        setPaperSettings(group);
    }

    /**
     * Same as {@link #getPaperSettings()}.
     */
    public PaperSettings2 getReportSection() {
        return getPaperSettings();
    }

    /**
     * Same as {@link #getPaperSettingsFor(Evaluation)}.
     */
    public PaperSettings2 getReportSection(Evaluation eval) {
        return getPaperSettingsFor(eval);
    }

    /**
     * Same as {@link #getQuestionsForPermutation(Integer)}.
     */
    public List<Frage> loadQuestionsForBlock(int permutation) {
        return getQuestionsForPermutation(permutation);
    }

    /**
     * Same as {@link #getNumbering(int)}.
     */
    public String[] getQuestionNumbers(int permutation) {
        return getNumbering(permutation);
    }

    /**
     * Same as {@link #getDefaultAnswerMap()}.
     */
    public Map<Frage, String> getQuestionNumbers() {
        return getDefaultAnswerMap();
    }

    /**
     * The numbers of the questions in a permutation, see {@link #getAnswerMap(int)}.
     */
    public Map<Frage, String> getPermutationShortcuts(Integer permutation) {
        return getAnswerMap(permutation);
    }

    /**
     * Same as {@link #buildAnswerMap(Integer, List)}.
     */
    public Map<Frage, String> getDistractorMap(int permutation, List<Frage> questions) {
        return buildAnswerMap(permutation, questions);
    }

    /**
     * The name of a permutation, see {@link #getPermutationName(int)}.
     */
    public String existsId(int pos) {
        return getPermutationName(pos);
    }

    /**
     * Same as {@link #fireChanged()}.
     */
    public void notifyChanged() {
        fireChanged();
    }

    /**
     * Same as {@link #commonLanguages(Collection)}.
     */
    public static List<Language> fromCollection(List<FragenkatalogQuestionCatalog> items) {
        return commonLanguages(items);
    }

    /**
     * Same as {@link #getRootBlock()}.
     */
    public QuestionBlock3 getQuestionBlocks() {
        return getRootBlock();
    }

    /**
     * Same as {@link #anyQuestionMatches(Predicate)}.
     */
    public boolean containsQuestion(Predicate<Frage> test) {
        return anyQuestionMatches(test);
    }

    /**
     * Same as {@link #getAnswerRanges()}.
     */
    public Set<AnswerRange> getScales() {
        return getAnswerRanges();
    }

    /**
     * The divider position is the column divider of the root block, see
     * {@link #setColumnDivider(Integer)}.
     */
    public void setDividerPosition(int position) {
        setColumnDivider(position);
    }

    /**
     * Same as {@link #syncTextsFrom(int, Evaluation)}.
     */
    public static void updateTranslations(Integer catId, Evaluation eval) {
        syncTextsFrom(catId, eval);
    }

    /**
     * The divider position, see {@link #getColumnDividerOrDefault(int)}.
     */
    public Integer getDividerPosition(int alt) {
        return getColumnDividerOrDefault(alt);
    }

    /**
     * The languages besides the catalog's own one that already have texts, see
     * {@link #getBackupLanguages()}.
     */
    public SortedSet<Language> getLanguagesInUse() {
        return getBackupLanguages();
    }

    /**
     * Whether the questions are ordered per permutation group, see {@link #hasPermutations()}.
     */
    public boolean isGrouped() {
        return hasPermutations();
    }

    /**
     * The questions of a permutation group in their order, see
     * {@link #getQuestionsForPermutation(Integer)}.
     */
    public List<Frage> getQuestionsByGroup(Integer group) {
        return getQuestionsForPermutation(group);
    }

    /**
     * The marker of the single selection questions, see {@link #getSingleSelOType()}.
     */
    public OType getMarkerType() {
        return getSingleSelOType();
    }

    /**
     * Same as {@link #save()}: the attributes, permutations among them, are saved with the catalog.
     */
    public boolean saveAttributes() {
        return save();
    }

    public boolean saveChanges() {
        return save();
    }

    public boolean commit() {
        return save();
    }

    /**
     * The exam's barcode: the exam is named by its barcode (the exam editor's name field is a
     * barcode field, see {@link Survey#setBarcode(String)}).
     */
    public String getBarcode128() {
        return getName();
    }

    /** Same as {@link #getBarcode128()}. */
    public String getBarcode() {
        return getBarcode128();
    }

    /** The points interval, defaulting to one point when none is set, see {@link #getPointsInterval()}. */
    public ExamCourse getCodeplanOrDefault() {
        return getPointsInterval();
    }

    /** Same as {@link #getPointsInterval()}; read by the loader into the survey. */
    public ExamCourse getCodeplan() {
        return getPointsInterval();
    }

    /** Same as {@link #getFreetextPlacement()}; read by the loader as the survey's answer style template. */
    public ChoiceStyle getCollections() {
        return getFreetextPlacement();
    }

    /** Same as {@link #setFreetextPlacement(ChoiceStyle)}; the survey's answer style template. */
    public void setCode(ChoiceStyle style) {
        setFreetextPlacement(style);
    }

    /** Same as {@link #getMcTranspose()}; read by the loader as the survey's answer order. */
    public AnswerOrder2 getRenderer() {
        return getMcTranspose();
    }

    /** Same as {@link #getSingleSelOType()}; read by the loader as the survey's single choice mark shape. */
    public OType getOtherValues() {
        return getSingleSelOType();
    }

    /** Same as {@link #isNeutralAnswersAllowed()}; read by the loader into the survey. */
    public boolean getRefuse() {
        return isNeutralAnswersAllowed();
    }

    /** Same as {@link #setMcWebLayout(AnswerDisplayMode)}. */
    public void setDefaultSetting(AnswerDisplayMode mode) {
        setMcWebLayout(mode);
    }

    /**
     * The points a participant can reach in the exam: from zero to the sum of the weights of its
     * questions (questions without a weight count nothing).
     */
    public Range<Double> getPointRange() {
        double max = 0.0;
        for (Frage question : getQuestions()) {
            if (question.getWeight() != null) {
                max += question.getWeightValue();
            }
        }
        return Range.of(0.0, max);
    }

    /** The number of participants of the catalog's evaluation. */
    public int getParticipantCount() {
        return Participant.countParticipants(getEvaluation());
    }

    /** One sheet per participant, see {@link #getParticipantCount()}. */
    public int getSheetCount() {
        return getParticipantCount();
    }

    /** The exam's coding and layout are locked once its sheets are printed, see {@link #isPrinted()}. */
    public boolean isLocked() {
        return isPrinted();
    }

    /**
     * Whether the exam assigns its questions to numbered tasks (main question and sub-questions),
     * see {@link #hasCustomNumbering()} and {@link #getQuestionNumbers(int)}.
     */
    public boolean hasQuestionGroups() {
        return hasCustomNumbering();
    }

    /**
     * Whether the catalog is an exam built of exam parts: a block of its top level is an exam part.
     */
    public boolean isExam() {
        for (QuestionBlockChild val : getRootBlock().getChildren()) {
            QuestionBlock3 blk = val.getBlock();
            if (blk != null && blk.isExamPart()) {
                return true;
            }
        }
        return false;
    }

    /** The answers of the questions are shuffled in the exam parts that shuffle, see {@link #hasShuffledPart()}. */
    public boolean isShuffleEnabled() {
        return hasShuffledPart();
    }

    /** Whether a question of the catalog has a negative code, see {@link Frage#hasNegativeCode()}. */
    public Boolean hasNegativeCode() {
        return anyQuestionMatches(Frage::hasNegativeCode);
    }

    /** Whether a question of the catalog has a refuse answer, see {@link Frage#hasRefuse()}. */
    public Boolean hasRefuse() {
        return anyQuestionMatches(Frage::hasRefuse);
    }

    /**
     * The name of the permutation that the sheet with the index gets, the permutations taken in
     * turn; null where the catalog has no permutations.
     */
    public String getSheetLabel(int sheetIndex) {
        if (!hasPermutations()) {
            return null;
        }
        return getPermutationName(sheetIndex % getPermutationCount());
    }

    /**
     * The answer arrangement stored with the permutation (index from 0), as the permutation
     * manager writes it; null where none is stored.
     */
    public String getPermutationAnswers(Integer permutation) {
        return getStoredAttribute("panswers." + (permutation + 1));
    }

    /** The part that a course shows of the catalog where no link names one: the whole catalog. */
    public QuestionBlock3 getDefaultPart() {
        return getRootBlock();
    }

    /** Published catalogs are of the kind {@link CatalogKind#PUB}, all others {@link CatalogKind#UNPUB}. */
    public CatalogKind getGroupKind() {
        return isPublished() ? CatalogKind.PUB : CatalogKind.UNPUB;
    }

    /** The kind of the catalog's answer boxes: the marker of its single selection questions, see {@link #getMarkerType()}. */
    public OType getOType() {
        return getMarkerType();
    }

    /**
     * The label of the catalog in the language: its title, which the catalog's heading rows show,
     * see {@link #getTitle(Language)}.
     */
    public String getLabel(@NotNull Language lang) {
        return getTitle(lang);
    }

    /**
     * The external id of the question at the position (as an import gave it, e.g. an IMS QTI
     * identifier), or null where the catalog has no question there.
     */
    public String getQuestionCountOrNull(int pos) {
        if (pos < 0 || pos >= getQuestionCount()) {
            return null;
        }
        return getQuestionAt(pos).getExternalId();
    }

    /**
     * Loads the attributes of all catalogs of the evaluation at once before its catalogs are
     * loaded, see {@link #createCatalogEntries(Evaluation)}.
     */
    public static void prepareForEvaluation(Evaluation eval) {
        createCatalogEntries(eval);
    }

    /**
     * Completes the catalogs of a project that was just opened, as the evaluation window does, see
     * {@link #refreshCatalogsFor(Evaluation)}.
     */
    public static void initForProject(Evaluation project) {
        refreshCatalogsFor(project);
    }

    /**
     * Same as {@link #setTexts(Map)}: the catalog's title is its translated text.
     */
    public void setTitles(Map<Language, String> titles) {
        setTexts(titles);
    }

    /**
     * Deletes the catalog, as the evaluation's deletion does with its preview catalogs, see
     * {@link #delete()}.
     */
    public void flush() {
        delete();
    }

    /**
     * Whether the catalog holds a person code question; a course may use only one such catalog,
     * see {@link QuestionBlock3#hasPersonCode()}.
     */
    public boolean isSingleton() {
        return getRootBlock().hasPersonCode();
    }

    /**
     * The first course of the evaluation that the catalog is assigned to, or null when it is
     * assigned to none of them.
     */
    public Course getAssignment(Evaluation eval) {
        for (Course course : getCourses()) {
            if (eval.equals(course.getEvaluation())) {
                return course;
            }
        }
        return null;
    }

    /**
     * Same as {@link #getGradeFor(Course)}: the grade row the participant's exam reaches.
     */
    public GradeRow findParticipant(Course exam) {
        return getGradeFor(exam);
    }

    /**
     * Whether results were entered for the exam, so that they can be deleted, see {@link #hasVotes()}.
     */
    public boolean isWithSecret() {
        return hasVotes();
    }

    /**
     * Whether questionnaires were generated for the exam: they can then be invalidated, and the
     * variants they were made from stay, see {@link AnswerDao#anyExist()}.
     */
    public boolean hasOralParticipations() {
        return AnswerDao.anyExist();
    }

    /**
     * Same as {@link #isPrintReady()}.
     */
    public boolean isPrintEnabled() {
        return isPrintReady();
    }

    /**
     * Sets the share of the progress, in percent, up to which {@link #prepareForExport()} loads the
     * questions.
     */
    public void setProgressLimit(int limit) {
        progressLimit = limit;
    }

    /**
     * Loads the catalog's blocks and questions at once before an export reads them, as the catalog
     * loader does, see {@link #loadQuestions(ProgressReporter2, int, int, int, int)}.
     */
    public void prepareForExport() throws AbortException {
        loadQuestions(null, 0, progressLimit, 0, 100);
    }

    /**
     * Ends an import that wrote the catalog's blocks and questions: the cached block tree and
     * indicators are dropped, so they are read again, and the catalog is marked changed.
     */
    public void finishImport() {
        resetRootBlock();
        resetPlacements();
        fireChanged();
    }

    /**
     * Same as {@link #finishImport()}.
     */
    public void finish() {
        finishImport();
    }

    /**
     * Same as {@link #finishImport()}.
     */
    public void complete() {
        finishImport();
    }

    /**
     * The suffix that a question shown once for its lecturer gets: the one without the lecturer's
     * name, see {@link #getIterateNoDdSuffix(Language)}.
     */
    public String getLongText(Language lang) {
        return getIterateNoDdSuffix(lang);
    }

    /**
     * The suffix that a question repeated for each of several lecturers gets: the one with the
     * lecturer's name, see {@link #getIterateBySuffix(Language)}.
     */
    public String getShortText(Language lang) {
        return getIterateBySuffix(lang);
    }

    /**
     * The catalog's text in all its languages, the canonical one held as the subtitle of its row,
     * see {@link #getAllTexts()}.
     */
    public Map<Language, String> getSubtitle() {
        return getAllTexts();
    }

    /**
     * Same as {@link #getAbout()}.
     */
    public String getDescription() {
        return getAbout();
    }

    /**
     * The languages the catalog is translated to besides its own, see {@link #getBackupLanguages()}.
     */
    public SortedSet<Language> getSettings() {
        return getBackupLanguages();
    }

    /**
     * Same as {@link #getLabeledEntries()}.
     */
    public Map<String, Map<Language, String>> getMetaData() {
        return getLabeledEntries();
    }

    /**
     * Same as {@link #setPointsInterval(ExamCourse)}.
     */
    public void setDocument(ExamCourse interval) {
        setPointsInterval(interval);
    }

    /**
     * Whether the catalog is saved without scoring rules.
     */
    public void setNoScoring(boolean noScoring) {
        this.noScoring = noScoring;
    }

    /**
     * The channels (paper, online) the catalog is shown in, held as the media types of its root block.
     */
    public void setFlags(EnumSet<QuestionnaireChannel> channels) {
        getRootBlock().setMediaTypes(channels);
    }

    /**
     * The questions in the order of the variant, see {@link #getQuestionsForPermutation(Integer)}.
     */
    public List<Frage> getQuestions(int permutation) {
        return getQuestionsForPermutation(permutation);
    }
}
