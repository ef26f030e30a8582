package de.talvano.zensus.paper.decider;

/**
 * A cropped image region holds no black pixel, so there is nothing to decode in it. Unchecked: the
 * cropping helpers of {@code RecFile} report an empty region by returning null, and the catch
 * blocks of the barcode readers around them stay valid.
 */
public class EmptyImageException extends RuntimeException {
}
