/*
 * Trains a DIGIT_RECO_33_PIXELS network from scratch on images that DrawnDigits writes into a
 * temporary folder, then counts how many digits of a differently drawn set it reads. Patterns come
 * from NeuralNetworkDigitDecider.loadPattern, the targets are built here, and training uses
 * NumberNetworkTrainer's learning-rate constants.
 */
package de.talvano.zensus.util.neuralnetwork;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.zensus.paper.decider.NeuralNetworkDigitDecider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NumberNetworkTrainerTest {

    /**
     * JUnit gives each test run a new folder.
     */
    @TempDir
    File dir;

    /**
     * The digit network, trained with the trainer's learning rates on digits drawn in two fonts,
     * reads the digits of a third font, size and slant that it was not trained on.
     */
    @Test
    void networkTrainedOnDrawnDigitsReadsDigitsOfAnotherFont() throws Exception {
        File training = new File(dir, "training");
        File unseen = new File(dir, "unseen");
        // Training gets 2 families × 3 styles × 2 sizes × 2 angles = 24 images per folder, and the
        // unseen set gets 1 × 3 × 1 × 1 = 3.
        DrawnDigits.draw(training, new String[] {"Serif", "SansSerif"}, new int[] {56, 80}, new double[] {-0.1, 0.1});
        DrawnDigits.draw(unseen, new String[] {"Monospaced"}, new int[] {72}, new double[] {0});

        List<Vector<Double>> patterns = new ArrayList<>();
        List<Vector<Double>> targets = new ArrayList<>();
        for (int digit = 0; digit <= DrawnDigits.INVALID; digit++) {
            // Folder 10 is included, so struck-out digits train with a target of −1 in all ten
            // outputs.
            for (File file : new File(training, String.valueOf(digit)).listFiles()) {
                patterns.add(NeuralNetworkDigitDecider.loadPattern(file));
                // as the trainer's index: 1 for the digit, -1 for the others and for an invalid mark
                Vector<Double> target = new Vector<>();
                for (int i = 0; i < 10; i++) {
                    target.add(i == digit ? 1.0 : -1.0);
                }
                targets.add(target);
            }
        }
        NeuralNetwork network = NeuralNetwork.NetworkTypes.DIGIT_RECO_33_PIXELS.constructNetwork();
        network.trainNetwork(patterns, targets, NumberNetworkTrainer.INITIAL_ETA, NumberNetworkTrainer.MINIMAL_ETA,
                NumberNetworkTrainer.ETA_DECAY, patterns.size() * 2, 2);

        int read = 0;
        int count = 0;
        // Only folders 0 to 9 of the unseen set are tested, which is 10 × 3 = 30 images.
        for (int digit = 0; digit < 10; digit++) {
            for (File file : new File(unseen, String.valueOf(digit)).listFiles()) {
                Vector<Double> output = network.calculate(NeuralNetworkDigitDecider.loadPattern(file));
                // The highest of the ten outputs wins; on a tie the lower digit stays.
                int best = 0;
                for (int i = 1; i < 10; i++) {
                    if (output.get(i) > output.get(best)) {
                        best = i;
                    }
                }
                count++;
                // A winning output that is not positive counts as not read, since an all-negative
                // output is what an invalid mark was trained to give.
                if (best == digit && output.get(best) > 0) {
                    read++;
                }
            }
        }
        // This is integer division: with 30 images, at least 20 must be read.
        assertTrue(read >= count * 2 / 3, read + " of " + count + " unseen digits read");
    }
}
