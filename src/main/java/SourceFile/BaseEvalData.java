/*
 * Answers vote counts, response rates, averages and free-text results for evaluation
 * questionnaires, optionally narrowed by a list of filters and an extra single source. Subclasses
 * supply the actual counting through the abstract countOf, votesFor, resultsFor and rowsFor
 * methods, and this class builds on them for totals, percentages, averages and comparison groups.
 * The filter list, the extra source and the pending flag decide which sheet IDs belong to a
 * course; those IDs are cached per course ID and the cache is dropped whenever the filters or the
 * source change. The static create methods pick one of four subclasses from the pending mode, the
 * filters and a flag. votesByScope and votesByScopeFiltered map an EventScope to the matching
 * group of courses.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.GraphicsEnvironment;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.EntryStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Liefert Stimmenzahlen und Ergebnisse von Evaluationsbögen, optional eingeschränkt durch Filter.
 */
public abstract class BaseEvalData {
    /**
     * Written to by createChecked, at FINE, when a selection has no votes, and by parseColumn, at
     * SEVERE, when a column holds no number.
     */
    private static final Logger LOG = Logger.getLogger(BaseEvalData.class.getName());
    /** Datenbank aus dem die Evaluationsergebnisse kommen. */
    protected static Database database = Initializer.getDbmsConfig();
    /**
     * Shared instance that accepts any value that is not made up only of digits, so "12a" and ""
     * give true and "42" gives false; RangeFilter uses it to let non-numbers through before it
     * checks the range.
     */
    public static final CollectionPredicate<String> NON_NUMERIC = new NonNumericFilter();

    /**
     * Filters for the sheet IDs; null and an empty list both count as having no filters in
     * hasData. addFilter replaces the list with a new copy instead of adding to the one it was
     * given.
     */
    private List<Filter3> sources;
    /**
     * Extra filter set through setSource; only hasData(true) takes it into account, so describe
     * never lists it.
     */
    private Filter3 source;
    /**
     * Handed to Filter3.filterIds for every course, picks the match-all or match-one hint in
     * describe, and is returned by getCommentFilter.
     */
    private boolean pending;
    /** Bogen-IDs je Kurs-ID. */
    private final Map<Integer, Set<Integer>> cache = new HashMap<>();
    /**
     * Data layer chosen by the factory; getVoteFilter and getSettings both return it.
     */
    protected final DataSourceType settings;

    /**
     * Keeps the given list itself, without copying it; later changes go through addFilter, which
     * builds a new list.
     */
    BaseEvalData(final List<Filter3> sources, final boolean pending, final DataSourceType settings) {
        this.sources = sources;
        this.pending = pending;
        this.settings = settings;
    }

    /**
     * Gibt an, ob alle Datenquellen alle Ergebnisse auch von noch nicht zugestimmten Evaluationen
     * enthalten.
     */
    @NotNull
    public abstract PendingState getMode();

    /**
     * A person qualifies only when they lecture the course and the course is not in
     * lecturer-select mode. In iterate mode the person also needs at least one question in any
     * group of the course that is not asked per lecturer. For example, an iterate-mode course
     * whose questions are all per lecturer gives false, while the same course with one general
     * question gives true.
     */
    static boolean isEligible(final Course c, final Person p) {
        if (!c.getAllLecturers().contains(p)) {
            return false;
        }
        if (ParallelModes.isDozSelectMode(c)) {
            return false;
        }
        if (ParallelModes.isIterateMode(c)) {
            for (FragenkatalogQuestionCatalog g : c.getAllGroups()) {
                for (Frage f : g.getQuestions()) {
                    if (!f.isPerLecturer()) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * counterAll picks the list that is checked: false checks only the additional lecturers, true
     * checks all lecturers. The result is true when the person is missing from the chosen list.
     */
    final boolean isOutside(final boolean counterAll, final Course c, final Person p) {
        if (!counterAll && !c.getAdditionalLecturers().contains(p)) {
            return true;
        }
        if (counterAll && !c.getAllLecturers().contains(p)) {
            return true;
        }
        return false;
    }

    public abstract boolean accepts(SurveyParticipation status);

    public abstract boolean hasVotesFor(final int surveyfield, final List<Course> courses);

    /** Prüft, ob es zur ID einen Rohdatensatz mit Token gibt. */
    final boolean hasToken(final int id) {
        // The query is closed by try-with-resources whether the method returns or throws. The ID
        // is a match as soon as the first row comes back.
        try (AbstractQuery q = database.prepareQuery("SELECT id FROM rawdatavl WHERE token IS NOT NULL AND id=?")) {
            q.setIntParam(1, id);
            if (q.executeQuery().next()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Gibt an, ob an dieses Objekt Datenquellen übergeben wurden; oder alternativ ob eine separate
     * Datenquelle gesetzt wurde.
     */
    public boolean hasData(final boolean withExternSource) {
        // With withExternSource false only the filter list counts, so an object that has only
        // setSource applied reports no data. For example, with source set and sources empty,
        // hasData(true) is true and hasData(false) is false.
        return (withExternSource && source != null) || (sources != null && !sources.isEmpty());
    }

    /** Setzt eine Datenquelle direkt. */
    public void setSource(final Filter3 s) {
        // The cached IDs were worked out from the old source, so they are cleared to make
        // idsForOne ask Filter3 again.
        source = s;
        clear();
    }

    /** Gibt die IDs der Bögen aus den übergebenen Kursen zurück oder <code>null</code>. */
    protected final Set<Integer> idsFor(final Collection<Course> courses) {
        // Without any filter the result is null, which containsOrAll treats as matching every ID.
        if (!hasData(true)) {
            return null;
        }
        // The result stays null until a course gives a non-null set, so it is null only when every
        // course gave null. The first set is copied so that addAll does not change the set held in
        // the cache. For example, course A gives {1,2} and course B gives {2,5}, so the result is
        // {1,2,5}.
        Set<Integer> result = null;
        for (Course c : courses) {
            Set<Integer> b = idsForOne(c);
            if (b != null) {
                if (result == null) {
                    result = new HashSet<>(b);
                } else {
                    result.addAll(b);
                }
            }
        }
        return result;
    }

    /** Gibt die IDs der Bögen aus dem ausgewählten Seminar zurück oder <code>null</code>. */
    protected final Set<Integer> idsForOne(final Course c) {
        if (!hasData(true)) {
            return null;
        }
        // The cache is keyed by the course's checked ID, so two Course objects with the same ID
        // share one entry.
        Integer courseId = c.getIdChecked();
        // containsKey is used rather than a null check, so a course whose filter result was null
        // is also served from the cache and not filtered again.
        if (cache.containsKey(courseId)) {
            return cache.get(courseId);
        } else {
            // The filter list, the course, the pending flag, the extra source and this object all
            // go to Filter3, and its result, null included, is stored.
            Set<Integer> b = Filter3.filterIds(sources, c, this.pending, this.source, this);
            cache.put(courseId, b);
            return b;
        }
    }

    /** Beschreibt die gesetzten Filter als Text oder gibt einen leeren Text zurück. */
    @NotNull
    public String describe(final TextStore textStore, final Language lang) {
        // flag turns true only when at least one filter gives a description. A filter list whose
        // every describe returns null therefore yields an empty string, even though the hint line
        // was already appended.
        boolean flag = false;
        StringBuilder li = new StringBuilder();
        if (hasData(false)) {
            // The pending flag picks which of the two hint texts opens the list.
            if (pending) {
                li.append(EvalMode.FILTER_HINT_MATCH_ALL.describe(textStore,lang));
            } else {
                li.append(EvalMode.FILTER_HINT_MATCH_ONE.describe(textStore,lang));
            }
            li.append("\n");
            // Only the filter list is walked; the extra source from setSource is never described.
            for (Filter3 source : sources) {
                String s = source.describe(textStore,lang);
                if (s != null) {
                    flag = true;
                    li.append("- ").append(s).append("\n");
                }
            }
        }
        if (flag) {
            return li.toString();
        } else {
            return "";
        }
    }

    /** Ordnet je Frage-ID die Antwort-IDs den Antworttexten zu. */
    @NotNull
    static Map<Integer, Map<String, String>> buildMaps(final List<String> answers, final List<Frage> frage) {
        // Builds, for each question ID, a map from the answer ID as the question reports it to the
        // answer text that came in. A single question that is not choice-based takes the first
        // branch, where the given answers are mapped as a whole and paired with the originals by
        // index. Every other case takes the loop, which builds the allowed options per question
        // first.
        Map<Integer, Map<String, String>> maps = new HashMap<Integer, Map<String, String>>();

        if (frage.size() == 1 && !QuestionGroup.isChoiceBased(frage.get(0))) {
            Frage f = frage.get(0);
            // Entry i of the mapped list is paired with entry i of the original answers, so the
            // mapping must keep the order of the answers.
            List<String> xids = filterAnswers(answers, f);

            Map<String, String> data = new HashMap<String, String>();
            for (int i = 0; i < xids.size(); i++) {
                String value = xids.get(i);
                String id = answers.get(i);
                data.put(value, id);
            }

            maps.put(Integer.valueOf(f.getId()), data);
        } else {
            for (Frage f : frage) {
                List<String> xids = null;
                // For a multiple-choice question with free options, any given answer is a possible
                // option, so all of them are taken as they are.
                if (f.isMultipleChoice() && f.hasFreeOptions()) {
                    xids = new ArrayList<String>(answers);
                } else {
                    // The options are taken in the canonical language, followed by the extra
                    // options. When they are there, the no-answer text with code "-99" and the
                    // second don't-know text with code "-98" are added next.
                    xids = new ArrayList<String>(f.getOptions(Language.CANONICAL_LANGUAGE));
                    if (f.hasExtraOptions()) {
                        xids.addAll(f.getExtraOptions(Language.CANONICAL_LANGUAGE));
                    }
                    if (f.hasNoAnswerOption()) {
                        xids.add(f.getNoAnswerText(Language.CANONICAL_LANGUAGE));
                        xids.add("-99");
                    }
                    if (f.hasDontKnowOption()) {
                        xids.add(f.getDontKnowTexts(Language.CANONICAL_LANGUAGE).get(1));
                        xids.add("-98");
                    }
                    // Only the options that occur among the answers are kept, in option order. A
                    // literal code such as "-99" stays only if "-99" is itself one of the answers.
                    // For example, options [a, b, c] and answers [c, a, x] leave [a, c].
                    xids.retainAll(answers);
                }
                Map<String, String> data = new HashMap<String, String>();
                List<String> ids;
                // In the free-option case the keys are the texts themselves. A no-answer text that
                // was given is added afterwards as the pair "-99" to that text, so it maps under
                // its code rather than its text.
                if (f.isMultipleChoice() && f.hasFreeOptions()) {
                    ids = new ArrayList<String>(xids);
                    if (f.hasNoAnswerOption()) {
                        String specialAnswer = f.getNoAnswerText(Language.CANONICAL_LANGUAGE);
                        if (answers.contains(specialAnswer)) {
                            xids.add(specialAnswer);
                            ids.add("-99");
                        }
                    }
                } else {
                    ids = filterAnswers(xids, f);
                }
                // ids and xids are read at the same index, so the mapping used for ids must give
                // one entry per candidate in the same order.
                for (int i = 0; i < ids.size(); i++) {
                    String id = ids.get(i);
                    String xid = xids.get(i);
                    data.put(id, xid);
                }

                maps.put(Integer.valueOf(f.getId()), data);
            }
        }
        return maps;
    }

    /** Gibt die Antworten unverändert oder von der Frage umgesetzt zurück. */
    static List<String> filterAnswers(final List<String> originals, final Frage frage) {
        List<String> mapped = null;

        if (frage.hasRawAnswers()) {
            mapped = originals;
        } else {
            mapped = frage.mapAnswers(originals);
        }
        return mapped;
    }

    /** Ob die Frage eine Zahlen- oder Datumsfrage ist. */
    static boolean isSpecial(final Frage frage) {
        return frage.isNumeric() || frage.isDate();
    }

    /** Summiert die Stimmen aller Kurse der Menge für die Person. */
    public final int countVotes(final CourseSet set, final Person person) {
        // Each course is counted through totalVotes, so both of its counterAll variants are added
        // in. An empty set gives 0.
        int sum = 0;
        for (Course c : set.getCourses()) {
            sum += totalVotes(c, person);
        }
        return sum;
    }

    /** Gibt die Anzahl der Ergebnisse an, die in der Datenquelle für den Kurs abgespeichert sind. */
    public abstract int countOf(final Course c);

    public abstract int countOf(final Course c, final Person p, boolean counterAll);

    /** Gibt an, wie viele Beurteilungen bis jetzt in dem Kurs bzw. von dem Dozenten abgegeben wurden. */
    public final int totalVotes(Course c, Person person) {
        // The two counts are added, so a course with 8 votes for counterAll true and 3 for
        // counterAll false gives 11.
        return countOf(c, person, true) + countOf(c, person, false);
    }

    public abstract int countOf(final Course c, final Person p, final Frage q);

    public abstract int countOf(final Course c, final Frage q);

    public abstract boolean hasMatchingOptions(final List<Course> course, final List<FragenkatalogQuestionCatalog> catalogs);

    public abstract int countOther(final Course c, final Frage q);

    public abstract int countOther(final Course c, final Person p, final Frage q);

    public abstract List<String> optionsOf(final Course c, Frage q);

    public final Vector<Integer> votesFor(final Course c, final Person p, final List<String> answers, final Frage question) {
        // List.of makes an immutable one-element list, and a null question throws there.
        return votesFor(c, p, answers, List.of(question));
    }

    public abstract Vector<Integer> votesFor(final Course c, final Person p, final List<String> answers, final List<Frage> question);

    /** Gibt die Ergebnisse für einen Kurs aus. */
    public abstract Vector<Integer> votesFor(final Course c, final Person p, final List<String> answers, final Frage q, boolean ignoreEmpty,
            CollectionPredicate<String> filter);

    /** Gibt die Ergebnisse für eine Frage eines Kurses aus. */
    public abstract Vector<Integer> votesFor(final Course c, final List<String> answers, final Frage q, boolean ignoreEmpty,
            CollectionPredicate<String> filter);

    /** Gibt die Ergebnisse für eine Frage von einer Liste von Kursen aus. */
    public abstract Vector<Integer> votesFor(final Collection<Course> c, final List<String> answers, final Frage q, boolean ignoreEmpty,
            CollectionPredicate<String> filter);

    public abstract Vector<Integer> votesForField(final Evaluation eval, final List<String> answers, final Frage q, final int id, final String value,
            @Nullable
            final List<Course> skip);

    public final Vector<Integer> votesForList(final List<Course> list, final List<String> answers, final Frage q) {
        // No excluded key is given, so the question is counted over all the listed courses.
        return votesForCollection(list, answers, List.of(q), (TeacherCourseKey) null);
    }

    public final Vector<Integer> votesForField(final Evaluation eval, final List<String> answers, final Frage q,
                                               @Nullable
                                               final List<Course> skip) {
        // Field 0 with a null value stands for the whole evaluation; votesByScope passes 1 to 10
        // with the course's free attribute for the FREE scopes.
        return votesForField(eval, answers, q, 0, null, skip);
    }

    /**
     * Gibt das Ergebnis einer Frage für eine Menge von Kursen zurück.
     * 
     * @param answers
     *            Antworten, für die die Ergebnisse benötigt werden.
     * @param q
     *            Frage, die ausgewertet werden soll.
     * @param excluded
     *            Kurs, der ignoriert werden soll.
     */
    public final Vector<Integer> votesForCollection(final Collection<Course> c, final List<String> answers, final Frage q,
                                                    @Nullable
                                                    final TeacherCourseKey excluded) {
        return votesForCollection(c, answers, List.of(q), excluded);
    }

    public abstract Vector<Integer> votesForCollection(final Collection<Course> c, final List<String> answers, final List<Frage> questions,
            @Nullable
            final TeacherCourseKey excluded);

    /**
     * Decides whether the excluded course must be handled per lecturer, and otherwise removes it
     * from result in place. The key counts as per lecturer only when it has both a teacher and a
     * course in iterate mode and the course holds one of the given per-lecturer questions. In that
     * case the course stays in result and true is returned. A null key leaves result untouched and
     * gives false.
     */
    final boolean isExcludedBy(final Set<Course> result, final List<Frage> questions, @Nullable
            final TeacherCourseKey excluded) {
        if (excluded == null) {
            return false;
        }
        boolean iterate = excluded.teacher != null && excluded.course != null && ParallelModes.isIterateMode(excluded.course);
        if (iterate) {
            boolean doz = false;
            for (Frage q : questions) {
                if (q.isPerLecturer() && excluded.course.hasQuestion(q)) {
                    doz = true;
                    break;
                }
            }
            iterate = iterate && doz;
        }
        // The course is removed whenever the per-lecturer case does not apply, including a key
        // that has a course but no teacher.
        if (!iterate && excluded.course != null) {
            result.remove(excluded.course);
        }
        return iterate;
    }

    /** Gibt das Ergebnis einer Frage für eine Art von Kurs aus. */
    public final Vector<Integer> votesForKind2(final CourseType t, final List<String> answers, final Frage q, final @Nullable List<Course> skip) {
        // Courses without a type get one zero per answer and never reach the subclass; for
        // example, three answers give [0, 0, 0].
        if (t == CourseType.NONE) {
            return toVector(zeros(answers));
        }
        return votesForKind(t, answers, q, skip);
    }

    /** Gibt das Ergebnis einer Frage für eine Art von Kurs aus. */
    protected abstract Vector<Integer> votesForKind(final CourseType t, final List<String> answers, final Frage q,
            @Nullable
            final List<Course> skip);

    public abstract Vector<Integer> votesForGroup(final Category c, final List<String> answers, final Frage q, final @Nullable List<Course> skip);

    public abstract Vector<Integer> votesForGroup(final Area2 area, final List<String> answers, final Frage q, final @Nullable List<Course> skip);

    public abstract Vector<Integer> votesForAnswers(final List<String> answers, final Frage q, final @Nullable List<Course> skip);

    public abstract Collection<Comment> resultsFor(final Course course, final Frage frage, Person person, boolean counterAll);

    public abstract Collection<Comment> resultsFor(final List<Course> courses, final Frage question, final boolean counterAll);

    public abstract Collection<DbAnswer> resultsFor(final Course c, final Frage q, Person person);

    public abstract Collection<DbAnswer> resultsFor(final List<Course> c, final Frage q);

    public abstract Collection<ImageComment> rowsFor(final Course course, final Frage question, Person person, final boolean counterAll);

    public abstract Collection<ImageComment> rowsFor(final List<Course> courses, final Frage q, final boolean counterAll);

    public abstract Map<Integer, List<String>> rowsByKey(final List<Course> list, final Frage question);

    public abstract Map<Integer, List<String>> rowsByKeyAll(final List<Course> courses, final Frage frage);

    /** Same as {@link #resultsFor(List, Frage, boolean)}. */
    public Collection<Comment> commentsFor(final List<Course> courses, final Frage question, final boolean counterAll) {
        return resultsFor(courses, question, counterAll);
    }

    /** Same as {@link #resultsFor(Course, Frage, Person, boolean)}, with the person first. */
    public Collection<Comment> commentsFor(final Person person, final Frage frage, final Course course, boolean counterAll) {
        return resultsFor(course, frage, person, counterAll);
    }

    /** Same as {@link #resultsFor(Course, Frage, Person)}. */
    public Collection<DbAnswer> commentsFor(final Course c, final Frage q, Person person) {
        return resultsFor(c, q, person);
    }

    /** The answers of {@link #resultsFor(List, Frage)} as a list. */
    public List<DbAnswer> aggregatesFor(final List<Course> c, final Frage q) {
        return new ArrayList<>(resultsFor(c, q));
    }

    /** Same as {@link #resultsFor(Course, Frage, Person)}, with the person first. */
    public Collection<DbAnswer> aggregatesFor(Person person, final Frage q, final Course c) {
        return resultsFor(c, q, person);
    }

    /** Same as {@link #rowsFor(List, Frage, boolean)}. */
    public Collection<ImageComment> imagesFor(final List<Course> courses, final Frage q, final boolean counterAll) {
        return rowsFor(courses, q, counterAll);
    }

    /** Same as {@link #rowsFor(Course, Frage, Person, boolean)}, with the person first. */
    public Collection<ImageComment> imagesFor(Person person, final Frage question, final Course course, final boolean counterAll) {
        return rowsFor(course, question, person, counterAll);
    }

    /** Same as {@link #optionsOf(Course, Frage)}: the answer texts of the course for the question. */
    public List<String> answerTextsOf(final Course c, Frage q) {
        return optionsOf(c, q);
    }

    /** Same as {@link #votesByScope(Course, Frage, List, EventScope, List)}: the votes of the comparison group. */
    public final Vector<Integer> getComparisonVotes(final Course c, final Frage question, final List<String> answers,
            final @NotNull EventScope scope, final @Nullable List<Course> skip) {
        return votesByScope(c, question, answers, scope, skip);
    }

    /** The data layer that the votes are read from. */
    public DataSourceType getVoteFilter() {
        return settings;
    }

    /** Whether comments of evaluations not yet approved are read too, as for the votes. */
    public boolean getCommentFilter() {
        return pending;
    }

    /** Adds a filter to the data sources; the cached IDs are dropped. */
    public void addFilter(final Filter3 filter) {
        // The filters are copied into a new list before the filter is added, so a list passed in
        // from outside is not modified. The cached IDs are then cleared because the filters
        // changed.
        final List<Filter3> list = sources == null ? new ArrayList<>() : new ArrayList<>(sources);
        list.add(filter);
        sources = list;
        clear();
    }

    /** Leert den Zwischenspeicher der Bogen-IDs. */
    public void clear() {
        cache.clear();
    }

    /**
     * Date questions throw. Numeric questions fetch their votes with a range filter and use the
     * answer values themselves as the numbers, so every answer must parse as an int or
     * Integer.valueOf throws. Other questions let fillAnswers fill the numbers and answer texts
     * and return the divisor, then fetch the votes for those answers.
     */
    public double average(final Course c, final Person p, final Frage q, final boolean weighted, final boolean fillMissing) {
        Vector<Integer> counts = new Vector<Integer>();
        List<String> answers = new ArrayList<String>();
        Vector<Integer> votes;
        double avg = 1;

        if (q.isDate()) {
            throw new IllegalStateException("BaseEvalData.getAvg() cannot be used for date questions");
        } else if (q.isNumeric()) {
            // answers starts empty and is read after this call, so its content comes from
            // votesFor, which fills it in parallel to the returned votes.
            votes = votesFor(c, p, answers, q, false, new RangeFilter(this, q));
            for (String answer : answers) {
                counts.add(Integer.valueOf(answer));
            }
        } else {
            avg = q.fillAnswers(counts, answers, fillMissing);
            votes = votesFor(c, p, answers, q);
        }

        // The divisor stays 1 for numeric questions. For choice questions the value from
        // fillAnswers is used, so a mean of 3.0 with a divisor of 2 gives 1.5.
        return computeRatio(votes, avg, counts, q, weighted);
    }

    /**
     * Maps a comparison scope to the matching votes call. EVAL and the FREE1 to FREE10 scopes go
     * to votesForField with field numbers 0 to 10, where the FREE scopes also pass the course's
     * free attribute. FACH and CATEGORY go to votesForGroup, UNIVERSITY goes to votesForAnswers
     * and TYPE goes to votesForKind2. SAME_VERANSTALTUNG counts only the course itself and ignores
     * skip. Any other scope throws IllegalArgumentException.
     */
    public final Vector<Integer> votesByScope(final Course c, final Frage question, final List<String> answers, final @NotNull EventScope scope,
            final @Nullable List<Course> skip) {
        if (scope == EventScope.EVAL) {
            return votesForField(c.getEvaluation(), answers, question, skip);
        }
        if (scope == EventScope.FACH) {
            return votesForGroup(c.getEvaluation().getArea(), answers, question, skip);
        }
        if (scope == EventScope.UNIVERSITY) {
            return votesForAnswers(answers, question, skip);
        }
        if (scope == EventScope.TYPE) {
            return votesForKind2(c.getType(), answers, question, skip);
        }
        if (scope == EventScope.CATEGORY) {
            return votesForGroup(c.getCategory(), answers, question, skip);
        }
        if (scope == EventScope.FREE1) {
            return votesForField(c.getEvaluation(), answers, question, 1, c.getFreeAttribute(1), skip);
        }
        if (scope == EventScope.FREE2) {
            return votesForField(c.getEvaluation(), answers, question, 2, c.getFreeAttribute(2), skip);
        }
        if (scope == EventScope.FREE3) {
            return votesForField(c.getEvaluation(), answers, question, 3, c.getFreeAttribute(3), skip);
        }
        if (scope == EventScope.FREE4) {
            return votesForField(c.getEvaluation(), answers, question, 4, c.getFreeAttribute(4), skip);
        }
        if (scope == EventScope.FREE5) {
            return votesForField(c.getEvaluation(), answers, question, 5, c.getFreeAttribute(5), skip);
        }
        if (scope == EventScope.FREE6) {
            return votesForField(c.getEvaluation(), answers, question, 6, c.getFreeAttribute(6), skip);
        }
        if (scope == EventScope.FREE7) {
            return votesForField(c.getEvaluation(), answers, question, 7, c.getFreeAttribute(7), skip);
        }
        if (scope == EventScope.FREE8) {
            return votesForField(c.getEvaluation(), answers, question, 8, c.getFreeAttribute(8), skip);
        }
        if (scope == EventScope.FREE9) {
            return votesForField(c.getEvaluation(), answers, question, 9, c.getFreeAttribute(9), skip);
        }
        if (scope == EventScope.FREE10) {
            return votesForField(c.getEvaluation(), answers, question, 10, c.getFreeAttribute(10), skip);
        }
        if (scope == EventScope.SAME_VERANSTALTUNG) {
            return votesForList(List.of(c), answers, question);
        }
        if (scope == EventScope.DEGREE) {
            // The skipped courses are removed from the list that getCourses returned before the
            // rest are counted.
            List<Course> list = CourseSet.of(c, EventScope.DEGREE).getCourses();
            if (skip != null)
                list.removeAll(skip);
            return votesForList(list, answers, question);
        }

        if (scope == EventScope.CUSTOM1 || scope == EventScope.CUSTOM2 || scope == EventScope.CUSTOM3) {
            ResultProvider dim = scope.getResultProvider();
            // The provider's courses are copied into an ArrayList so that skipped courses can be
            // removed without touching the provider's collection.
            List<Course> list = new ArrayList<>(dim.findQuestionnaires(c.getEvaluation(), dim.getLabel(c)));
            if (skip != null)
                list.removeAll(skip);
            return dim.computeValues(c, question, answers, list, this);
        }
        // Scopes with no comparison group give one zero per answer, with the same length as
        // answers, so callers can line them up with their own votes.
        if (scope == EventScope.NONE || scope == EventScope.OTHER_EVAL) {
            // eine Null je Antwort
            Vector<Integer> votes = new Vector<Integer>();
            for (String a : answers) {
                votes.add(Integer.valueOf(0));
            }
            return votes;
        }

        throw new IllegalArgumentException("Unknown scope:" + scope.getLabel());
    }

    /**
     * Works like votesByScope but always goes through the filtered votesFor over a collection of
     * courses, and has no skip list. UNIVERSITY and the CUSTOM scopes throw
     * UnsupportedOperationException. NONE and OTHER_EVAL empty the given answers and return an
     * empty vector instead of zeros.
     */
    public final Vector<Integer> votesByScopeFiltered(final Course c, final List<String> answers, final Frage q, final boolean ignoreEmpty,
            final CollectionPredicate<String> filter, final @NotNull EventScope scope) {
        if (scope == EventScope.EVAL) {
            return votesFor(c.getEvaluation().getCourses(), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FACH) {
            return votesFor(Course.findBySubject(c.getArea()), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.UNIVERSITY) {
            throw new UnsupportedOperationException("Not implemented");
        } else if (scope == EventScope.TYPE) {
            return votesFor(c.getType().getCourses(), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.CATEGORY) {
            return votesFor(c.getEvaluation().getCoursesIn(c.getCategory()), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.DEGREE) {
            List<Course> list = CourseSet.of(c, EventScope.DEGREE).getCourses();
            return votesFor(list, answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.CUSTOM1 || scope == EventScope.CUSTOM2 || scope == EventScope.CUSTOM3) {
            throw new UnsupportedOperationException("Not implemented yet for scope " + scope.getLabel());
        } else if (scope == EventScope.FREE1) {
            return votesFor(c.getEvaluation().coursesByFree(1, c.getFreeAttribute(1)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE2) {
            return votesFor(c.getEvaluation().coursesByFree(2, c.getFreeAttribute(2)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE3) {
            return votesFor(c.getEvaluation().coursesByFree(3, c.getFreeAttribute(3)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE4) {
            return votesFor(c.getEvaluation().coursesByFree(4, c.getFreeAttribute(4)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE5) {
            return votesFor(c.getEvaluation().coursesByFree(5, c.getFreeAttribute(5)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE6) {
            return votesFor(c.getEvaluation().coursesByFree(6, c.getFreeAttribute(6)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE7) {
            return votesFor(c.getEvaluation().coursesByFree(7, c.getFreeAttribute(7)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE8) {
            return votesFor(c.getEvaluation().coursesByFree(8, c.getFreeAttribute(8)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE9) {
            return votesFor(c.getEvaluation().coursesByFree(9, c.getFreeAttribute(9)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.FREE10) {
            return votesFor(c.getEvaluation().coursesByFree(10, c.getFreeAttribute(10)), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.SAME_VERANSTALTUNG) {
            return votesFor(List.of(c), answers, q, ignoreEmpty, filter);
        } else if (scope == EventScope.NONE || scope == EventScope.OTHER_EVAL) {
            answers.clear();
            return new Vector<Integer>();
        } else {
            throw new IllegalArgumentException("Unknown scope:" + scope.getLabel());
        }
    }

    /** Gibt das Objekt selbst zurück, wenn es keine Daten hat, sonst eine neue Instanz desselben Modus. */
    public static BaseEvalData withFallback(final BaseEvalData vc) {
        // An object without data is returned as it is. Otherwise a fresh instance of the same
        // pending mode is made with no filters and the default data layer, so the filters, the
        // source and the settings of vc are not carried over.
        if (!vc.hasData(true)) {
            return vc;
        }
        return create(vc.getMode());
    }

    public static BaseEvalData create(final boolean pending) {
        // The flag becomes a PendingState, and the object is built without filters and with the
        // default data layer.
        return create(PendingState.fromPending(pending), null, false, DataSourceType.DEFAULT);
    }

    /** Same as {@link #create(boolean)}. */
    public static BaseEvalData ofFlag(final boolean pending) {
        return create(pending);
    }

    public static BaseEvalData create(@NotNull final PendingState mode) {
        return create(mode, null, false, DataSourceType.DEFAULT);
    }

    public static BaseEvalData create(final TextStore docStorage) {
        return create(docStorage, null, false);
    }

    public static BaseEvalData create(final TextStore docStorage, final List<Filter3> filters, final boolean pendingAndOnline) {
        PendingState mode = PendingState.WITHOUT_PENDING;
        // The pending mode comes from whether the INCLUDE_PENDING setting is on for the given text
        // store.
        if (EvalMode.INCLUDE_PENDING.isEnabledFor(docStorage)) {
            mode = PendingState.WITH_PENDING;
        }
        return create(mode, filters, pendingAndOnline, DataSourceType.DEFAULT);
    }

    /** Prüft die gewählten Kurse und gibt <code>null</code> zurück, wenn keine Stimmen vorliegen. */
    @Nullable
    public static BaseEvalData createChecked(@NotNull final List<Course> selectedCourses, @NotNull final PendingState mode, List<Filter3> filters,
            final boolean pending, final boolean abgb, final DataSourceType settings, final ReportType3 reportType) {
        // Steps in order: the distribution type is checked, an empty selection throws, and for
        // surveys that are not board elections a raw-ID filter may be added. The object is then
        // built, and if the vote-count check is on and the first course's lecturer has no votes
        // over the whole selection, the problem is reported and null is returned.
        Initializer.requireDistributionTypeAny(SurveyType2.questorProOnly);
        if (selectedCourses.isEmpty()) {
            throw new IllegalStateException("Keine " + Course.getTermNamePlural() + " gewählt.");
        }
        Course courseFromSelectedList = selectedCourses.get(0);
        if (courseFromSelectedList.getEvaluation().getSurveyType() != SurveyType.BOARD_ELECTION) {
            // The checker may give no filter, and then the filters stay as they were. A filter
            // list passed in by the caller gets the new filter appended in place.
            RawIdFilter e = VoteCountChecker.filter(selectedCourses, mode);
            if (e != null) {
                if (filters == null) {
                    filters = new ArrayList<Filter3>();
                }
                filters.add(e);
            }
        }
        BaseEvalData base = create(mode, filters, pending, abgb, settings);
        boolean voteCountCheckOn = !VoteCountChecker.isDisabled();
        if (voteCountCheckOn) {
            CourseSet courseSet = CourseSet.ofSelected(selectedCourses, null, null);
            // Only the lecturer of the first selected course is counted, across all selected
            // courses.
            boolean result = base.countVotes(courseSet, courseFromSelectedList.getLecturer()) == 0;
            if (result) {
                // Each course is entered with a null value, and the report builder is given only
                // the names of the affected courses.
                Map<Course, Map<Person, Map<ReportType, String>>> report = new HashMap<>();
                for (Course course : selectedCourses) {
                    report.put(course, null);
                }
                // The dialog is shown only where a display is available, so headless runs rely on
                // the log line alone.
                if (!GraphicsEnvironment.isHeadless()) {
                    String content = ReportMessageBuilder.buildReport(report, OutputFormat.HTML, reportType);
                    GuiFactory.showTitledDialog("Nicht erstellte Dokumente", content);
                }
                if (LOG.isLoggable(Level.FINE)) {
                    // The message is "no votes:" followed by the course names joined with commas.
                    // It is only built when FINE is loggable.
                    LOG.log(Level.FINE, EntryStream.of(report).mapKeyValue((k, v) -> k.getName15()).joining(",", "no votes:", ""));
                }
                return null;
            }
        }

        return base;
    }

    public static BaseEvalData create(@NotNull final PendingState mode, final List<Filter3> filters, final boolean pendingAndOnline,
            final DataSourceType settings) {
        return create(mode, filters, pendingAndOnline, false, settings);
    }

    public static BaseEvalData create(@NotNull final PendingState mode, final List<Filter3> filters, final boolean pendingAndOnline,
            final boolean abgb) {
        return create(mode, filters, pendingAndOnline, abgb, DataSourceType.DEFAULT);
    }

    /**
     * WITH_PENDING and WITH_PENDING_AND_ONLINE_SHOWN each get their own class. Any other mode uses
     * the unfiltered store only when abgb is false and there are no filters, and that store
     * receives only the settings. Everything else goes to the filtered class. For example,
     * WITHOUT_PENDING with no filters but abgb true still gives SumDataFiltered.
     */
    public static BaseEvalData create(@NotNull final PendingState mode, final List<Filter3> filters, final boolean pendingAndOnline, final boolean abgb,
            final DataSourceType settings) {
        if (mode == PendingState.WITH_PENDING) {
            return new BaseSumStrategy(filters, pendingAndOnline, settings);
        } else if (mode == PendingState.WITH_PENDING_AND_ONLINE_SHOWN) {
            return new SumWithPendingAndOnline(filters, pendingAndOnline, settings);
        } else if (!abgb && (filters == null || filters.isEmpty())) {
            return new SumDataStore(settings);
        } else {
            return new SumDataFiltered(filters, pendingAndOnline, settings);
        }
    }

    protected static TreeMap<Integer, Integer> newSortedCounts() {
        // Keys are kept in ascending numeric order, so collectNonZero returns numeric answers from
        // smallest to largest.
        return new TreeMap<Integer, Integer>(Integer::compare);
    }

    /**
     * Multiple-choice weighting changes counts in place before the mean is taken, so the caller's
     * vector holds the weighted values afterwards. The weighted mean of counts by votes is then
     * divided by ratio.
     */
    protected final double computeRatio(final Vector<Integer> votes, final double ratio, final Vector<Integer> counts, final Frage question, final boolean weighted) {
        if (question.isMultipleChoice() && weighted) {
            question.getWeighting().apply(counts);
        }
        double value = StatisticsKt.weightedMean(counts, votes);

        return value / ratio;
    }

    /** Wandelt ein int-Array in einen Vector um. */
    static Vector<Integer> toVector(final int[] votes) {
        // Each int is boxed in array order, so the vector keeps the answer positions.
        Vector<Integer> result = new Vector<Integer>();
        for (int vote : votes) {
            result.add(Integer.valueOf(vote));
        }
        return result;
    }

    /** Gibt ein mit Nullen gefülltes Array mit einem Eintrag je Antwort zurück. */
    static int[] zeros(final List<String> answers) {
        // One slot per answer, so an empty answer list gives an empty array.
        int[] votes = new int[answers.size()];
        Arrays.fill(votes, 0);
        return votes;
    }

    /** Übernimmt alle Einträge mit mehr als null Stimmen; die Antworten werden dabei neu befüllt. */
    static <T> Vector<Integer> collectNonZero(final SortedMap<T, Integer> votesByAnswer, final List<String> answers) {
        // answers is cleared and refilled alongside the result, so both have the same length and
        // order. Entries with zero or negative votes are dropped. For example, {1=3, 2=0, 5=1}
        // leaves answers ["1", "5"] and votes [3, 1].
        answers.clear();
        Vector<Integer> result = new Vector<Integer>();
        for (Map.Entry<T, Integer> w : votesByAnswer.entrySet()) {
            int q = w.getValue().intValue();
            if (q > 0) {
                answers.add(String.valueOf(w.getKey()));
                result.add(Integer.valueOf(q));
            }
        }
        return result;
    }

    /** Erhöht die Stimmenzahl einer Antwort. */
    static <T> void increment(final SortedMap<T, Integer> votesInInterval, final T answer, final int s) {
        // A missing answer starts at 0, so the first call for an answer stores s itself; for
        // example, calls adding 2 and then 3 leave 5.
        int oldVotes = Objects.requireNonNullElse(votesInInterval.get(answer), 0).intValue();
        votesInInterval.put(answer, oldVotes + s);
    }

    static boolean isValidAnswer(final boolean ignoreEmpty, final String answer) {
        // The result is true only when ignoreEmpty is false and the answer is one of the
        // missing-value codes.
        return !ignoreEmpty && MissingValueCodes.isMissingValue(answer);
    }

    static boolean matchesFilter(final CollectionPredicate<String> filter, final String option) {
        // A null filter accepts nothing, so the result is false.
        return (filter != null && filter.accept(option));
    }

    /** Anzahl der möglichen Stimmen eines Kurses. */
    private int votesOf(final Course c) {
        final int votes;
        if (Initializer.isQuestorPro() && !c.getEvaluation().getSettings().isDefault()) {
            votes = c.getCount2();
        } else {
            votes = c.getParticipants();
        }
        return votes;
    }

    public boolean hasEnoughVotes(final Course c) {
        int votes = votesOf(c);
        // Requires at least one possible vote and no more counted votes than possible. For
        // example, 20 participants with 15 votes gives true, while 0 participants or 25 votes give
        // false.
        return votes > 0 && votes >= countOf(c);
    }

    public boolean hasEnoughVotes(final Course c, final Person p, final boolean counterAll) {
        int votes = votesOf(c);
        return votes > 0 && votes >= countOf(c, p, counterAll);
    }

    /** Gibt die Rücklaufquote in Prozent zurück oder -1. */
    public int percentOf(final Course c) {
        // The division is done in double before rounding, so 15 of 20 gives 75 and 1 of 3 gives
        // 33. A course that fails hasEnoughVotes gives -1, which also rules out dividing by zero.
        return hasEnoughVotes(c) ? (int) Math.round(100d * countOf(c) / votesOf(c)) : -1;
    }

    /** Gibt die Rücklaufquote in Prozent zurück oder -1. */
    public int percentOf(final Course c, final Person p, final boolean counterAll) {
        // Same rule as for the course, but with the person's count; for example, 7 of 8 gives
        // 87.5, which rounds to 88.
        return hasEnoughVotes(c, p, counterAll) ? (int) Math.round(100d * countOf(c, p, counterAll) / votesOf(c))
                : -1;
    }

    /** Same as {@link #countOf(Course)}: the votes of the course. */
    public int countCourseVotes(final Course c) {
        return countOf(c);
    }

    /** Same as {@link #countOf(Course, Person, boolean)}: the votes for the person in the course. */
    public int countPersonVotes(final Course c, final Person p, final boolean counterAll) {
        return countOf(c, p, counterAll);
    }

    /**
     * Same as {@link #countOf(Course, Person, boolean)}: the votes for the person in the course,
     * counted over the source the data was built for.
     */
    public int calculate(final Course c, final Person p, final boolean counterAll) {
        return countOf(c, p, counterAll);
    }

    /** Same as {@link #percentOf(Course)}. */
    public int getCoursePercent(final Course c) {
        return percentOf(c);
    }

    /** Same as {@link #percentOf(Course, Person, boolean)}. */
    public int getPersonPercent(final Course c, final Person p, final boolean counterAll) {
        return percentOf(c, p, counterAll);
    }

    /**
     * Bildet den Durchschnitt über einen Ausschnitt der Zahlenantworten, die vorher links mit Nullen
     * auf die Breite aufgefüllt werden.
     */
    public double averageOfRange(final Course c, final Person p, final Frage q, final int width, final int length, final int start) {

        // Each numeric answer is padded on the left with zeros to width, and the part from start
        // of the given length is cut out. Leading zeros are then removed, keeping at least one
        // digit. For example, width 6, start 2 and length 2 turn "1234" into "001234" and then
        // "12", while "000005" gives "00", which becomes "0". start plus length must not exceed
        // the padded length, or substring throws.
        Vector<Integer> counts = new Vector<Integer>();
        List<String> answers = new ArrayList<String>();
        Vector<Integer> votes;
        double avg = 1;

        votes = votesFor(c, p, answers, q, false, new NumericRangeValidator(this, q));

        for (String answer : answers) {
            while (answer.length() < width) {
                answer = "0" + answer;
            }
            counts.add(Integer.valueOf(answer.substring(start, start + length).replaceFirst("^0+(.+)$", "$1")));
        }

        // The divisor stays 1 and no weighting is applied, so the plain mean of the cut-out
        // numbers is returned.
        return computeRatio(votes, avg, counts, q, false);
    }

    /** Liest eine Spalte als Zahl; leere oder ungültige Werte ergeben <code>null</code>. */
    protected static Integer parseColumn(int colIndex, ResultSetWrapper result) {
        // Empty columns give null without logging. Text that is not an int gives null, and the
        // column, the value and the statement are logged at SEVERE.
        String s = result.getString(colIndex);
        if (Stuff.isEmpty(s)) {
            return null;
        } else {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                LOG.log(Level.SEVERE, MessageFormat.format("Value of column {0} is not a number: \"{1}\". SQL-Statement: \"{2}\"",
                colIndex, s, result.getStatement()));
                return null;
            }
        }
    }

    /**
     * Gibt an, ob dieses Objekt auch die Ergebnisse von noch nicht freigegebenen Evaluationen mitzählt.
     */
    public boolean isAvailable() {
        // Follows the mode returned by the subclass rather than the pending flag given to the
        // constructor.
        return getMode().hasPending();
    }

    static boolean containsOrAll(final Set<Integer> ids, final int id) {
        // A null set means no filter was set, so every ID matches; this pairs with idsFor and
        // idsForOne returning null when there is no data.
        return ids == null || ids.contains(id);
    }

    public final DataSourceType getSettings() {
        // Returns the same value as getVoteFilter.
        return settings;
    }

}
