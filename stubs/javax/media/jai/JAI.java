/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no package registry serves. Only the
 * operations that the project runs, done with Java2D: "transpose" (a quarter turn clockwise, as
 * TransposeDescriptor.ROTATE_90 asks) and "crop" (x, y, width and height as floats).
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.operator.TransposeDescriptor;
import javax.media.jai.util.ImagingListener;

public final class JAI {

    private static final JAI DEFAULT = new JAI();

    private ImagingListener imagingListener;

    private JAI() {
    }

    public static JAI getDefaultInstance() {
        return DEFAULT;
    }

    public void setImagingListener(final ImagingListener listener) {
        this.imagingListener = listener;
    }

    public static RenderedOp create(final String opName, final ParameterBlock args) {
        return create(opName, args, null);
    }

    /** Runs the operation; a failure is told to the default instance's listener, then thrown. */
    public static RenderedOp create(final String opName, final ParameterBlock args, final RenderingHints hints) {
        // Runs the operation at once and ignores the hints, where JAI records it in the RenderedOp
        // and computes pixels only when they are asked for.
        try {
            final BufferedImage source = PlanarImage.wrapRenderedImage((RenderedImage) args.getSource(0))
                    .getAsBufferedImage();
            final BufferedImage result;
            if ("transpose".equalsIgnoreCase(opName)) {
                result = transpose(source, args.getObjectParameter(0));
            } else if ("crop".equalsIgnoreCase(opName)) {
                result = crop(source, Math.round(args.getFloatParameter(0)), Math.round(args.getFloatParameter(1)),
                        Math.round(args.getFloatParameter(2)), Math.round(args.getFloatParameter(3)));
            } else {
                throw new IllegalArgumentException("operation not supported: " + opName);
            }
            return new RenderedOp(result);
        } catch (final RuntimeException e) {
            final ImagingListener listener = DEFAULT.imagingListener;
            if (listener != null) {
                listener.errorOccurred("JAI." + opName + " failed: " + e.getMessage(), e, DEFAULT, false);
            }
            throw e;
        }
    }

    private static BufferedImage transpose(final BufferedImage source, final Object type) {
        // Only ROTATE_90 is done; JAI also does the flips and the 180 and 270 degree turns.
        if (!TransposeDescriptor.ROTATE_90.equals(type)) {
            throw new IllegalArgumentException("transpose type not supported: " + type);
        }
        final AffineTransform turn = new AffineTransform();
        turn.translate(source.getHeight(), 0);
        turn.quadrantRotate(1);
        final AffineTransformOp op = new AffineTransformOp(turn, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        final BufferedImage target = new BufferedImage(source.getColorModel(),
                source.getColorModel().createCompatibleWritableRaster(source.getHeight(), source.getWidth()),
                source.isAlphaPremultiplied(), null);
        return op.filter(source, target);
    }

    private static BufferedImage crop(final BufferedImage source, final int x, final int y, final int width,
            final int height) {
        final BufferedImage part = source.getSubimage(x, y, width, height);
        // The copy's origin is (0, 0), whereas JAI's crop result keeps x and y as its minimum
        // coordinates.
        final BufferedImage copy = new BufferedImage(source.getColorModel(),
                source.getColorModel().createCompatibleWritableRaster(width, height), source.isAlphaPremultiplied(),
                null);
        part.copyData(copy.getRaster());
        return copy;
    }
}
