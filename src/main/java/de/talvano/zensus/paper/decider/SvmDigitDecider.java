/*
 * Classifies a handwritten digit with an 11-class libsvm model from RecFile.getSvmModel. Its
 * features are the digit's pixel bounding box shrunk to a 10×10 grid of average gray values.
 * classifyDigit accepts the most probable label only when it is more than three times as likely as
 * the runner-up, and otherwise records NOT_SURE. getSvmLine writes the same features as a libsvm
 * text line for a given class.
 */
package de.talvano.zensus.paper.decider;

import SourceFile.ImportException;
import SourceFile.RecFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoAnswerData;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import lombok.SneakyThrows;

public class SvmDigitDecider extends DigitDecider {
    private static final Logger LOGGER = Logger.getLogger(SvmDigitDecider.class.getName());

    @Override
    @SneakyThrows
    public void classifyDigit(RecoAnswerData recoAnswerData, DigitOrCharRecoPngFile file) {
        RecoDigitClass ndrClass = recoAnswerData.getNumberRecoDigitClass();
        // Runs for answers that the SVM has not classified yet and whose digit class is still
        // NOT_CLASSIFIED.
        if (recoAnswerData.getDigitMarkValue() != VerifyDigitMarkValue.SVM_CLASSIFIED && ndrClass == RecoDigitClass.NOT_CLASSIFIED) {
            svm_model model = RecFile.getSvmModel();
            // A missing model, or one with a class count other than 11, aborts with
            // ImportException, thrown undeclared through SneakyThrows.
            if (model == null || svm.svm_get_nr_class(model) != 11) {
                throw new ImportException();
            }
            double probs[] = new double[11];
            svm.svm_predict_probability(model, getSvmNodes(file), probs);
            // probs is ordered like the model's labels, so labels maps the winning index back to a
            // digit class.
            int labels[] = new int[11];
            svm.svm_get_labels(model, labels);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "answerId = " + recoAnswerData.getId());
                LOGGER.log(Level.FINE, "probabilites: " + Arrays.toString(probs));
            }
            // One pass tracks the highest and second-highest probability; a value tying the
            // highest lands in maxProp2.
            int maxLabelIndex = 0;
            double maxProp = 0;
            double maxProp2 = 0;
            for (int i = 0; i < probs.length; i++ ) {
                if (probs[i] > maxProp) {
                    maxLabelIndex = i;
                    maxProp2 = maxProp;
                    maxProp = probs[i];
                } else if (probs[i] > maxProp2) {
                    maxProp2 = probs[i];
                }
            }
            RecoDigitClass classifiedAs;
            // 0.6 against 0.15 gives 4 and is accepted; 0.5 against 0.2 gives 2.5 and becomes
            // NOT_SURE. With maxProp2 still 0 the ratio is infinite and accepted, while all-zero
            // probabilities give NaN and NOT_SURE.
            if (maxProp / maxProp2 > 3) {
                classifiedAs = RecoDigitClass.findByDbValue(labels[maxLabelIndex] + "");
            } else {
                classifiedAs = RecoDigitClass.NOT_SURE;
            }
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "classifiedAs = " + classifiedAs + "; prob = " + maxProp + "; prob2 = " + maxProp2 + "; factor  = " + maxProp / maxProp2);
            }
            // Leaves the answer untouched, so both guard conditions still hold and a later call
            // classifies it again.
            if (classifiedAs == RecoDigitClass.NOT_CLASSIFIED) {
                return;
            }

            recoAnswerData.setNumberRecoDigitClass(classifiedAs);
            recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.SVM_CLASSIFIED);
        }
    }

    /**
     * Produces "<dbValue> 1:v 2:v ... 100:v " and a newline, the libsvm sparse text format with
     * every index written.
     */
    public String getSvmLine(DigitOrCharRecoPngFile numberFile, RecoDigitClass ndc) {
        svm_node[] nodes = getSvmNodes(numberFile);
        StringBuffer line = new StringBuffer();
        line.append(ndc.getDbValue());
        line.append(" ");
        for (svm_node node : nodes) {
            line.append(node.index);
            line.append(":");
            String value;
            value = Stuff.getPreciseDecimalFormat().format(node.value);
            line.append(value);
            line.append(" ");
        }
        line.append("\n");
        return line.toString();
    }

    public svm_node[] getSvmNodes(DigitOrCharRecoPngFile numberFile) {
        int dim = 10;
        int[] counts = new int[dim*dim];
        int[] sum = new int[dim*dim];
        // The inclusive box width maps onto 10 cells. Width 25 gives spaceX 0.4, so offsets 0–2
        // fall in cell 0, 3–4 in cell 1, and 24 in cell 9. Boxes narrower than 10 pixels skip
        // cells: width 5 fills only cells 0, 2, 4, 6 and 8.
        double spaceX = (double) dim / (numberFile.getMaxX() - numberFile.getMinX() + 1);
        double spaceY = (double) dim / (numberFile.getMaxY() - numberFile.getMinY() + 1);
        for (int x = numberFile.getMinX(); x <= numberFile.getMaxX(); x++) {
            int tx = (int) ((x - numberFile.getMinX()) * spaceX);
            for (int y = numberFile.getMinY(); y <= numberFile.getMaxY(); y++) {
                int ty = (int) ((y - numberFile.getMinY()) * spaceY);
                // Cells are laid out x-major.
                int pos = tx * dim + ty;
                counts[pos]++;
                sum[pos] += numberFile.getPixel(x, y);
            }
        }
        svm_node[] nodes = new svm_node[counts.length];
        for (int i = 0; i < counts.length; i++) {
            svm_node node = new svm_node();
            node.index = i+1;
            double cnt = counts[i];
            // Empty cells divide by 1 instead of 0, so their sum of 0 becomes -1. The mapping
            // sends average 0 to -1 and 255 to 1. The index is i + 1 because libsvm indices start
            // at 1.
            if (cnt == 0) cnt = 1;
            node.value = 2 * ((double) sum[i] / cnt) / 255 - 1;
            nodes[i] = node;
        }
        return nodes;
    }
}
