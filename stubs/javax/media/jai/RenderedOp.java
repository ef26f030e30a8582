/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no package registry serves: the
 * result of an operation that JAI.create ran.
 */
package javax.media.jai;

import java.awt.image.RenderedImage;

/**
 * Holds finished pixels; JAI's RenderedOp keeps the operation and renders on demand.
 */
public class RenderedOp extends PlanarImage {

    RenderedOp(final RenderedImage result) {
        super(result);
    }
}
