/*
 * Holds two Layoutable image sources and turns each into an iText Image scaled to that source's
 * size. Null sources are replaced by the shared invisible EMPTY_SOURCE, so the checks and
 * countImages never see null. An image counts only when its source is visible and its height is
 * positive.
 */
package SourceFile;

import lombok.SneakyThrows;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;

import java.io.IOException;

/**
 * src of images
 */
public class PageImagePair {
    public static Layoutable EMPTY_SOURCE = new EmptyImageSource();
    public static final PageImagePair EMPTY_PAIR = new PageImagePair(EMPTY_SOURCE, EMPTY_SOURCE);

    private Layoutable firstSource;
    private Layoutable secondSource;

    public PageImagePair(Layoutable firstSource, Layoutable secondSource) {
        if (firstSource == null) {
            this.firstSource = EMPTY_SOURCE;
        } else {
            this.firstSource = firstSource;
        }
        if (secondSource == null) {
            this.secondSource = EMPTY_SOURCE;
        } else {
            this.secondSource = secondSource;
        }
    }

    public boolean hasFirstImage() {
        return firstSource.isVisible() && (firstSource.getHeight() > 0);
    }

    public boolean hasSecondImage() {
        return secondSource.isVisible() && (secondSource.getHeight() > 0);
    }

    /**
     * An IOException while loading is wrapped in DocumentException, which SneakyThrows lets escape
     * without a throws clause; the image is then scaled to the chosen source's width and height.
     */
    @SneakyThrows
    private Image loadImage(boolean first) {
        Image img = null;
        try {
            img = Image.getInstance(first ? firstSource.getHeightSpec() : secondSource.getHeightSpec());
        } catch (IOException e) {
            throw new DocumentException(e);
        }
        scaleImage(img, first ? firstSource.getWidth() : secondSource.getWidth(), first ? firstSource.getHeight() : secondSource.getHeight());
        return img;
    }

    public Image getFirstImage() {
        return loadImage(true);
    }

    public Image getSecondImage() {
        return loadImage(false);
    }

    /**
     * Parses "width,height", e.g. "4.5,2" scales to fit 4.5 by 2; null, a wrong number of parts or
     * an unparsable number leaves -1 and so the default size.
     */
    static void scaleFromString(Image img, String scaling) {
        float x = -1, y = -1;
        if (scaling != null) {
            String[] split = scaling.split(",");
            if (split.length == 2) {
                try {
                    x = Float.valueOf(split[0]);
                    y = Float.valueOf(split[1]);
                } catch (NumberFormatException e) {
                    x = -1;
                }
            }
        }
        scaleImage(img, x, y);
    }

    /**
     * set size of an image
     * @param anImg image to scale
     * @param x width
     * @param y length
     */
    public static void scaleImage(Image anImg, float x, float y) {
        // If either value is -1, the default box of 5 by 3 is used before conversion; scaleToFit
        // keeps the image's aspect ratio.
        if (x == -1 || y == -1) {
            anImg.scaleToFit(UnitConverter.toPoints(5), UnitConverter.toPoints(3));
        } else {
            anImg.scaleToFit(UnitConverter.toPoints(x), UnitConverter.toPoints(y));
        }
    }

    /**
     * Counts the sources that pass hasFirstImage and hasSecondImage, so the result is 0 to 2.
     */
    public int countImages() {
        int count = 0;
        if (hasFirstImage()) {
            count++;
        }
        if (hasSecondImage()) {
            count++;
        }
        return count;
    }
}
