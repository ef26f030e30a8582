/*
 * Groups the questionnaire answers of one course by language and then by participant id, filled
 * either from a QuestionnaireRows batch or by its own query. The public checks call load() first,
 * so the index fills lazily before any read, while listForLanguage reads the map as it stands.
 * Most checks look only at the first answer in a participant's list. Nothing is written back or
 * deleted. loadForEvents fetches the same columns plus the course id for many courses at once,
 * using a QuestionnaireRows collector.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Verwaltet pro Sprache die Fragebögen, gruppiert nach Teilnehmer.
 */
class LanguageQuestionnaireIndex extends LoadableEntity<Course, QuestionnaireRows> {

    private static final Logger LOGGER = Logger.getLogger(LanguageQuestionnaireIndex.class.getName());

    /**
     * Language to participant id to answers in insertion order; cleared and rebuilt on each
     * successful loadData.
     */
    private Map<Language, Map<Integer, List<AnswerDao>>> entriesByLanguage = new HashMap<>();

    /**
     * Orders answers by getId; listForLanguage uses it to sort a merged list.
     */
    private static final Comparator<AnswerDao> BY_QUESTION_NUMBER = Comparator.comparingInt(AnswerDao::getId);

    LanguageQuestionnaireIndex(Course event) {
        super(event);
    }

    @Override
    protected boolean loadData(QuestionnaireRows data) {
        // Without a checked course id the method returns false before clearing, so the previous
        // contents remain.
        if (entity.getIdChecked() == null) {
            return false;
        }
        entriesByLanguage.clear();
        // A prefetched batch takes precedence over the query. Its three lists are read by the same
        // index, so they must have equal length.
        if (data != null) {
            for (int i = 0; i < data.ids.size(); i++) {
                addEntry(data.ids.get(i), data.languages.get(i), data.participantIds.get(i));
            }
            return true;
        }
        // Only this course's rows are read. On a query error the map has already been cleared, so
        // it stays empty.
        try (AbstractQuery stmt = loaderCache.prepare("SELECT id, lang, participantid FROM questionnare WHERE veranstaltungid=?")) {
            stmt.setIntParam(1, entity.getId());
            ResultSetWrapper rs = stmt.executeQuery();
            if (stmt.hasError()) {
                return false;
            }
            while (rs.next()) {
                addEntry(rs.getInt("id"), rs.getString("lang"), rs.getInt("participantid"));
            }
        }
        return true;
    }

    private void addEntry(int id, String language, int participantId) {
        // Each row resolves its language through Language.getLanguage and loads its answer by id,
        // one lookup per row.
        getOrCreateList(Language.getLanguage(language), participantId).add(AnswerDao.loadFromDB2(id));
    }

    /**
     * Returns the live list for the pair, creating the inner map and the list on first use.
     * Repeated rows for the same language and participant therefore append to one list.
     */
    private List<AnswerDao> getOrCreateList(Language l, int participantId) {
        entriesByLanguage.computeIfAbsent(l, k -> new HashMap<>());
        Map<Integer, List<AnswerDao>> map = entriesByLanguage.get(l);
        map.computeIfAbsent(participantId, integer -> new ArrayList<>(5));
        return map.get(participantId);
    }

    @Override
    protected boolean saveData() {
        return true;
    }

    /**
     * Counts a participant only if its list holds at least one answer, because findFirst returns
     * null for an empty list.
     */
    public boolean hasAnyEntries() {
        load();
        for (Language l : entriesByLanguage.keySet()) {
            Map<Integer, List<AnswerDao>> m = entriesByLanguage.get(l);
            if (m != null) {
                for (Integer pid : m.keySet()) {
                    if (findFirst(l, pid) != null)
                        return true;
                }
            }
        }
        return false;
    }

    public boolean hasEntryOfKind(QuestionnaireMode type) {
        load();
        for (Language l : entriesByLanguage.keySet()) {
            if (hasEntryOfKindIn(type, l)) {
                return true;
            }
        }
        return false;
    }


    /**
     * A participant matches only when the type of the first answer in its list equals the
     * requested type.
     */
    public boolean hasEntryOfKindIn(QuestionnaireMode type, Language l) {
        load();
        Map<Integer, List<AnswerDao>> m = entriesByLanguage.get(l);
        if (m != null) {
            for (Integer pid : m.keySet()) {
                AnswerDao firstQn = findFirst(l, pid);
                if (firstQn != null && firstQn.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasEntries(Language l) {
        load();
        Map<Integer, List<AnswerDao>> m = entriesByLanguage.get(l);
        if (m != null) {
            for (Integer pid : m.keySet()) {
                if (findFirst(l, pid) != null)
                    return true;
            }
        }
        return false;
    }

    public boolean hasEntry(Language l, Participant p) {
        load();
        return findEntry(l, p) != null;
    }

    /**
     * A null participant is looked up under id 0, using getId() of the participant.
     */
    AnswerDao findEntry(Language l, Participant participant) {
        load();
        return findFirst(l, participant == null ? 0 : participant.getId());
    }

    /**
     * Merges every participant's list for the language into a new list sorted by id. For example,
     * participant 3 with ids [7, 2] and participant 5 with [4] give [2, 4, 7]. An absent or empty
     * language gives an immutable empty list.
     */
    List<AnswerDao> listForLanguage(Language l) {
        if (entriesByLanguage.containsKey(l)) {
            Map<Integer, List<AnswerDao>> qn = entriesByLanguage.get(l);
            if (qn != null && !qn.isEmpty()) {
                List<AnswerDao> allQnForL = new java.util.ArrayList<>();
                for (List<AnswerDao> v : qn.values()) {
                    allQnForL.addAll(v);
                }
                // sort questionnaires in language l by their number
                allQnForL.sort(BY_QUESTION_NUMBER);
                return allQnForL;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Collects the participant's answers across all languages, keyed by getParticipantId(), with
     * null mapped to 0. The result is unsorted: it follows the iteration order of the languages,
     * then insertion order within each list.
     */
    List<AnswerDao> listByNumber(Participant participant) {
        load();
        Integer targetParticipant = null;
        if (participant != null) {
            targetParticipant = participant.getParticipantId();
        } else {
            targetParticipant = 0;
        }
        List<AnswerDao> allQnForL = new java.util.ArrayList<>();
        for (Language l : entriesByLanguage.keySet()) {
            Map<Integer, List<AnswerDao>> arr = entriesByLanguage.get(l);
            if (arr != null && !arr.isEmpty()) {
                List<AnswerDao> qn = arr.get(targetParticipant);
                if (qn != null) {
                    allQnForL.addAll(qn);
                }
            }
        }
        return allQnForL;
    }


    /**
     * Returns null when the language, the participant or the list is missing or empty.
     */
    private AnswerDao findFirst(final Language l, int pid) {
        Map<Integer, List<AnswerDao>> qn = entriesByLanguage.get(l);
        if (qn != null && !qn.isEmpty()) {
            List<AnswerDao> qn1 = qn.get(pid);
            if (qn1 != null && !qn1.isEmpty())
                return qn1.get(0);
        }
        return null;
    }

    @Override
    protected void deleteRows(Connection con) {
        // nothing to do here
    }

    public static <V extends EntityProvider<Course, LoadableEntity<Course, QuestionnaireRows>>>
    void loadForEvents(Collection<Integer> eventIds, V entityProvider,
                       ProgressReporter2 reporter, int reportStep, int progress,
                       int pass, int maxPass, String additionalSql) {
        // The SQL is split around the IN list of course ids and ordered by course id, so the rows
        // of one course arrive together.
        loadIdsInBatches("veranstaltungid", eventIds, entityProvider, new QuestionnaireRows(),
                reporter, reportStep, progress, pass, maxPass, additionalSql,
                "SELECT veranstaltungid, id, lang, participantid FROM questionnare WHERE veranstaltungid IN (",
                ") ORDER BY veranstaltungid");

    }
}
