/*
 * Collects one person's course scores as RankEntry objects and keeps a running sum and count for
 * the average. computeRanks sorts those entries and stores their scores by position, which getRank
 * reads and getCourse matches. getRank returns null until computeRanks has run, and entries added
 * later are not in the stored ranks.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Sorts by average score, highest first, then by sort name or person name.
 */
public class RankingEntry2 implements Comparable
{
    private static final Logger log = Logger.getLogger(RankingEntry2.class.getName());

    protected Person person;

    private double scoreSum;

    private int scoreCount;
    private List<RankEntry> entries;

    private String sortName;

    private List<Double> ranks;


    public RankingEntry2(Person person)
    {
        entries = new ArrayList<>();
        this.person = person;
    }


    /**
     * Every call adds an entry, so a course added twice appears twice and its score counts twice
     * in the average.
     */
    public void addEntry(Course course, Double score)
    {
        entries.add(new RankEntry(this, course, score));
        if (score != null)
        {
            // Null scores are listed but left out of the average.
            scoreSum += score;
            scoreCount++;
        }
    }


    public Double getAverage()
    {
        if (scoreCount == 0)
        {
            return null;
        }

        // Example: scores 2.0, null and 3.0 give a sum of 5.0 over a count of 2, so 2.5.
        return scoreSum / scoreCount;
    }


    /**
     * A rankCount of 0 or less means all entries; otherwise it is capped at the entry count.
     */
    public void computeRanks(int rankCount)
    {
        if (rankCount <= 0)
        {
            rankCount = entries.size();
        }
        else
        {
            rankCount = Math.min(rankCount, entries.size());
        }

        // Sorting uses RankEntry's natural ordering and reorders the entries in place, so
        // getCourse positions follow the same order as the ranks.
        Collections.sort(entries);
        // Each call replaces the old ranks. With rankCount 2 and five entries only positions 0 and
        // 1 are filled, so getRank(2) returns null while getCourse(2) still returns a course.
        ranks = new ArrayList<>(entries.size());


        for (int i = 0; i < rankCount; ++i)
        {
            Double score = entries.get(i).score;
            if (score != null)
            {
                ranks.add(score);
            }
            else
            {
                // A missing score is kept as NaN so positions stay aligned with getCourse.
                ranks.add(Double.NaN);
            }
        }
    }


    /**
     * The rank is 0-based; out of range, or before computeRanks, gives null.
     */
    public Double getRank(int rank)
    {
        if (ranks == null || ranks.size() <= rank)
        {
            return null;
        }

        return ranks.get(rank);
    }


    public Course getCourse(int rank)
    {
        if (entries == null || entries.size() <= rank)
        {
            return null;
        }

        return entries.get(rank).course;
    }


    public int compare(RankingEntry2 re)
    {
        if (re == null)
        {
            throw new NullPointerException();
        }

        int ret = compareScores(getAverage(), re.getAverage());

        if (ret == 0)
        {
            // Uses this entry's sortName only. If it is set but the other's is null, compareTo
            // throws.
            if (sortName == null)
            {
                return person.compareWith(re.person);
            }

            return sortName.compareTo(re.sortName);
        }
        return ret;
    }


    // higher scores first, missing scores last
    private int compareScores(Double firstScore, Double secondScore)
    {
        int ret;

        // An entry without scores sorts after one with scores. The reversed compareTo puts higher
        // averages first: 3.0 against 2.0 gives a negative result.
        if (firstScore == null)
        {
            if (secondScore == null)
            {
                return 0;
            }
            return 1;
        }
        if (secondScore == null)
        {
            return -1;
        }
        ret = secondScore.compareTo(firstScore);
        return ret;
    }


    public String getSortName()
    {
        if (sortName != null)
        {
            return sortName;
        }
        if (person != null)
        {
            return person.getDisplayName();
        }
        // Fallback label when there is neither a sort name nor a person.
        return "<Keine Person>";
    }


    public void setSortName(String r)
    {
        sortName = r;
    }


    @Override
    public int compareTo(Object arg0)
    {
        return compare((RankingEntry2) arg0);
    }
}
