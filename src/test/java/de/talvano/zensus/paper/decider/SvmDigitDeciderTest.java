/*
 * Checks SvmDigitDecider against digit images drawn by DrawnDigits. Each image is cut as the
 * recogniser cuts a digit box and classified into a fresh RecoAnswerData, whose digit class is
 * then compared with the digit drawn.
 */
package de.talvano.zensus.paper.decider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.util.neuralnetwork.DrawnDigits;

import java.awt.Font;

import org.junit.jupiter.api.Test;

class SvmDigitDeciderTest {

    /**
     * The shipped SVM model, loaded by RecFile, classifies digits drawn in a size and slant it
     * was not trained on, and a struck-out digit as an invalid mark.
     */
    @Test
    void shippedModelClassifiesDrawnDigitsAndInvalidMarks() throws Exception {
        SvmDigitDecider decider = new SvmDigitDecider();
        Font font = new Font("Serif", Font.PLAIN, 56);
        int read = 0;
        for (int digit = 0; digit < 10; digit++) {
            if (classify(decider, DrawnDigits.draw(digit, font, 0.05, false)) == RecoDigitClass.findByValue(digit)) {
                read++;
            }
        }
        // One misread digit out of the ten is allowed.
        assertTrue(read >= 9, read + " of 10 digits read");
        // A 4 drawn with the zigzag strike-out must come out as INVALID.
        assertEquals(RecoDigitClass.INVALID, classify(decider, DrawnDigits.draw(4, font, 0.05, true)));
    }

    private static RecoDigitClass classify(SvmDigitDecider decider, java.awt.image.BufferedImage image) throws Exception {
        // a fresh answer, as the recogniser hands it on (no digit class, no mark value yet)
        RecoAnswerData answer = new RecoAnswerData("q1", 1);
        decider.classifyDigit(answer, SvmDigitModel.cut(image));
        // Every call, whether the digit is read correctly or not, must leave the answer marked as
        // classified by the SVM.
        assertEquals(VerifyDigitMarkValue.SVM_CLASSIFIED, answer.getDigitMarkValue());
        return answer.getNumberRecoDigitClass();
    }
}
