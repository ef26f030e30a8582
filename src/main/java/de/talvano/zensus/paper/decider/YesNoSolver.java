/*
 * Decides the checkbox states of a pair of answers from gray rating, inner white and inner white
 * component count, against thresholds scaled by the box's area size. findMarked tests its branches
 * in a fixed order. If both answers score above 0.7 on markScore and are near-equal in gray, both
 * become EMPTY. If one beats the other in isStrongerThan, resolveMarked settles the pair. Anything
 * else marks both. All scores come from ratioScore, which turns a value's distance from a
 * threshold into a number capped at 1.
 */
package de.talvano.zensus.paper.decider;

import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoState;

public class YesNoSolver {
    private RecoAnswerData one;
    private RecoAnswerData two;
    private RecoStateDecider.CorrectionMode correctionMode;
    private double areaSize;

    YesNoSolver(RecoAnswerData one, RecoAnswerData two, double areaSize, RecoStateDecider.CorrectionMode correctionMode) {
        if (one == null || two == null)
            throw new IllegalArgumentException("ratings must contain two NON NULL elements, not: " + one + " : " + two);
        this.one = one;
        this.two = two;
        this.correctionMode = correctionMode;
        this.areaSize = areaSize;
    }

    void findMarked() {
        if (bothClearlyMarked(one, two)) {
            one.setRecognizedCheckboxState(RecoState.EMPTY);
            two.setRecognizedCheckboxState(RecoState.EMPTY);
        } else if (isStrongerThan(one, two)) {
            resolveMarked(one, two);
        } else if (isStrongerThan(two, one)) {
            resolveMarked(two, one);
        } else {
            one.setRecognizedCheckboxState(RecoState.MARKED);
            two.setRecognizedCheckboxState(RecoState.MARKED);
        }
    }

    private boolean isStrongerThan(RecoAnswerData stronger, RecoAnswerData weaker) {
        // The answer with the lower gray rating is the stronger one. It wins when the other's
        // rating is over 1.1 times its own, e.g. 0.2 against 0.23. It also wins when its own
        // rating stays below about 1.16 times the other's, where ratioScore falls to 0.5, and the
        // other scores above 0.7 on grayScore.
        if (weaker.getGrayRating() > stronger.getGrayRating() * 1.1) {
            return true;
        }
        if (ratioScore(stronger.getGrayRating(), weaker.getGrayRating(), true) > 0.5) {
            if (grayScore(weaker) > 0.7) {
                return true;
            }
        }
        return false;
    }

    private void resolveMarked(RecoAnswerData stronger, RecoAnswerData weaker) {
        // If the lighter answer looks empty, by markScore above 0.7 or above 0.6 with at most one
        // inner white component, it becomes EMPTY and the other MARKED; otherwise the lighter one
        // is MARKED. Either way, the darker answer goes through setCorrected when its grayScore
        // exceeds 0.7, and otherwise ends MARKED.
        if (markScore(stronger) > 0.7 || hasSmallInnerWhite(stronger)) {
            stronger.setRecognizedCheckboxState(RecoState.EMPTY);
            weaker.setRecognizedCheckboxState(RecoState.MARKED);
            if (grayScore(weaker) > 0.7) {
                setCorrected(weaker);
            }
        } else {
            stronger.setRecognizedCheckboxState(RecoState.MARKED);
            if (grayScore(weaker) > 0.7) {
                setCorrected(weaker);
            } else {
                weaker.setRecognizedCheckboxState(RecoState.MARKED);
            }
        }
    }

    private boolean hasSmallInnerWhite(RecoAnswerData recoAnswerData) {
        boolean strong =  markScore(recoAnswerData) > 0.6;
        double whiteComps = recoAnswerData.getInnerWhiteCompCount();
        return strong && whiteComps < 2;
    }

    private boolean bothClearlyMarked(RecoAnswerData one, RecoAnswerData two) {
        return markScore(one) > 0.7 && markScore(two) > 0.7 && grayRatioFactor(one, two) < 1.15;
    }

    private double grayRatioFactor(RecoAnswerData one, RecoAnswerData two) {
        // Ratio of the larger rating to the smaller: 0.2 and 0.22 give 1.1, under the 1.15 limit
        // in bothClearlyMarked. When the smaller rating is not positive, a fixed 100 or -100 is
        // returned instead of dividing.
        if (one.getGrayRating() <= two.getGrayRating()) {
            if (one.getGrayRating() > 0) {
                return 1 + (two.getGrayRating() - one.getGrayRating()) / one.getGrayRating();
            }
            return 100;
        } else {
            if (two.getGrayRating() > 0) {
                return 1 + (one.getGrayRating() - two.getGrayRating()) / two.getGrayRating();
            }
            return -100;
        }
    }

    /**
     * how sure the answer box is left empty (low gray rating, much inner white)
     */
    private double markScore(RecoAnswerData recoAnswerData) {
        // A perfect gray part alone reaches only 5/12, about 0.42, so passing 0.7 also needs inner
        // white support.
        return (5 * ratioScoreUp(recoAnswerData.getGrayRating(), grayThreshold())
                + 4 * innerWhiteScore(recoAnswerData)
                + 3 * innerWhiteCompScore(recoAnswerData))
                / 12;
    }

    private double innerWhiteCompScore(RecoAnswerData recoAnswerData) {
        switch (recoAnswerData.getInnerWhiteCompCount()) {
            case 0:
            case 1:
                return 1f;
            case 2:
                return 0.5;
            case 3:
                return 0.1;
            default:
                return 0;
        }
    }

    /**
     * how sure the answer box has been filled in as a correction (high gray rating, little inner white)
     */
    private double grayScore(RecoAnswerData recoAnswerData) {
        // Weights 5:4 over 9. Blank answers get 0 for the white part and so top out at 5/9, below
        // the 0.7 used by the callers.
        return (5 * ratioScoreDown(recoAnswerData.getGrayRating(), grayThresholdHigh()) + 4 * innerWhiteRefScore(recoAnswerData)) / 9;
    }

    private boolean isCorrectionModeOff() {
        return correctionMode == RecoStateDecider.CorrectionMode.OFF;
    }

    private double innerWhiteScore(RecoAnswerData recoAnswerData) {
        if (!isBlankAnswer(recoAnswerData))
            return ratioScoreDown(recoAnswerData.getInnerWhite(), whiteThreshold());
        else
            return 1;
    }

    private double innerWhiteRefScore(RecoAnswerData recoAnswerData) {
        if (!isBlankAnswer(recoAnswerData))
            return ratioScoreUp(recoAnswerData.getInnerWhite(), whiteThresholdLow());
        else
            return 0;
    }

    private boolean isBlankAnswer(RecoAnswerData recoAnswerData) {
        // For such answers the inner white measure is ignored in favour of the fixed scores above.
        return recoAnswerData.getInnerWhiteCompCount() == 0 && recoAnswerData.getGrayRating() < grayThreshold();
    }

    private double ratioScoreUp(double value, double threshold) {
        return ratioScore(value, threshold, true);
    }

    private double ratioScoreDown(double value, double threshold) {
        return ratioScore(value, threshold, false);
    }

    /**
     * Starts at 0.9 and moves by sqrt(|value - threshold| / threshold). It moves up by twice that
     * amount on the favoured side (value at or below threshold when invert is true, at or above
     * otherwise) and down by it once on the other side. It is capped at 1 with no lower bound.
     * ratioScoreUp(0.3, 0.175) gives 0.9 - 0.845, about 0.055; at the threshold itself the score
     * is 0.9.
     */
    private double ratioScore(double value, double threshold, boolean invert) {
        double score = 0.9;
        double slope = 1;
        double power = Math.sqrt(Math.abs((value - threshold) / threshold));
        double percent;
        if (invert) {
            if (value <= threshold) {
                percent = power;
                slope = 2;
            } else {
                percent = -1 * power;
            }
        } else {
            if (value >= threshold) {
                percent = power;
                slope = 2;
            } else {
                percent = -1 * power;
            }
        }
        score += slope * percent;
        if (score > 1)
            score = 1;
        return score;
    }

    public void setCorrected(RecoAnswerData weaker) {
        // Only OFF is checked, so ON and OFF_WHEN_SINGLESEL_AND_ONE both record CORRECTED; with
        // OFF a correction becomes a plain mark.
        if (isCorrectionModeOff()) {
            weaker.setRecognizedCheckboxState(RecoState.MARKED);
        } else {
            weaker.setRecognizedCheckboxState(RecoState.CORRECTED);
        }
    }

    private double grayAreaFactor() {
        // Linear in areaSize: 0.15 gives 1 and 0.3 gives 1.25, so a larger box lowers every
        // threshold, e.g. grayThreshold from 0.175 to 0.14.
        return 1 + ((areaSize - 0.15) / 0.15 * 0.25);
    }

    private double whiteAreaFactor() {
        return 1 + ((areaSize - 0.15) / 0.15 * 0.25);
    }

    private double grayThreshold() {
        return 0.175 / grayAreaFactor();
    }

    private double grayThresholdHigh() {
        return 0.475 / grayAreaFactor();
    }

    private double whiteThreshold() {
        return 0.155 / whiteAreaFactor();
    }

    private double whiteThresholdLow() {
        return 0.04 / whiteAreaFactor();
    }
}
