package de.talvano.zensus.paper.decider;

import SourceFile.WildcardRecoClass;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.VerifyDigitMarkValue;
import de.talvano.zensus.paper.RecoAnswerData;

import java.awt.Image;
import java.awt.Panel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies a character cell by nearest match of its 8 x 8 normalized grid against serialized
 * per-letter samples, after gray-rating thresholds for empty and invalid cells.
 */
public class BetterCharDecider extends CharDecider {

    private static final Logger logger = Logger.getLogger(BetterCharDecider.class.getName());

    /**
     * Loaded once from samples.obj; letters with no entry or an empty list are skipped when
     * matching.
     */
    private final Map<Character, List<SampleImage>> sampleImages;

    /**
     * Fixed search order A to Z, then Ä, Ö, Ü; on equal distances the later letter wins because it
     * overwrites the map entry.
     */
    private static final List<Character> letterChars = new ArrayList<Character>(29);

    /**
     * key is the distance (as double)!
     */
    private final SortedMap<Double, Character> bestChars = new TreeMap<Double, Character>();

    static {
        // init literals
        for (int i = 'A'; i <= 'Z'; ++i) {
            letterChars.add(Character.valueOf((char) i));
        }
        letterChars.add(Character.valueOf('Ä'));
        letterChars.add(Character.valueOf('Ö'));
        letterChars.add(Character.valueOf('Ü'));
    }

    /**
     * Create a new instance.
     * @throws IOException if reading the sample file fails.
     */
    public BetterCharDecider() throws IOException {
        // The cast is unchecked, so a resource with other content fails only later when a list or
        // sample is read.
        Object sampleData = Stuff.loadSerializedResource(BetterCharDecider.class, "samples.obj");
        sampleImages = (Map<Character, List<SampleImage>>) sampleData;
    }

    @Override
    protected void classifyChar(RecoAnswerData recoAnswerData, DigitOrCharRecoPngFile charRecoPngFile) {
        // Gray rating below 0.025 is treated as an empty cell and counts as classified.
        if (recoAnswerData.getGrayRating() < 0.025) {
            recoAnswerData.setWildcardRecoCharClass(WildcardRecoClass.EMPTY);
            recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);

        } else if (!(recoAnswerData.getGrayRating() > 0.500)) {
            // Only ratings from 0.025 up to 0.5 reach sample matching; higher ratings are marked
            // INVALID below.
            final Character bestChar = findBestChar(charRecoPngFile);
            if (bestChar != null) {
                final WildcardRecoClass answerClass = WildcardRecoClass.fromString(String.valueOf(bestChar));
                if (answerClass != null) {
                    recoAnswerData.setWildcardRecoCharClass(answerClass);
                    recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);
                    return;
                }
            }
            // Reached when no letter matched within the distance limit or the letter has no answer
            // class.
            recoAnswerData.setWildcardRecoCharClass(WildcardRecoClass.NOT_SURE);
            recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.NN_COULD_NOT_CLASSIFY);
        } else {
            recoAnswerData.setWildcardRecoCharClass(WildcardRecoClass.INVALID);
            recoAnswerData.setDigitMarkValue(VerifyDigitMarkValue.NN_CLASSIFIED);
        }
    }

    /**
     * Find the best char for this char recording.
     *
     * @param charRecoPngFile the char file.
     * @return the char, or null if a decision could not be made.
     */
    private Character findBestChar(DigitOrCharRecoPngFile charRecoPngFile) {
        // create pixel image from char.
        final PixelImage inputImg = PixelImage.createPixelImage(charRecoPngFile.fixPixelsForCharRecognition());
        if (inputImg.aspectRatio < 0.25f) {
            // must be I
            return Character.valueOf('I');
        }
        // compute normalized avg values
        final double[] inputAvgVals = computeNormalizedAvgVals(inputImg.pixels, inputImg.width, inputImg.height);
        // find the nearest char
        for (Character testChar : letterChars) {
            final List<SampleImage> sampleImagesForChar = sampleImages.get(testChar);
            if ((sampleImagesForChar != null) && !sampleImagesForChar.isEmpty()) {
                // take the smallest distance
                double bestDistance = Double.MAX_VALUE;
                for (SampleImage sampleImage : sampleImagesForChar) {
                    final double distance = computeDistance(sampleImage.normalizedAvgVals, inputAvgVals);
                    if (distance < bestDistance) {
                        // Distances of 60 or more are ignored, so a letter whose samples are all
                        // that far off gets no entry.
                        if (distance < 60.0) {
                            bestDistance = distance;
                        }
                    }
                }
                if (bestDistance < Double.MAX_VALUE) {
                    // Keyed by distance, so the first key is the nearest letter.
                    bestChars.put(bestDistance, testChar);
                }
            }
        }
        // find best char in sorted
        if (bestChars.isEmpty()) {
            return null;
        }
        // The map is an instance field, so it must be cleared before returning; this makes the
        // method unsafe to run concurrently on one instance.
        final Character bestChar = bestChars.entrySet().iterator().next().getValue();
        // reset
        bestChars.clear();
        return bestChar;
    }

    /**
     * Compute the distance between both characters.
     *
     * @param avgVals1 first value.
     * @param avgVals2 second value.
     * @return the distance.
     * @see #cellDifference(int, int, double[], double[])
     */
    private double computeDistance(double[] avgVals1, double[] avgVals2) {
        // A null grid, from an image too small to normalize, never wins because it is at least as
        // far as the 60 limit.
        if ((avgVals1 == null) || (avgVals2 == null)) {
            return Double.MAX_VALUE;
        }
        double sumSquares = 0;
        for (int ix = 0; ix < 8; ++ix) {
            for (int iy = 0; iy < 8; ++iy) {
                final double cellDifference = cellDifference(ix, iy, avgVals1, avgVals2);
                sumSquares += (cellDifference * cellDifference);
            }
        }
        // root value
        return Math.sqrt(sumSquares / 64.0);
    }

    /**
     * Compute difference for this cell.
     * Takes the avg. difference from this cell and the 4 surrounding cells.
     *
     * @param ix cell idx x.
     * @param iy cell idx y.
     * @param avgVals1 first value.
     * @param avgVals2 second value.
     * @return the difference from the cell.
     */
    private double cellDifference(int ix, int iy, double[] avgVals1, double[] avgVals2) {
        // Row-major index into the 8 x 8 grid.
        final int idx = ix + iy * 8;
        int nCells = 4;
        // The centre cell weighs 4 against 1 for each neighbour; a corner cell averages over 6
        // weights, an inner cell over 8.
        double sum1 = 4 * avgVals1[idx];
        double sum2 = 4 * avgVals2[idx];
        if (ix > 0) {
            sum1 += avgVals1[idx - 1];
            sum2 += avgVals2[idx - 1];
            nCells++;
        }
        if (ix < 7) {
            sum1 += avgVals1[idx + 1];
            sum2 += avgVals2[idx + 1];
            nCells++;
        }
        if (iy > 0) {
            sum1 += avgVals1[idx - 8];
            sum2 += avgVals2[idx - 8];
            nCells++;
        }
        if (iy < 7) {
            sum1 += avgVals1[idx + 8];
            sum2 += avgVals2[idx + 8];
            nCells++;
        }
        return (sum1 / nCells) - (sum2 / nCells);
    }

    /**
     * Compute an image of average values for 8 x 8 rows and colums. Takes 255 as white.
     *
     * @param pixels pixel data.
     * @param width width of pixel data.
     * @param height height of pixel data.
     * @return the average values, or null if width and/or height is too small.
     */
    @Nullable
    static double[] computeNormalizedAvgVals(final int[] pixels, final int width, final int height) {
        final double incX = width / 8.0;
        final double incY = height / 8.0;
        // Each grid cell must span at least 2 pixels, so width and height below 16 give null.
        if ((incX < 2) || (incY < 2)) {
            return null;
        }
        final double[] avgVals = new double[64];
        // calc avg gray val
        int i = 0;
        double sumAvgVal = 0;
        int nAvgVal = 0;
        // The +1 guard together with the fractional step yields 8 steps per axis for the accepted
        // sizes, filling exactly 64 cells.
        for (double y = 0; (y + 1) < height; y += incY) {
            for (double x = 0; (x + 1) < width; x += incX) {
                // Cell bounds are inclusive, so adjacent cells share their border row and column.
                final double avgVal = averageRegion(pixels, width, (int) x, (int) (x + incX), (int) y, (int) (y + incY));
                // only dark vals count for the average
                if (avgVal <= 200.0) {
                    sumAvgVal += avgVal;
                    ++nAvgVal;
                }
                avgVals[i++] = avgVal;
            }
        }
        // normalize
        if (nAvgVal > 0) {
            // scale the average of the dark vals to 100
            final double scaleFactor = 100.0 / (sumAvgVal / nAvgVal);
            for (i = 0; i < 64; ++i) {
                if (avgVals[i] <= 200.0) {
                    // avoid to enlarge white paper to gray
                    avgVals[i] *= scaleFactor;
                }
            }
        }
        // find min, max
        double minAvgVal = Double.MAX_VALUE;
        // Double.MIN_VALUE is the smallest positive value, not the most negative; values here are
        // not negative.
        double maxAvgVal = Double.MIN_VALUE;
        for (i = 0; i < 64; ++i) {
            if (avgVals[i] < minAvgVal) {
                minAvgVal = avgVals[i];
            }
            if (avgVals[i] > maxAvgVal) {
                maxAvgVal = avgVals[i];
            }
        }
        // compute target value range (0 .. 255) -> normalize by this
        final double factor = 255.0 / (maxAvgVal - minAvgVal);
        for (i = 0; i < 64; ++i) {
            // shift and scale
            avgVals[i] = (avgVals[i] - minAvgVal) * factor;
        }
        return avgVals;
    }

    /**
     * Compute the gray value in this sub region.
     *
     * @param pixels pixels in raw format.
     * @param pixelWidth width of one line (width of page).
     * @param x0 start x
     * @param x1 end x (including)
     * @param y0 start y
     * @param y1 end y (including)
     * @return average gray value for this region.
     */
    private static double averageRegion(int[] pixels, int pixelWidth, int x0, int x1, int y0, int y1) {
        long sum = 0;
        int count = 0;
        final int size = pixels.length;
        for (int y = y0; y <= y1; ++y) {
            for (int x = x0; x <= x1; ++x) {
                final int idx = (y * pixelWidth + x);
                // Pixels beyond the row width or the array end are skipped; if none remain, the
                // result is NaN from 0/0.
                if (x < pixelWidth) {
                    if (idx < size) {
                        final int value = pixels[idx];
                        sum += value;
                        ++count;
                    }
                }
            }
        }
        return (double) sum / count;
    }

    /**
     * Convert pixel image.
     *
     * @param img the pixel image.
     * @return an image.
     */
    static Image pixelImageToImage(PixelImage img) {
        final int size = img.pixels.length;
        final int[] rgb = new int[size];
        for (int i = 0; i < size; ++i) {
            // Only the low 8 bits are used as gray and copied into red, green and blue at full
            // opacity.
            final int val = img.pixels[i] & 255;
            // add alpha val
            rgb[i] = val | (val << 8) | (val << 16) | 255 << 24;
        }
        // The Panel is used only to turn the memory source into an AWT Image.
        final MemoryImageSource src = new MemoryImageSource(img.width, img.height, rgb, 0, img.width);
        final Panel p1 = new Panel();
        return p1.createImage(src);
    }

    /**
     * Convert SampleImage.
     *
     * @param sampleImage the sample image.
     * @return an image.
     */
    static Image sampleImageToImage(SampleImage sampleImage) {
        return avgValsToImage(sampleImage.normalizedAvgVals);
    }

    /**
     * Convert avg values to image.
     *
     * @param normalizedAvgVals the avg values.
     * @return an image.
     */
    static Image avgValsToImage(double[] normalizedAvgVals) {
        final int[] pixels = new int[64];
        int idx = 0;
        for (double val : normalizedAvgVals) {
            // Assumes exactly 64 values; a longer array overflows the pixel buffer.
            pixels[idx++] = (int) val;
        }
        return pixelImageToImage(new PixelImage(pixels, 8, 8));
    }

    static class PixelImage {

        public final int[] pixels;
        public final int width;
        public final int height;
        public final float aspectRatio;

        /**
         * Create a new pixel image.
         *
         * @param pixels the pixels.
         * @param width the width.
         * @param height the height.
         */
        public PixelImage(int[] pixels, int width, int height) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            // Width over height; used to detect the narrow letter I.
            this.aspectRatio = (float) width / height;
        }

        /**
         * Create from rec file. Does not fix the pixels.
         *
         * @param charRecoPngFile the recognition file.
         * @return the pixel image.
         */
        public static PixelImage createPixelImage(DigitOrCharRecoPngFile charRecoPngFile) {
            final int minX = charRecoPngFile.getMinX();
            final int maxX = charRecoPngFile.getMaxX();
            final int minY = charRecoPngFile.getMinY();
            final int maxY = charRecoPngFile.getMaxY();
            // Min and max bounds are inclusive.
            final int width = 1 + maxX - minX;
            final int height = 1 + maxY - minY;
            final int[] pixels = new int[width * height];
            int idx = 0;
            for (int y = minY; y <= maxY; ++y) {
                for (int x = minX; x <= maxX; ++x) {
                    pixels[idx++] = charRecoPngFile.getPixel(x, y);
                }
            }
            return new PixelImage(pixels, width, height);
        }
    }

    static class SampleImage implements Serializable {

        /**
         * Only the grid is stored; it is null when the sample image was too small.
         */
        final double[] normalizedAvgVals;

        SampleImage(PixelImage pixelImage) {
            this.normalizedAvgVals = computeNormalizedAvgVals(pixelImage.pixels, pixelImage.width, pixelImage.height);
        }
    }
}
