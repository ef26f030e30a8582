/*
 * Turns per-course ranking scores into per-person rankings. calculatePersonRanks runs the
 * superclass calculation once over the distinct courses, then groups each teacher-course pair's
 * raw score into one RankingEntry2 per person. getRankings and getPersonAverage only read that
 * grouping, so they reflect the latest calculation, and the dirty flag makes getRankings re-sort
 * lazily after each one.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class PersonRankingCache extends ComparisonCache {

    private static final Logger LOGGER = Logger.getLogger(PersonRankingCache.class.getName());

    private List<RankingEntry2> rankings;
    boolean dirty = true;
    private HashMap<Person, RankingEntry2> entriesByPerson = new HashMap<>();

    /**
     * Calculates the ranking score of a group of people.
     */
    public void calculatePersonRanks(List<TeacherCourseKey> questionnaires, ActionTask progressTask, int personFieldId, int weightfield,
                                     Integer minVotes, Integer minPercent, Integer worstAllowed, Integer bestAllowed) {
        // collect the distinct courses
        List<Course> questionnaireList = new ArrayList<>();
        // contains keeps each course once, in first-seen order; it scans the list, so this loop
        // grows quadratically with the number of pairs.
        for (TeacherCourseKey q : questionnaires) {
            if (!questionnaireList.contains(q.course)) {
                questionnaireList.add(q.course);
            }
        }
        // calculate the ranks of the courses
        super.calculate(EventScope.GROUPING, questionnaireList, progressTask, personFieldId, weightfield, null, null, minVotes, minPercent, worstAllowed, bestAllowed);
        // group the course scores by person
        entriesByPerson.clear();
        // Must run after super.calculate, because getRawScore reads the scores it produced; a
        // person listed with two courses gets both added to one entry.
        for (TeacherCourseKey ppc : questionnaires) {
            Person person = ppc.teacher;
            Course questionnaire = ppc.course;
            Double average = getRawScore(questionnaire, person);
            RankingEntry2 entry;
            if (entriesByPerson.containsKey(person)) {
                entry = entriesByPerson.get(person);
            } else {
                entry = new RankingEntry2(person);
            }
            entry.addEntry(questionnaire, average);
            // Needed for a new entry; for an existing one it stores the same object again.
            entriesByPerson.put(person, entry);
        }
        dirty = true;
    }

    public List<RankingEntry2> getRankings() {
        if (dirty) {
            // Sorts by RankingEntry2's natural order; the cached list itself is returned, so a
            // caller's changes to it last until the next calculation.
            rankings = new ArrayList<>(entriesByPerson.values());
            Collections.sort(rankings);
            dirty = false;
        }
        return rankings;
    }

    public Double getPersonAverage(Person key) {

        RankingEntry2 rankingEntry = entriesByPerson.get(key);
        if (rankingEntry != null) {
            // An unknown person gives null rather than an average.
            return rankingEntry.getAverage();
        }
        return null;
    }

}
