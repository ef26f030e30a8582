/*
 * Process-wide static cache of computed double values, kept per Frage, with two kinds of entry.
 * Keyed entries (source, answer key, filter, scope) are added by store and found by lookup or
 * lookupValue, while set entries (answer set, scope) are added by storeSet and found by lookupSet.
 * A lookup scans the Frage's list in insertion order, returns the first matching entry and counts
 * one hit or one miss. clearCache empties the map and resets both counters.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Caches computed values per question for a given answer combination
 * and keeps hit and miss counts.
 */
public class ResultCache {
    private static final Logger logger = Logger.getLogger(ResultCache.class.getName());

    /**
     * Entries are only appended, never replaced, so storing the same key twice adds a second entry
     * that a first-match lookup never reaches.
     */
    private static HashMap<Frage, List<ResultCache>> cache = new HashMap<>();
    private static int hits;
    private static int misses;

    private EventScope answerSource;
    private List<Integer> answerIds;
    private Set<Course> answerSet;
    private Course answerKey;
    private Person filter;
    private TeacherCourseKey scope;
    private double value;

    private ResultCache(EventScope source, List<Integer> answers, Course answerKey,
                        Person filter, TeacherCourseKey scope, double value) {
        this.answerSource = source;
        this.answerIds = answers;
        this.answerKey = answerKey;
        this.filter = filter;
        this.scope = scope;
        this.value = value;
    }
    private ResultCache(List<Integer> answers, Set<Course> answerSet, TeacherCourseKey scope, double value) {
        this.answerIds = answers;
        this.answerSet = answerSet;
        this.scope = scope;
        this.value = value;
    }
    public static ResultCache
    store(Frage frage, EventScope source, List<Integer> answers, Course answerKey,
          Person filter, TeacherCourseKey scope, double value) {
        // The per-Frage list is created on first use.
        List<ResultCache> list = cache.get(frage);
        if (list == null) {
            list = new ArrayList<>();
            cache.put(frage, list);
        }
        ResultCache res = new ResultCache(source, answers, answerKey, filter, scope, value);
        list.add(res);
        return res;
    }
    public static ResultCache
    storeSet(Frage frage, List<Integer> answers, Set<Course> answerSet,
             TeacherCourseKey scope, double value) {
        List<ResultCache> list = cache.get(frage);
        if (list == null) {
            list = new ArrayList<>();
            cache.put(frage, list);
        }
        ResultCache res = new ResultCache(answers, answerSet, scope, value);
        list.add(res);
        return res;
    }

    public static Double lookupValue(Frage frage, EventScope source, Course key, Person filter, TeacherCourseKey scope) {
        ResultCache res = lookup(frage, source, key, filter, scope);
        if (res != null) {
            return res.value;
        }
        return null;
    }
    public static ResultCache lookupSet(Frage frage, Set<Course> answerSet, TeacherCourseKey scope) {
        ResultCache hit = null;
        List<ResultCache> list = cache.get(frage);
        if (list != null) {
            for (ResultCache stored : list) {
                // Keyed entries have no answerSet and are skipped here.
                if (stored.answerSet == null) {
                    continue;
                }
                else if (stored.scope == null && scope != null) {
                    continue;
                }
                else if (stored.scope != null && !stored.scope.equals(scope)) {
                    continue;
                }
                if (stored.answerSet.equals(answerSet)) {
                    hit = stored;
                    ResultCache.hits++;
                    break;
                }
            }
        }
        if (hit == null) {
            // One miss is counted per lookup, not per entry scanned.
            misses++;
        }
        return hit;
    }
    public static ResultCache
    lookup (Frage frage, EventScope source, Course key, Person filter, TeacherCourseKey scope) {
        ResultCache hit = null;
        List<ResultCache> list = cache.get(frage);
        if (list != null) {
            for (ResultCache stored: list) {
                // Set entries have no answerKey and are skipped; the source must be the very same
                // object, since it is compared by reference.
                if (stored.answerKey == null) {
                    continue;
                }
                else if (stored.answerSource != source) {
                    continue;
                }
                else if (stored.filter == null && filter != null) {
                    continue;
                }
                else if (stored.filter != null && !stored.filter.equals(filter)) {
                    continue;
                }
                else if (stored.scope == null && scope != null) {
                    continue;
                }
                else if (stored.scope != null && !stored.scope.equals(scope)) {
                    continue;
                }
                // The final test is delegated to the requested source's matches, not to equals, so
                // a stored key can match a different requested key.
                if (source.matches(stored.answerKey, key)) {
                    hit = stored;
                    ResultCache.hits++;
                    break;
                }
            }
        }
        if (hit == null) {
            misses++;
        }
        return hit;
    }

    public static void clearCache () {
        cache.clear();
        hits = misses = 0;
    }

    public static void logStats () {
        logger.log(Level.FINE, "Hits: "+hits+"; misses: "+misses);
    }

    public double getValue () {
        return value;
    }

    public boolean hasAnswers() {
         // False when every stored answer id is non-positive according to
         // VoteRepository.isAllNonPositive.
         return !VoteRepository.isAllNonPositive(this.answerIds);
    }
}
