/*
 * Counts a course's survey responses by language and exposes the summed counts and per-person
 * counts through getters. loadData fills the shared totals counter in one of three ways: from
 * pre-fetched StatsRows, from one combined outer-join query when the DBMS settings report schema
 * change support, or otherwise from a series of single queries. All three paths end with the same
 * plausibility rule, which replaces inconsistent scan counts with a calculated paper count.
 * Per-person counters are loaded lazily and cached until the next loadData clears them.
 * processEventBatches reads rows for many courses at once, groups them by course id and hands each
 * group to that course's entity through loadWith.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Counter slots hold other meanings than their names, as the getters read them: total holds the
 * external count, pending the paper count, failed the pending count and ignored the
 * online-questionnaire-shown count.
 */
public class EventStatistics extends LoadableEntity<Course, StatsRows>
{
    /**
     * Summed over all languages, and reset at the start of every load that passes the id check.
     */
    private final ChangeCounter totals;
    /**
     * Eligibility results keyed as course id, underscore, person key; cleared together with the
     * other caches on each load.
     */
    private final HashMap<String, Boolean> flagCache;
    /**
     * Per-person counters for tutor lookups, filled lazily by loadPersonStats and cleared on each
     * load.
     */
    private final HashMap<Person, ChangeCounter> byTutorStats;
    /**
     * Per-person counters for non-tutor lookups, filled lazily by loadPersonStats and cleared on
     * each load.
     */
    private final HashMap<Person, ChangeCounter> byOtherStats;
    /**
     * One counter per language, package-private. In the fallback path each query writes one slot
     * of the same language counter; the row accumulator also receives this instance.
     */
    final HashMap<Language, ChangeCounter> languageStats;

    public EventStatistics(Course course)
    {
        super(course);
        totals = new ChangeCounter();
        flagCache = new HashMap<String, Boolean>();
        byTutorStats = new HashMap<Person, ChangeCounter>();
        byOtherStats = new HashMap<Person, ChangeCounter>();
        languageStats = new HashMap<Language, ChangeCounter>();
    }

    /**
     * Returns false when the course has no checked id or a query reports an error, and true once
     * totals are filled, including when no rows exist.
     */
    @Override
    protected boolean loadData(StatsRows data)
    {
        // Without a checked id nothing is reset or queried, so the counters keep their previous
        // values.
        if (entity.getIdChecked() == null)
        {
            return false;
        }
        // The reset runs before any branch, so a query error later in the method leaves partly
        // refilled counters rather than the previous values.
        totals.reset();
        flagCache.clear();
        byTutorStats.clear();
        byOtherStats.clear();
        languageStats.clear();
        if (data != null)
        {
            // The running values start at zero and are passed into each row's accumulator; the
            // values it returns become the input for the next row.
            int i = 0;
            int newOnline = 0;
            int newPaper = 0;
            int newPending = 0;
            int newSkipped = 0;
            int newFailed = 0;
            int newIgnored = 0;
            int newExtern = 0;
            // The language list drives the loop and the count lists are read at the same index, so
            // every list in StatsRows must have at least as many entries as languageCodes.
            for (int n = 0; n < data.languageCodes.size(); n++)
            {
                final Language l = Language.getLanguage(data.languageCodes.get(n));
                RowAccumulator p = new RowAccumulator(this, i, newOnline, newPaper, newPending, newSkipped, newFailed, newIgnored, newExtern, l,
                        data.totals.get(n), data.onlineCounts.get(n), data.singlePaperCounts.get(n), data.paperCounts.get(n), data.paperParkedCounts.get(n),
                        data.pendingCounts.get(n), data.onlineQuestShownCounts.get(n), data.externCounts.get(n)).accumulate();
                // The getters do not map to locals by name: getSinglePaperCount feeds newPaper,
                // getTotalCount feeds newExtern and getRowCount feeds the row total i passed to
                // storeTotals.
                newOnline = p.getAcceptedCount();
                newPending = p.getPendingCount();
                newSkipped = p.getSkippedCount();
                newFailed = p.getFailedCount();
                newIgnored = p.getIgnoredCount();
                newPaper = p.getSinglePaperCount();
                newExtern = p.getTotalCount();
                i = p.getRowCount();
            }
            // An empty StatsRows skips the loop, so storeTotals receives all zeros and every slot
            // it sets becomes 0; processEventBatches relies on this for courses without rows.
            storeTotals(i, newOnline, newPaper, newPending, newSkipped, newFailed, newIgnored, newExtern);
            return true;
        }
        else if (Initializer.getDbmsSettings().supportsSchemaChange())
        {
            // Five subqueries, each grouped by course and language, are full-outer-joined on
            // course id and language. t counts votes without a token (all, external with duration
            // -3, online with non-negative duration), u counts scanned votes and first-page scans,
            // v and v2 count tokened rows by timerep against starttime, and v3 counts parked
            // entries. Any column can be NULL for a language that appears in only some subqueries.
            try (AbstractQuery q = loaderCache.prepare(
                    "SELECT t.lang, total, extern, online, singlepapers, paper, pending, onlinequestshown, paperparked FROM   " +
                            "( SELECT veranstaltungid,           lang,           SUM(CASE WHEN token IS NULL THEN 1 ELSE 0 END) AS total,           " +
                            "SUM(CASE WHEN token IS NULL AND durationseconds=-3 THEN 1 ELSE 0 END) AS extern,           " +
                            "SUM(CASE WHEN token IS NULL AND durationseconds>=0 THEN 1 ELSE 0 END) AS online      " +
                            "FROM rawdatavl       WHERE veranstaltungid=?      GROUP BY veranstaltungid,lang ) AS t   FULL OUTER JOIN     " +
                            "( SELECT rv.veranstaltungid,             lang,             COUNT(DISTINCT rv.id) AS singlepapers,              " +
                            "SUM(CASE WHEN s.pageno=1 THEN 1 ELSE 0 END) AS paper         " +
                            "FROM rawdatavl rv, scans s         WHERE token IS NULL AND rv.id=s.rawid           AND rv.veranstaltungid=?        " +
                            "GROUP BY rv.veranstaltungid,lang ) AS u     ON t.veranstaltungid=u.veranstaltungid AND t.lang=u.lang     FULL OUTER JOIN       " +
                            "( SELECT veranstaltungid,               lang,               COUNT(*) AS pending           " +
                            "FROM rawdatavl          WHERE token IS NOT NULL AND veranstaltungid=? AND timerep>starttime          " +
                            "GROUP BY veranstaltungid,lang ) as v       ON t.veranstaltungid=v.veranstaltungid AND t.lang=v.lang     FULL OUTER JOIN       " +
                            "( SELECT veranstaltungid,               lang,               COUNT(*) AS onlinequestshown           " +
                            "FROM rawdatavl          WHERE token IS NOT NULL AND veranstaltungid=? AND timerep=starttime          " +
                            "GROUP BY veranstaltungid,lang ) as v2       ON t.veranstaltungid=v2.veranstaltungid AND t.lang=v2.lang     FULL OUTER JOIN       " +
                            "( SELECT surveyid,               lang,               COUNT(*) AS paperparked           " +
                            "FROM participantsurveyparked           WHERE surveyid=?           GROUP BY surveyid,lang ) as v3       " +
                            "ON t.veranstaltungid=v3.surveyid AND t.lang=v3.lang"))
            {
                // Each of the five placeholders is one subquery's course filter, in text order,
                // and all take the same id.
                q.setIntParam(1, entity.getId());
                q.setIntParam(2, entity.getId());
                q.setIntParam(3, entity.getId());
                q.setIntParam(4, entity.getId());
                q.setIntParam(5, entity.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError())
                {
                    return false;
                }
                else if (!rs.next())
                {
                    // No rows means no votes of any kind; the counters keep what reset() left and
                    // storeTotals is not called.
                    return true;
                }
                else
                {
                    int i = 0;
                    int newOnline = 0;
                    int newPaper = 0;
                    int newPending = 0;
                    int newSkipped = 0;
                    int newFailed = 0;
                    int newIgnored = 0;
                    int newExtern = 0;
                    do
                    {
                        Language l = Language.getLanguage(rs.getString(1));
                        // NULL columns from the outer join become 0 through unboxOrZero. The
                        // argument order matches the pre-fetched branch: total, online, single
                        // papers, paper, parked, pending, shown, extern.
                        RowAccumulator p = new RowAccumulator(this, i, newOnline, newPaper, newPending, newSkipped, newFailed, newIgnored, newExtern, l,
                                unboxOrZero(rs.getNullableInt("total")), unboxOrZero(rs.getNullableInt("online")), unboxOrZero(rs.getNullableInt("singlepapers")),
                                unboxOrZero(rs.getNullableInt("paper")), unboxOrZero(rs.getNullableInt("paperparked")), unboxOrZero(rs.getNullableInt("pending")),
                                unboxOrZero(rs.getNullableInt("onlinequestshown")), unboxOrZero(rs.getNullableInt("extern"))).accumulate();
                        newOnline = p.getAcceptedCount();
                        newPending = p.getPendingCount();
                        newSkipped = p.getSkippedCount();
                        newFailed = p.getFailedCount();
                        newIgnored = p.getIgnoredCount();
                        newPaper = p.getSinglePaperCount();
                        newExtern = p.getTotalCount();
                        i = p.getRowCount();
                    }
                    while (rs.next());
                    storeTotals(i, newOnline, newPaper, newPending, newSkipped, newFailed, newIgnored, newExtern);
                    return true;
                }
            }
        }
        else
        {
            //separate queries instead of the combined statement: first online and external counts only.
            int newOnline = 0;
            // Each query fills one slot of each language's counter plus the matching total. An
            // error in any query returns false, with the slots from earlier queries already
            // written.
            try (AbstractQuery q = loaderCache.prepare("SELECT lang,COUNT(*) FROM rawdatavl WHERE token IS NULL AND veranstaltungid=? AND durationseconds >= 0 GROUP BY lang"))
            {
                q.setIntParam(1, entity.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError())
                {
                    return false;
                }
                else
                {
                    while (rs.next())
                    {
                        Language l = Language.getLanguage(rs.getString(1));
                        int size = rs.getInt(2);
                        newOnline += size;
                        // A language's counter is created by whichever query first reports that
                        // language, so later queries write their slots into the same object.
                        ChangeCounter p = languageStats.get(l);
                        if (p == null)
                        {
                            p = new ChangeCounter();
                            languageStats.put(l, p);
                        }
                        p.accepted = size;
                    }
                    totals.accepted = newOnline;
                }
            }
            try (AbstractQuery q = loaderCache.prepare("SELECT lang,COUNT(*) FROM rawdatavl WHERE token IS NULL AND veranstaltungid=? AND durationseconds=? GROUP BY lang"))
            {
                q.setIntParam(1, entity.getId());
                // Duration -3 marks the external entries; they are stored in the total slot, which
                // getExternCount reads.
                q.setIntParam(2, -3);
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError())
                {
                    return false;
                }
                else
                {
                    int newExtern = 0;
                    while (rs.next())
                    {
                        Language l = Language.getLanguage(rs.getString(1));
                        int size = rs.getInt(2);
                        newExtern += size;
                        ChangeCounter p = languageStats.get(l);
                        if (p == null)
                        {
                            p = new ChangeCounter();
                            languageStats.put(l, p);
                        }
                        p.total = size;
                    }
                    totals.total = newExtern;
                }
            }
            //paper entries: num votes - num accepted - num extern
            int newPaperByCalc = 0;
            // Must run after the online and external queries, because the result subtracts
            // totals.accepted and totals.total. Example: 20 votes, 12 online and 2 external give 6
            // calculated paper entries.
            try (AbstractQuery q = loaderCache.prepare("SELECT COUNT(*) FROM rawdatavl WHERE token IS NULL AND veranstaltungid=?"))
            {
                q.setIntParam(1, entity.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError() || !rs.next())
                {
                    return false;
                }
                else
                {
                    newPaperByCalc = rs.getInt(1) - totals.accepted - totals.total;
                }
            }
            int newOtherPapers;
            // First-page scans per language go into the pending slot, which getPaperCount reads.
            try (AbstractQuery q = loaderCache.prepare("SELECT rv.lang,COUNT(rv.id) FROM rawdatavl rv, scans s WHERE token IS NULL AND rv.id=s.rawid AND rv.veranstaltungid=? AND s.pageno=1 GROUP BY rv.lang"))
            {
                q.setIntParam(1, entity.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError())
                {
                    return false;
                }
                else
                {
                    newOtherPapers = 0;
                    while (rs.next())
                    {
                        Language l = Language.getLanguage(rs.getString(1));
                        int size = rs.getInt(2);
                        newOtherPapers += size;
                        ChangeCounter p = languageStats.get(l);
                        if (p == null)
                        {
                            p = new ChangeCounter();
                            languageStats.put(l, p);
                        }
                        p.pending = size;
                    }
                    totals.pending = newOtherPapers;
                }
            }
            try (AbstractQuery q = loaderCache.prepare("SELECT COUNT(DISTINCT rv.id) FROM rawdatavl rv, scans s WHERE token IS NULL AND rv.id=s.rawid AND rv.veranstaltungid=?"))
            {
                q.setIntParam(1, entity.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError() || !rs.next())
                {
                    return false;
                }
                else
                {
                    // Scanned votes counted once each, minus first-page scans, give the
                    // other-papers count. With 6 distinct scanned votes and 5 first pages, other
                    // is 1, and 5 + 1 matches a calculated 6, so the scan counts stand.
                    totals.other = rs.getInt(1) - totals.pending;
                    if (totals.pending + totals.other != newPaperByCalc)
                    {
                        //if the scan counts are not plausible, count all calculated paper entries as paper scans
                        totals.pending = newPaperByCalc;
                        totals.other = 0;
                    }
                }
            }
            int newFailed;
            // Tokened rows whose timerep lies after starttime are stored in the failed slot, which
            // getPendingCount reads.
            try (AbstractQuery q = loaderCache.prepare("SELECT lang,COUNT(*) FROM rawdatavl WHERE token IS NOT NULL AND veranstaltungid=? AND timerep>starttime GROUP BY lang"))
            {
                q.setIntParam(1, entity.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError())
                {
                    return false;
                }
                else
                {
                    newFailed = 0;
                    while (rs.next())
                    {
                        Language l = Language.getLanguage(rs.getString(1));
                        int size = rs.getInt(2);
                        newFailed += size;
                        ChangeCounter p = languageStats.get(l);
                        if (p == null)
                        {
                            p = new ChangeCounter();
                            languageStats.put(l, p);
                        }
                        p.failed = size;
                    }
                    totals.failed = newFailed;
                }
            }
            int newOnlineQuestShown;
            // Tokened rows whose timerep equals starttime go into the ignored slot, which
            // getOnlineQuestShownCount reads.
            try (AbstractQuery q = loaderCache.prepare("SELECT lang,COUNT(*) FROM rawdatavl WHERE token IS NOT NULL AND veranstaltungid=? AND timerep=starttime GROUP BY lang"))
            {
                q.setIntParam(1, entity.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError())
                {
                    return false;
                }
                else
                {
                    newOnlineQuestShown = 0;
                    while (rs.next())
                    {
                        Language l = Language.getLanguage(rs.getString(1));
                        int size = rs.getInt(2);
                        newOnlineQuestShown += size;
                        ChangeCounter p = languageStats.get(l);
                        if (p == null)
                        {
                            p = new ChangeCounter();
                            languageStats.put(l, p);
                        }
                        p.ignored = size;
                    }
                    totals.ignored = newOnlineQuestShown;
                }
            }
            int newParkedByCalc = 0;
            // Parked entries are queried only when the parked-paper feature is allowed; otherwise
            // the skipped total is 0 and no language counter gets a skipped value.
            if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER))
            {
                try (AbstractQuery q = loaderCache.prepare("SELECT lang,COUNT(*) FROM participantsurveyparked WHERE surveyid=? GROUP BY lang"))
                {
                    q.setIntParam(1, entity.getId());
                    ResultSetWrapper rs = q.executeQuery();
                    if (q.hasError())
                    {
                        return false;
                    }
                    else
                    {
                        while (rs.next())
                        {
                            Language l = Language.getLanguage(rs.getString(1));
                            int size = rs.getInt(2);
                            newParkedByCalc += size;
                            ChangeCounter p = languageStats.get(l);
                            if (p == null)
                            {
                                p = new ChangeCounter();
                                languageStats.put(l, p);
                            }
                            p.skipped = size;
                        }
                    }
                }
            }
            totals.skipped = newParkedByCalc;
        }
        // Only the fallback branch reaches this point; the other branches return from inside.
        return true;
    }

    /**
     * i is the row count from the accumulators. Other is paper minus pending, and the calculated
     * paper count is i minus online minus external. Example: i 10, online 6 and extern 1 give 3.
     * With newPaper 3 and newPending 2, other is 1 and 2 + 1 = 3, so the values are kept. With
     * newPaper 4 the sum is 4, so pending becomes 3 and other 0.
     */
    private void storeTotals(int i, int newOnline, int newPaper, int newPending, int newSkipped, int newFailed, int newIgnored, int newExtern)
    {
        totals.accepted = newOnline;
        totals.pending = newPending;
        totals.skipped = newSkipped;
        totals.failed = newFailed;
        totals.ignored = newIgnored;
        totals.total = newExtern;
        totals.other = newPaper - newPending;
        int newPaperByCalc = i - newOnline - newExtern;
        if (totals.pending + totals.other != newPaperByCalc)
        {
            //if the scan counts are not plausible, count all calculated paper entries as paper scans
            totals.pending = newPaperByCalc;
            totals.other = 0;
        }
    }

    /**
     * Maps SQL NULL from an outer-join column to 0, so a missing subquery row counts as zero.
     */
    static int unboxOrZero(Integer unboxedIntValue)
    {
        if (unboxedIntValue == null)
        {
            return 0;
        }
        return unboxedIntValue;
    }

    /**
     * Nothing is written back; save always reports success.
     */
    @Override
    protected boolean saveData()
    {
        return true;
    }

    public int getTotal()
    {
        load();
        return totals.getTotal();
    }

    /**
     * The other slot holds distinct scanned votes minus first-page scans, or 0 once the
     * plausibility rule has replaced the scan counts.
     */
    public int getOtherPapers()
    {
        load();
        return totals.other;
    }

    public int getOnlineCount()
    {
        load();
        return totals.accepted;
    }

    public int getPendingCount()
    {
        load();
        return totals.failed;
    }

    public int getOnlineQuestShownCount()
    {
        load();
        return totals.ignored;
    }

    /**
     * Returns the first-page scan count, or the calculated paper count (votes minus online minus
     * external) when the scan counts failed the plausibility check.
     */
    public int getPaperCount()
    {
        load();
        return totals.pending;
    }

    public int getExternCount()
    {
        load();
        return totals.total;
    }

    /**
     * In the fallback path this is 0 when the parked-paper feature is not allowed.
     */
    public int getParkedCount()
    {
        load();
        return totals.skipped;
    }

    /**
     * Caches BaseEvalData.isEligible per course and person; the checked course id is part of the
     * key.
     */
    private boolean isFlagged(Person p)
    {
        String key = entity.getIdChecked() + "_" + p.getKey();
        // A missing key triggers the eligibility call once; later calls read the cached Boolean
        // until loadData clears the cache.
        if (flagCache.get(key) == null)
        {
            flagCache.put(key, BaseEvalData.isEligible(entity, p));
        }
        return flagCache.get(key);
    }

    public int getPersonCount(Person p, boolean tutor)
    {
        load();
        // For an eligible tutor the course-wide total is returned instead of a per-person count,
        // and loadPersonStats does not run.
        if (tutor && isFlagged(p))
        {
            return totals.getTotal();
        }
        return loadPersonStats(p, tutor).getTotal();
    }

    /**
     * Builds a per-person counter for this course. accepted holds online votes, pending holds
     * first-page scans or calculated paper entries, other holds the remaining scanned votes, and
     * failed holds the score from computeScore.
     */
    private ChangeCounter loadPersonStats(Person p, boolean tutor)
    {
        HashMap<Person, ChangeCounter> m;
        if (tutor)
        {
            m = byTutorStats;
            if (!entity.getAllLecturers().contains(p))
            {
                // A person outside the relevant lecturer list gets a fresh counter that is not
                // cached, and no query runs.
                return new ChangeCounter();
            }
        }
        else
        {
            m = byOtherStats;
            if (!entity.getAdditionalLecturers().contains(p))
            {
                return new ChangeCounter();
            }
        }
        ChangeCounter s = m.get(p);
        if (s != null)
        {
            return s;
        }
        // The counter is cached before the queries run. When a query fails or returns no row,
        // later calls get this same counter without querying again until loadData clears the maps.
        s = new ChangeCounter();
        m.put(p, s);
        int newOnline = 0;
        int newPaper = 0;
        int newPending = 0;
        int newOther = 0;
        int newFailed;
        if (Initializer.getDbmsSettings().supportsSchemaChange())
        {
            // Two subqueries for one person and course are full-outer-joined: t counts the
            // person's votes without a token and the online ones, u counts their scanned votes and
            // first-page scans.
            try (AbstractQuery q = loaderCache.prepare("SELECT total, online, singlepapers, paper FROM   " +
                    "( SELECT rv.veranstaltungid,           rp.personid,           COUNT(*) AS total,            " +
                    "SUM(CASE WHEN rv.durationseconds>=0 THEN 1 ELSE 0 END) AS online       " +
                    "FROM rawdataperson rp, rawdatavl rv      WHERE token IS NULL AND rp.id=rv.id        " +
                    "AND rv.veranstaltungid=? AND rp.istutor=? AND rp.personid=?      " +
                    "GROUP BY rv.veranstaltungid,rp.personid ) AS t   FULL OUTER JOIN     " +
                    "( SELECT rv.veranstaltungid,             rp.personid,             COUNT(DISTINCT rv.id) AS singlepapers,              " +
                    "SUM(CASE WHEN s.pageno=1 THEN 1 ELSE 0 END) AS paper         " +
                    "FROM rawdataperson rp, rawdatavl rv, scans s         WHERE token IS NULL AND rp.id=rv.id AND rv.id=s.rawid          " +
                    "AND rv.veranstaltungid=? AND rp.istutor=? AND rp.personid=?        " +
                    "GROUP BY rv.veranstaltungid,rp.personid ) AS u     " +
                    "ON t.veranstaltungid=u.veranstaltungid AND t.personid=u.personid"))
            {
                q.setIntParam(1, entity.getId());
                // The istutor column is bound to 0 when tutor is true and to 1 otherwise; the same
                // three values repeat for the second subquery in positions 4 to 6.
                q.setIntParam(2, tutor ? 0 : 1);
                q.setIntParam(3, p.getId());
                q.setIntParam(4, entity.getId());
                q.setIntParam(5, tutor ? 0 : 1);
                q.setIntParam(6, p.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (q.hasError() || !rs.next())
                {
                    return s;
                }
                int tmpTotal = unboxOrZero(rs.getNullableInt("total"));
                newOnline = unboxOrZero(rs.getNullableInt("online"));
                newPaper = unboxOrZero(rs.getNullableInt("paper"));
                // Distinct scanned votes minus first-page scans; with 4 scanned votes and 3 first
                // pages this is 1.
                newOther = unboxOrZero(rs.getNullableInt("singlepapers")) - newPaper;
                newFailed = computeScore(p, tutor);
                // Subtracts online votes and the counter's total slot from the person's votes.
                // With that slot at 0, 8 votes and 5 online give 3; paper 3 plus other 1 makes 4,
                // which does not match, so paper becomes 3 and other 0.
                int newPaperByCalc = tmpTotal - newOnline - s.total;
                if (newPaper + newOther != newPaperByCalc)
                {
                    //if the scan counts are not plausible, count all calculated paper entries as paper scans
                    newPaper = newPaperByCalc;
                    newOther = 0;
                }
                s.accepted = newOnline;
                s.pending = newPaper;
                s.other = newOther;
                s.failed = newFailed;
            }
        }
        else
        {
            // Unlike the course fallback, a failing query here does not abort; the value stays at
            // its initial 0.
            try (AbstractQuery q = loaderCache.prepare("SELECT COUNT(rp.id) FROM rawdataperson rp, rawdatavl rv WHERE token IS NULL AND rp.id=rv.id AND rv.veranstaltungid=? AND rp.istutor=? AND rp.personid=? AND rv.durationseconds >= 0"))
            {
                q.setIntParam(1, entity.getId());
                q.setIntParam(2, tutor ? 0 : 1);
                q.setIntParam(3, p.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (!q.hasError() && rs.next())
                {
                    newOnline = rs.getInt(1);
                }
            }
            newFailed = computeScore(p, tutor);
            //paper entries: num votes - num online
            int newPaperByCalc;
            try (AbstractQuery q = loaderCache.prepare("SELECT COUNT(rp.id) FROM rawdataperson rp, rawdatavl rv WHERE token IS NULL AND rp.id=rv.id AND rv.veranstaltungid=? AND rp.istutor=? AND rp.personid=?"))
            {
                q.setIntParam(1, entity.getId());
                q.setIntParam(2, tutor ? 0 : 1);
                q.setIntParam(3, p.getId());
                ResultSetWrapper rs = q.executeQuery();
                // Defaulting to newOnline makes the calculated paper count 0 when the vote total
                // query fails or returns no row.
                newPaperByCalc = newOnline;
                if (!q.hasError() && rs.next())
                {
                    newPaperByCalc = rs.getInt(1);
                }
                newPaperByCalc -= newOnline;
            }
            // Both scan queries join scans on rp.id, which equals rv.id through the earlier
            // condition.
            try (AbstractQuery q = loaderCache.prepare("SELECT COUNT(rp.id) FROM rawdataperson rp, rawdatavl rv, scans s WHERE token IS NULL AND rp.id=rv.id AND rp.id=s.rawid AND rv.veranstaltungid=? AND rp.istutor=? AND rp.personid=? AND s.pageno=1"))
            {
                q.setIntParam(1, entity.getId());
                q.setIntParam(2, tutor ? 0 : 1);
                q.setIntParam(3, p.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (!q.hasError() && rs.next())
                {
                    newPending = rs.getInt(1);
                }
            }
            try (AbstractQuery q = loaderCache.prepare("SELECT COUNT(DISTINCT rp.id) FROM rawdataperson rp, rawdatavl rv, scans s WHERE token IS NULL AND rp.id=rv.id AND rp.id=s.rawid AND rv.veranstaltungid=? AND rp.istutor=? AND rp.personid=?"))
            {
                q.setIntParam(1, entity.getId());
                q.setIntParam(2, tutor ? 0 : 1);
                q.setIntParam(3, p.getId());
                ResultSetWrapper rs = q.executeQuery();
                if (!q.hasError() && rs.next())
                {
                    newOther = rs.getInt(1) - newPending;
                }
                // Same plausibility rule as for the course totals: on a mismatch the calculated
                // paper count replaces the first-page scan count and other becomes 0.
                if (newPending + newOther != newPaperByCalc)
                {
                    //if the scan counts are not plausible, count all calculated paper entries as paper scans
                    newPending = newPaperByCalc;
                    newOther = 0;
                }
            }
            s.accepted = newOnline;
            s.failed = newFailed;
            s.pending = newPending;
            s.other = newOther;
        }
        return s;
    }

    /**
     * Runs a BaseSumStrategy over input data for this course and person; the result goes into the
     * failed slot of the per-person counter.
     */
    private int computeScore(Person p, boolean tutor)
    {
        return new BaseSumStrategy(null, false, DataSourceType.INPUT).calculate(entity, p, tutor);
    }

    /**
     * This entity owns no rows, so there is nothing to delete.
     */
    @Override
    protected void deleteRows(Connection c) {}

    /**
     * Preloads statistics for many courses with the batched combined query and passes each
     * course's rows to its entity through loadWith. Does nothing when ids is empty or the DBMS
     * settings lack schema change support. Progress runs from progressMin to progressMax in equal
     * parts per course.
     */
    public static <V extends EntityProvider<Course, LoadableEntity<Course, StatsRows>>> void processEventBatches(Collection<Integer> ids, V entityProvider,
            ProgressReporter2 progressReporter2, int progressMin, int progressMax, int progressLevel, int maxLevels, String message)
    {
        if (!ids.isEmpty() && Initializer.getDbmsSettings().supportsSchemaChange())
        {
            StatsRows data = new StatsRows();
            int loaded = 0;
            AbstractQuery query = null;
            Database cache = Initializer.getDbmsConfig();
            SqlDialect dialect = Initializer.getDbmsSettings();
            try
            {
                int disappearingKeysCount = ids.size();
                // Example: progressMin 0, progressMax 100 and 50 ids give a fragment of 2, so
                // progress is 20 after 10 courses are loaded.
                double fragment = (double) (progressMax - progressMin) / (double) (disappearingKeysCount);
                List<Integer> idList = new ArrayList<Integer>(ids);
                int i = 0;
                // Each id appears in five IN lists, so dividing by five keeps the five lists of
                // one batch together within maxInListSize. Example: a maximum of 1000 gives
                // batches of 200, and 450 ids are read in slices 0–200, 200–400 and 400–450.
                int step = dialect.maxInListSize() / 5;
                int endIndex = Math.min(disappearingKeysCount, step);
                int idsSize = 0;
                while (i < disappearingKeysCount)
                {
                    // The HashSet drops duplicate ids, so a batch can be smaller than its slice;
                    // idsSize tracks the set size, not the slice length.
                    Set<Integer> batch = new HashSet<Integer>(idList.subList(i, endIndex));
                    // A statement is prepared for the first batch and again whenever the set size
                    // changes, after the old one is closed; otherwise the previous statement is
                    // reused with new parameters bound.
                    if (query == null || idsSize != batch.size())
                    {
                        //create new query since the size is different
                        idsSize = batch.size();
                        if (query != null)
                        {
                            query.close();
                        }
                        query = cache.prepare(buildStatsQuery(batch));
                    }
                    // Parameters form five consecutive blocks of idsSize, one per IN list in query
                    // order. With 3 ids the blocks start at 1, 4, 7, 10 and 13, and all five
                    // receive the ids in the same set iteration order.
                    int idx = 1;
                    int idx1 = idx + idsSize;
                    int idx2 = idx1 + idsSize;
                    int idx3 = idx2 + idsSize;
                    int idx4 = idx3 + idsSize;

                    for (Integer id : batch)
                    {
                        query.setIntParam(idx++, id);
                        query.setIntParam(idx1++, id);
                        query.setIntParam(idx2++, id);
                        query.setIntParam(idx3++, id);
                        query.setIntParam(idx4++, id);
                    }
                    ResultSetWrapper rs = query.executeQuery();
                    // Rows arrive sorted by course id, so each course's rows are contiguous. A
                    // group is handed over when the id changes, and the last group after the loop.
                    int lastId = -1;
                    while (rs.next())
                    {
                        int thisId = rs.getInt("veranstaltungid");
                        // Ids that return rows are removed, so the set ends up holding only ids
                        // without any rows.
                        batch.remove(thisId);
                        if (thisId != lastId)
                        {
                            if (lastId != -1)
                            {
                                // Progress is reported and loaded is counted only when a reporter
                                // exists; the message receives the loaded count and the total id
                                // count as arguments 0 and 1.
                                if (progressReporter2 != null)
                                {
                                    progressReporter2.checkCanceled();
                                    progressReporter2.fireProgress(progressMin + (double) (loaded) * fragment, 100.0d, progressLevel, maxLevels, null,
                                            MessageFormat.format(message, loaded, disappearingKeysCount));
                                    loaded++;
                                }
                                // The provider may return null for an id; such groups are dropped.
                                LoadableEntity<Course, StatsRows> e = entityProvider.get(lastId);
                                if (e != null)
                                {
                                    e.loadWith(data);
                                }
                            }
                            lastId = thisId;
                            data.clear();
                        }
                        data.addRow(rs);
                    }
                    // The final group has no following id change to trigger its hand-over, and no
                    // progress is fired for it.
                    if (lastId != -1)
                    {
                        LoadableEntity<Course, StatsRows> e = entityProvider.get(lastId);
                        if (e != null)
                        {
                            e.loadWith(data);
                        }
                    }
                    // Cleared so the remaining ids get an empty StatsRows, which loadData turns
                    // into all-zero totals without querying.
                    data.clear();
                    for (Integer id:batch)
                    {
                        //keys that resulted no data entries in database. use 'empty' data to load.
                        LoadableEntity<Course, StatsRows> e = entityProvider.get(id);
                        if (e != null)
                        {
                            e.loadWith(data);
                        }
                    }
                    // Moves on to the next slice; the loop ends when the start reaches the id
                    // count.
                    i = endIndex;
                    endIndex = Math.min(disappearingKeysCount, i + step);
                }
            }
            finally
            {
                // Closes the last prepared statement, also when an exception leaves the loop.
                if(query != null)
                {
                    query.close();
                }
            }
        }
    }

    /**
     * Builds the batched form of the combined course query. Each subquery filters with an IN list
     * from joinNumbers, the course id is selected first, and ORDER BY t.veranstaltungid keeps each
     * course's rows together for the grouping in processEventBatches.
     */
    @NonNls private static String buildStatsQuery(Collection<Integer> ids)
    {
        String inString = Stuff.joinNumbers(ids);
        return "SELECT t.veranstaltungid,t.lang,total,online,extern,singlepapers,paper,pending,onlinequestshown,paperparked FROM   " +
                "( SELECT veranstaltungid,           lang,           SUM(CASE WHEN token IS NULL THEN 1 ELSE 0 END) AS total,           " +
                "SUM(CASE WHEN token IS NULL AND durationseconds=-3 THEN 1 ELSE 0 END) AS extern,           " +
                "SUM(CASE WHEN token IS NULL AND durationseconds>=0 THEN 1 ELSE 0 END) AS online      " +
                "FROM rawdatavl       WHERE veranstaltungid IN (" + inString + ")      GROUP BY veranstaltungid,lang ) AS t   FULL OUTER JOIN     " +
                "( SELECT rv.veranstaltungid,             lang,             COUNT(DISTINCT rv.id) AS singlepapers,              " +
                "SUM(CASE WHEN s.pageno=1 THEN 1 ELSE 0 END) AS paper         " +
                "FROM rawdatavl rv, scans s         WHERE token IS NULL AND rv.id=s.rawid           AND rv.veranstaltungid IN (" + inString + ")        " +
                "GROUP BY rv.veranstaltungid,lang ) AS u     ON t.veranstaltungid=u.veranstaltungid AND t.lang=u.lang     FULL OUTER JOIN       " +
                "( SELECT veranstaltungid,               lang,               COUNT(*) AS pending           " +
                "FROM rawdatavl           WHERE token IS NOT NULL AND veranstaltungid IN (" + inString + ")          AND timerep>starttime          " +
                "GROUP BY veranstaltungid,lang ) as v       ON t.veranstaltungid=v.veranstaltungid AND t.lang=v.lang    FULL OUTER JOIN       " +
                "( SELECT veranstaltungid,               lang,               COUNT(*) AS onlinequestshown           " +
                "FROM rawdatavl           WHERE token IS NOT NULL AND veranstaltungid IN (" + inString + ")          AND timerep=starttime          " +
                "GROUP BY veranstaltungid,lang ) as v2       ON t.veranstaltungid=v2.veranstaltungid AND t.lang=v2.lang    FULL OUTER JOIN       " +
                "( SELECT surveyid,               lang,               COUNT(*) AS paperparked           " +
                "FROM participantsurveyparked           WHERE surveyid IN (" + inString + ")          GROUP BY surveyid,lang ) as v3       " +
                "ON t.veranstaltungid=v3.surveyid AND t.lang=v3.lang   ORDER BY t.veranstaltungid";
    }
}
