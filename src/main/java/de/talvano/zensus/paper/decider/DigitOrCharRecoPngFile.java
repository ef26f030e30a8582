/*
 * Finds the bounding box of the ink in a grey-value grid indexed picture[x][y], where any value of
 * 1 or more counts as ink. When an output file is given, it also draws that ink in grey on white
 * and saves the image twice: full size to largeFile, and as a smaller copy from Stuff.resizeImage
 * to outFile. invoke must run before fixPixelsForCharRecognition and the bound getters, because it
 * sets minX to maxY, which stay zero until then. fixPixelsForCharRecognition then rewrites the
 * shared grid in place inside that box. Both methods return this so calls can be chained.
 */
package de.talvano.zensus.paper.decider;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

// details and parameters digit or char recognition
public class DigitOrCharRecoPngFile {
    private static final Logger logger = Logger.getLogger(DigitOrCharRecoPngFile.class.getName());

    private final File outFile;

    private final File largeFile;

    private final int imgwidth;

    private final int imgheight;

    /**
     * The constructor stores this reference, so the caller's array is the one that
     * fixPixelsForCharRecognition changes. Its size must be at least imgwidth by imgheight.
     */
    private final int[][] picture;

    /**
     * Inclusive ink bounds, written only by invoke.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private final boolean saveFile;

    public DigitOrCharRecoPngFile(File outFile, File largeFile, int imgwidth, int imgheight, int[][] picture) {
        this.outFile = outFile;
        this.largeFile = largeFile;
        this.imgwidth = imgwidth;
        this.imgheight = imgheight;
        this.picture = picture;

        // Only outFile switches the image output on, but largeFile is written under the same
        // condition.
        saveFile = outFile != null;
    }

    public File getOutFile() {
        return outFile;
    }

    public File getLargeFile() {
        return largeFile;
    }

    /**
     * Walks the inclusive box found by invoke, clamps negative values to 0 and then inverts each
     * value. For example, 200 becomes 55 and -5 becomes 255.
     */
    public DigitOrCharRecoPngFile fixPixelsForCharRecognition() {

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (picture[x][y] < 0) {
                    picture[x][y] = 0;
                }
                // invertiere
                picture[x][y] = 255 - picture[x][y];
            }
        }

        return this;
    }

    public DigitOrCharRecoPngFile invoke() throws EmptyImageException, IOException {

        BufferedImage i = null;
        Graphics2D g = null;
        if (saveFile) {
            i = new BufferedImage(imgwidth, imgheight, BufferedImage.TYPE_INT_ARGB);
            g = i.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, imgwidth, imgheight);
        }

        // Starting min at the far edge and max at zero lets the first ink pixel set all four
        // bounds. With a positive width and no ink, maxX stays 0, below minX, which the check
        // after the loop catches.
        minX = imgwidth;
        minY = imgheight;
        maxX = 0;
        maxY = 0;

        for (int x = 0; x < imgwidth; x++) {
            for (int y = 0; y < imgheight; y++) {
                int val = picture[x][y];
                if (val >= 1) {
                    if (saveFile) {
                        // A higher value paints darker: 255 becomes black and 1 becomes grey 254.
                        int paint = 255 - val;
                        g.setColor(new Color(paint, paint, paint));
                        // A line with equal end points sets exactly one pixel.
                        g.drawLine(x, y, x, y);
                    }

                    minX = Math.min(x, minX);
                    minY = Math.min(y, minY);
                    maxX = Math.max(x, maxX);
                    maxY = Math.max(y, maxY);
                }
            }
        }

        // The throw comes before any file is written, so an empty grid leaves no PNG behind.
        if (maxX < minX) {
            throw new EmptyImageException();
        }

        if (saveFile) {
            Stuff.saveImage(i, "png", largeFile);


            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "out.getAbsolutePath() = " + outFile.getAbsolutePath());
            }

            // The full-size image is already saved, so the resize only feeds the small output
            // file.
            BufferedImage smallImage = Stuff.resizeImage(i, 60, -1);

            Stuff.saveImage(smallImage, "png", outFile);

            // Releases the pixel resources of both images once they are written.
            smallImage.flush();
            i.flush();
        }

        return this;
    }

    public int getPixel(int x, int y) {
        return picture[x][y];
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }
}
