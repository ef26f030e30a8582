/*
 * Turns one digit image into a RecoDigitClass using a neural network with 33 by 33 inputs, whose
 * weights are copied from a serialized resource in the constructor. classifyDigit reads the file
 * from digitFile.getLargeFile(), crops it to its ink, and scales it onto a white 33 by 33 canvas.
 * It then maps each pixel to a value from 0 to 1, where white or transparent is 1. The answer is
 * set to EMPTY, INVALID from its white and grey measures, NOT_SURE, or the digit of the strongest
 * network output, together with a matching VerifyDigitMarkValue.
 */
package de.talvano.zensus.paper.decider;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.util.neuralnetwork.NeuralNetwork;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class NeuralNetworkDigitDecider extends DigitDecider {
    private static final Logger logger = Logger.getLogger(NeuralNetworkDigitDecider.class.getName());

    /**
     * Transient, so it is left out when the decider is serialized.
     */
    private transient NeuralNetwork nw;

    /**
     * Fails with IOException when the weight resource cannot be read.
     */
    public NeuralNetworkDigitDecider() throws IOException {
        nw = NeuralNetwork.NetworkTypes.DIGIT_RECO_33_PIXELS.constructNetwork();

        NeuralNetwork network = loadNetwork();

        nw.copyWeights(network);
    }

    private static NeuralNetwork loadNetwork() throws IOException {
        return (NeuralNetwork) Stuff.readSerializedResource(Stuff.class, "digit_reco_nn_weights.obj");
    }

    @Override
    protected void classifyDigit(RecoAnswerData destAnswer, DigitOrCharRecoPngFile digitFile) {
        // nimm digit file, lade iungsimage zum größ skalieren


        Vector<Double> inputPattern = loadPattern(digitFile.getLargeFile());

        // A null pattern means the image was unreadable or had no ink box; it is classified EMPTY
        // before the invalid-mark check.
        if(inputPattern == null){
            // is empty
            destAnswer.setNumberRecoDigitClass(RecoDigitClass.EMPTY);
            destAnswer.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);
            return;
        }

        // For example, innerWhite 0.02 with grayRating 0.3 gives INVALID, as does any count of
        // inner white components above 10.
        if(isInvalidMark(destAnswer.getInnerWhiteCompCount(), destAnswer.getInnerWhite(), destAnswer.getGrayRating())){
            destAnswer.setNumberRecoDigitClass(RecoDigitClass.INVALID);
            destAnswer.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);
            return;
        }

        Vector<Double> calculate = nw.calculate(inputPattern);

        // Output index i maps to RecoDigitClass.findByValue(i). With outputs 0.8 at index 7 and
        // 0.1 at index 2 and the rest negative, two outputs are positive and 7 is chosen; three
        // positive outputs give NOT_SURE.
        int maxIndex = indexOfMax(calculate);
        // do we have an unambigous number with

        if(maxIndex == -1 || countPositive(calculate) >= 3){
            destAnswer.setNumberRecoDigitClass(RecoDigitClass.NOT_SURE);
            // kann mehre ziffern sein
            destAnswer.setDigitMarkValue(VerifyDigitMarkValue.NN_COULD_NOT_CLASSIFY);
        } else {
            destAnswer.setNumberRecoDigitClass(RecoDigitClass.findByValue(maxIndex));
            destAnswer.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);
        }
    }

    private boolean isInvalidMark(int innerWhiteCompCount, double innerWhite, double grayRating) {
        return innerWhiteCompCount > 10 || (innerWhite < 0.03 && grayRating > 0.21);
    }

    private int countPositive(Vector<Double> v) {
        int count = 0;
        for (Double val : v) {
            if (val > 0) {
                count++;
            }
        }
        return count;
    }

    private int indexOfMax(Vector<Double> v) {
        // Double.MIN_VALUE is the smallest positive double, so only positive outputs can win, and
        // all outputs at or below zero give -1.
        double max = Double.MIN_VALUE;
        int index = -1;
        for (int i = 0; i < v.size(); i++) {
            Double val = v.get(i);
            if (val > max) {
                max = val;
                index = i;
            }
        }
        return index;
    }


    /**
     * Returns null when prepareImage returns null, because imgToVec passes null through, and also
     * after logging an IOException.
     */
    public static Vector<Double> loadPattern(File imageFile) {
        try {
            BufferedImage bufferedImage = prepareImage(imageFile);
            return imgToVec(bufferedImage);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "", e);
            return null;
        }
    }

    public static BufferedImage prepareImage(File imageFile) throws IOException {
        //lade bild
        BufferedImage originalImg = ImageIO.read(imageFile);
        if (originalImg == null) {
            return null;
        }
        //cropeere bild - verschiebe xy zum 0,0

        BufferedImage image = reduceToBoundingBox(originalImg);
        if (image == null) {
            return null;
        }

        return scaleImage(image, 33, 33);
    }

    /**
     * Reads the lowest 8 bits of each ARGB pixel, the blue channel, and treats 251 or less as ink.
     */
    public static BufferedImage reduceToBoundingBox(BufferedImage originalImg) {
        int minX = originalImg.getWidth();
        int minY = originalImg.getHeight();
        int maxX = 0;
        int maxY = 0;

        for (int x = 0; x < originalImg.getWidth(); x++) {
            for (int y = 0; y < originalImg.getHeight(); y++) {

                int rgb = originalImg.getRGB(x, y) & 0xFF;
                if(rgb != 255 /* ben nicht ganz weiß */ && (255 - rgb) > 3){
                    minX = Math.min(x, minX);
                    minY = Math.min(y, minY);
                    maxX = Math.max(x, maxX);
                    maxY = Math.max(y, maxY);
                }
            }
        }

        // The crop spans from minX up to maxX exclusive, so a box only one pixel wide or tall
        // counts as empty and yields null.
        if (maxX - minX <= 0 || maxY - minY <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(maxX - minX, maxY - minY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Copies the source rectangle to the new image at the same scale.
        g.drawImage(originalImg, 0, 0, image.getWidth(), image.getHeight(), minX, minY, maxX, maxY, null);
        return image;
    }

    /**
     * Scales the longer side to the target size, keeping the aspect ratio, and centres the result
     * on white. For example, a 20 by 40 crop becomes 33 high and about half as wide.
     */
    public static BufferedImage scaleImage(BufferedImage image, int width, int height) {
        Image scaledInstanceOverAll;
        if (image.getHeight() > image.getWidth()) {
            scaledInstanceOverAll = image.getScaledInstance(-1, height, java.awt.Image.SCALE_AREA_AVERAGING);
        } else {
            scaledInstanceOverAll = image.getScaledInstance(width, -1, java.awt.Image.SCALE_AREA_AVERAGING);
        }

        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = bi.createGraphics();

        // fill with white
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);

        g.drawImage(scaledInstanceOverAll, (width - scaledInstanceOverAll.getWidth(null)) / 2, (height - scaledInstanceOverAll.getHeight(null)) / 2, null);
        return bi;
    }

    public static Vector<Double> imgToVec(BufferedImage img) {

        if (img == null) {
            return null;
        }

        // Row-major ARGB values, 1089 for a 33 by 33 image, which matches the network input size.
        int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());

        Vector<Double> spikes = new Vector<>(rgb.length);

        // Fully transparent pixels count as white, 1.0. Others use blue divided by 255, so black
        // ink gives 0.0.
        for (int col : rgb) {
            //Graustufen auf von 0 bis 1 skalieren und in Vector schreiben
            if ((col & 0xFF000000) == 0) {
                spikes.add(1.0);
            } else {
                spikes.add((col & 0xFF) / 255.0);
            }
        }

        return spikes;
    }
}
