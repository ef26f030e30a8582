/*
 * Computes Spearman's rank correlation of two equally long lists of integer answers and attaches a
 * significance level. averageRanks gives each value the mean of the ranks its ties occupy, and
 * squaredRankDifference pairs those ranks by position. correlate applies a tie-corrected formula
 * for the coefficient, converts the coefficient to a t statistic, and asks CriticalValues for a
 * level with n - 2 degrees of freedom. Values are matched through their string forms in hash maps.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpearmanCorrelation {

    public CorrelationResult correlate(List<Integer> x, List<Integer> y) {
        if (x.isEmpty() || y.isEmpty() || x.size() != y.size()) {
            return null;
        }
        // At least 3 pairs keep df = n - 2 at 1 or more, which the critical-value lookup needs.
        if (x.size() < 3) {
            return null;
        }
        double sixSquareSums = 6.0d * squaredRankDifference(x, y);
        // A zero sum means the two rankings are identical. This returns null rather than a
        // coefficient of 1, which would also make tValue divide by zero.
        if (sixSquareSums == 0.0d) {
            return null;
        }
        int n = x.size();
        // rho = 1 - 6Σd² / (n(n²-1) - T/2), with T from tieCount. Example: x [1,2,3] and y [1,3,2]
        // give Σd² = 2, so rho = 1 - 12/24 = 0.5. Then t = 0.5·1/√0.75 ≈ 0.577 with df 1, which is
        // below every entry in the first table row, so the result is NOT_SIGNIFICANT.
        double term = 1.0d - (sixSquareSums / ((n * (Math.pow(n, 2.0d) - 1.0d)) - (tieCount(x, y) / 2.0d)));
        CorrelationResult result = new CorrelationResult(term);
        double t = tValue(term, n);
        int df = n - 2;
        result.setSignificance(CriticalValues.significanceFor(t, df));
        return result;
    }

    double tValue(double r, int n) {
        // Uses |r|, because the lookup only passes values above positive table entries, so
        // negative correlations are judged by their strength. An r of -1 gives an infinite t,
        // which passes every level.
        return (Math.abs(r) * Math.sqrt(n - 2.0d)) / Math.sqrt(1.0d - Math.pow(r, 2.0d));
    }

    /**
     * Each distinct value that occurs f > 1 times in either list adds f³ - f. For example, three
     * equal answers add 24.
     */
    double tieCount(List<Integer> x, List<Integer> y) {
        Map<String, Integer> xFreq = countValues(x);
        Map<String, Integer> yFreq = countValues(y);
        double adj = 0.0d;
        for (String value : xFreq.keySet()) {
            int freq = xFreq.get(value).intValue();
            if (freq > 1) {
                adj = adj + (Math.pow(freq, 3.0d) - freq);
            }
        }
        for (String value2 : yFreq.keySet()) {
            int freq2 = yFreq.get(value2).intValue();
            if (freq2 > 1) {
                adj = adj + (Math.pow(freq2, 3.0d) - freq2);
            }
        }
        return adj;
    }

    double squaredRankDifference(List<Integer> answersA, List<Integer> answersB) {
        List<Double> rankA = averageRanks(answersA);
        List<Double> rankB = averageRanks(answersB);
        double sum = 0.0d;
        for (int i = 0; i < answersA.size(); i++) {
            // A rank is null only when a value had no map entry, and such pairs are skipped.
            if (rankA.get(i) != null && rankB.get(i) != null) {
                sum += Math.pow(rankA.get(i).doubleValue() - rankB.get(i).doubleValue(), 2.0d);
            }
        }
        return sum;
    }

    /**
     * The list must not be empty, since the last sorted element is read. Example: [5,3,5,1] sorts
     * to [1,3,5,5]. Value 1 gets rank 1, 3 gets rank 2, and both 5s share (3 + 4)/2 = 3.5. The
     * result in input order is [3.5, 2.0, 3.5, 1.0].
     */
    List<Double> averageRanks(List<Integer> answers) {
        Map<String, Double> answer2Rank = new HashMap<>(answers.size());
        List<Integer> answersSorted = new ArrayList<>(answers.size());
        answersSorted.addAll(answers);
        Collections.sort(answersSorted);
        int curMaxAnswer = Integer.MIN_VALUE;
        int curRank = 1;
        int amountAnswers = 0;
        for (Integer answer : answersSorted) {
            // A larger value closes the previous group. A group of one takes curRank, a group of k
            // takes the mean of curRank to curRank + k - 1, and curRank then moves past the group.
            // On the first element amountAnswers is 0, so nothing is stored.
            if (answer.intValue() > curMaxAnswer) {
                if (amountAnswers == 1) {
                    answer2Rank.put("" + curMaxAnswer, Double.valueOf(curRank));
                    curRank++;
                } else if (amountAnswers > 1) {
                    int oldRank = curRank;
                    curRank += amountAnswers;
                    double rank = 0.0d;
                    for (int i = 0; i < amountAnswers; i++) {
                        rank += oldRank + i;
                    }
                    Double rank2 = Double.valueOf(rank / amountAnswers);
                    answer2Rank.put("" + curMaxAnswer, rank2);
                }
                curMaxAnswer = answer.intValue();
                amountAnswers = 1;
            } else {
                if (answer.intValue() < curMaxAnswer) {
                    System.err.println("answer is less than highest answer so far");
                }
                amountAnswers++;
            }
        }
        // The loop only stores a group when a larger value follows it, so the final group is
        // stored here.
        int aSize = answersSorted.size();
        int lastAnswer = answersSorted.get(aSize - 1).intValue();
        if (amountAnswers == 1) {
            answer2Rank.put("" + lastAnswer, Double.valueOf(curRank));
        } else {
            int oldRank2 = curRank;
            double rank3 = 0.0d;
            for (int i2 = 0; i2 < amountAnswers; i2++) {
                rank3 += oldRank2 + i2;
            }
            Double rank4 = Double.valueOf(rank3 / amountAnswers);
            answer2Rank.put("" + curMaxAnswer, rank4);
        }
        List<Double> ranks = new ArrayList<>();
        // Ranks are read back in the original order so they stay paired with the other list by
        // position.
        for (Integer answer2 : answers) {
            Double rank5 = answer2Rank.get(answer2.toString());
            if (rank5 == null) {
                System.err.println("no rank for answer " + answer2);
            }
            ranks.add(rank5);
        }
        return ranks;
    }

    private Map<String, Integer> countValues(List<Integer> answers) {
        Map<String, Integer> answer2Freq = new HashMap<>();
        for (Integer answer : answers) {
            Integer freq = 1;
            if (answer2Freq.containsKey(answer.toString())) {
                freq = Integer.valueOf(answer2Freq.get(answer.toString()).intValue() + 1);
            }
            answer2Freq.put(answer.toString(), freq);
        }
        return answer2Freq;
    }
}
