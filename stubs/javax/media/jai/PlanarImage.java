/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no package registry serves. Only the
 * members that the project calls: an image that hands every RenderedImage call on to the Java2D
 * image it holds.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class PlanarImage implements RenderedImage {

    private RenderedImage image;

    PlanarImage(final RenderedImage image) {
        this.image = image;
    }

    public static PlanarImage wrapRenderedImage(final RenderedImage image) {
        if (image == null) {
            throw new IllegalArgumentException("no image to wrap");
        }
        return image instanceof PlanarImage ? (PlanarImage) image : new PlanarImage(image);
    }

    /** The pixels as a BufferedImage whose origin is (0, 0). */
    public BufferedImage getAsBufferedImage() {
        final RenderedImage img = source();
        // A BufferedImage source is returned itself, so writes to the result reach the wrapped
        // image; JAI's getAsBufferedImage returns a copy.
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        final ColorModel cm = img.getColorModel();
        final WritableRaster raster = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
        img.copyData(raster.createWritableTranslatedChild(img.getMinX(), img.getMinY()));
        return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
    }

    /** Lets go of the pixels; the image can't be used afterwards. */
    public void dispose() {
        // Every later call then throws IllegalStateException through source(); JAI leaves the
        // results of using a disposed image undefined.
        image = null;
    }

    private RenderedImage source() {
        if (image == null) {
            throw new IllegalStateException("image has been disposed");
        }
        return image;
    }

    @Override
    public Vector<RenderedImage> getSources() {
        return source().getSources();
    }

    @Override
    public Object getProperty(final String name) {
        return source().getProperty(name);
    }

    @Override
    public String[] getPropertyNames() {
        return source().getPropertyNames();
    }

    @Override
    public ColorModel getColorModel() {
        return source().getColorModel();
    }

    @Override
    public SampleModel getSampleModel() {
        return source().getSampleModel();
    }

    @Override
    public int getWidth() {
        return source().getWidth();
    }

    @Override
    public int getHeight() {
        return source().getHeight();
    }

    @Override
    public int getMinX() {
        return source().getMinX();
    }

    @Override
    public int getMinY() {
        return source().getMinY();
    }

    @Override
    public int getNumXTiles() {
        return source().getNumXTiles();
    }

    @Override
    public int getNumYTiles() {
        return source().getNumYTiles();
    }

    @Override
    public int getMinTileX() {
        return source().getMinTileX();
    }

    @Override
    public int getMinTileY() {
        return source().getMinTileY();
    }

    @Override
    public int getTileWidth() {
        return source().getTileWidth();
    }

    @Override
    public int getTileHeight() {
        return source().getTileHeight();
    }

    @Override
    public int getTileGridXOffset() {
        return source().getTileGridXOffset();
    }

    @Override
    public int getTileGridYOffset() {
        return source().getTileGridYOffset();
    }

    @Override
    public Raster getTile(final int tileX, final int tileY) {
        return source().getTile(tileX, tileY);
    }

    @Override
    public Raster getData() {
        return source().getData();
    }

    @Override
    public Raster getData(final Rectangle rect) {
        return source().getData(rect);
    }

    @Override
    public WritableRaster copyData(final WritableRaster raster) {
        return source().copyData(raster);
    }
}
