/*
 * Builds a training set from the folders 0 to 10, turning each image into SvmDigitDecider's
 * features through cut, and trains the model with libsvm; main only adds saving. cut also serves
 * the tests that classify drawn digits. train stops at the first missing folder, while an image
 * without ink is left out rather than failing the run.
 */
package de.talvano.zensus.paper.decider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

/**
 * Test support, and the trainer of the SVM digit model that {@code RecFile.getSvmModel} loads (see
 * the README): reads digit images from folders named by their class, 0 to 9 and 10 for an invalid
 * mark ({@code RecoDigitClass.INVALID}), takes the features of each the way
 * {@link SvmDigitDecider} takes them from a cut digit box, and trains an 11-class model with
 * probability estimates, which {@link SvmDigitDecider#classifyDigit} requires, with libsvm.
 * <p>
 * Usage: {@code SvmDigitModel <imageBaseDir> <modelFile>}
 */
public class SvmDigitModel {

    /**
     * Ten digit classes plus class 10 for an invalid mark; train reads one folder for each.
     */
    static final int CLASSES = 11;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            throw new IllegalArgumentException("Please specify imageBaseDir and modelFile");
        }
        // args[0] is the folder holding the class folders, and args[1] is the path the model is
        // written to.
        svm.svm_save_model(args[1], train(new File(args[0])));
    }

    static svm_model train(File imageBaseDir) throws IOException {
        List<svm_node[]> features = new ArrayList<>();
        List<Double> labels = new ArrayList<>();
        for (int label = 0; label < CLASSES; label++) {
            // listFiles gives null for a folder that is missing or not a directory, which ends
            // training; an empty folder just adds no samples.
            File[] files = new File(imageBaseDir, String.valueOf(label)).listFiles();
            if (files == null) {
                throw new IOException("No folder " + label + " in " + imageBaseDir);
            }
            for (File file : files) {
                svm_node[] nodes = features(file);
                if (nodes != null) {
                    features.add(nodes);
                    // Features and labels are appended together, so index i of both lists belongs
                    // to the same image.
                    labels.add((double) label);
                }
            }
        }
        svm_problem problem = new svm_problem();
        problem.l = features.size();
        problem.x = features.toArray(new svm_node[0][]);
        problem.y = new double[problem.l];
        for (int i = 0; i < problem.l; i++) {
            problem.y[i] = labels.get(i);
        }
        svm_parameter parameter = new svm_parameter();
        parameter.svm_type = svm_parameter.C_SVC;
        parameter.kernel_type = svm_parameter.RBF;
        parameter.gamma = 0.01;
        parameter.C = 10;
        parameter.eps = 0.001;
        parameter.cache_size = 100;
        parameter.shrinking = 1;
        parameter.probability = 1;
        // libsvm's printing is replaced by a no-op, which silences its training log; the setting
        // is static and so also holds for later libsvm calls in the same JVM.
        svm.svm_set_print_string_function(s -> { });
        return svm.svm_train(problem, parameter);
    }

    /**
     * @return the features of a digit image (dark ink on white, as the recogniser's ".large.png"
     * files), or null for an image without ink
     */
    static svm_node[] features(File imageFile) throws IOException {
        try {
            // A fresh decider is used per image; EmptyImageException from cut marks an image
            // without ink.
            return new SvmDigitDecider().getSvmNodes(cut(ImageIO.read(imageFile)));
        } catch (EmptyImageException e) {
            return null;
        }
    }

    /**
     * @return the digit of an image as the recogniser holds a cut digit box: the ink intensity of
     * each pixel, 0 for white or transparent paper, and the box around the ink
     */
    static DigitOrCharRecoPngFile cut(BufferedImage image) throws EmptyImageException, IOException {
        int[][] picture = new int[image.getWidth()][image.getHeight()];
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                // Fully transparent pixels count as paper. Otherwise only the blue byte is read
                // and inverted, so white (blue 255) gives 0, black gives 255 and a grey with blue
                // 128 gives 127.
                picture[x][y] = (rgb >>> 24) == 0 ? 0 : 255 - (rgb & 0xFF);
            }
        }
        return new DigitOrCharRecoPngFile(null, null, image.getWidth(), image.getHeight(), picture).invoke();
    }
}
