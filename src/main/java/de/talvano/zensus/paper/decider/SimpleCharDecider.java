/*
 * Classifies a character answer from its gray rating alone; the image file argument is not read.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.WildcardRecoClass;

import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoAnswerData;

public class SimpleCharDecider extends CharDecider {
    @Override
    protected void classifyChar(RecoAnswerData recoAnswerData, DigitOrCharRecoPngFile file) {
        // Below 0.025 counts as empty and above 0.5 as invalid, both as a decision. Ratings from
        // 0.025 to 0.5 inclusive, such as 0.3, end as NOT_SURE and are flagged as not classified.
        if (recoAnswerData.getGrayRating() < 0.025) {
            recoAnswerData.setWildcardRecoCharClass(WildcardRecoClass.EMPTY);
            recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);
        } else if (recoAnswerData.getGrayRating() > 0.5) {
            recoAnswerData.setWildcardRecoCharClass(WildcardRecoClass.INVALID);
            recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);
        } else {
            recoAnswerData.setWildcardRecoCharClass(WildcardRecoClass.NOT_SURE);
            recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.NN_COULD_NOT_CLASSIFY);
        }
    }
}
