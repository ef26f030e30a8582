package de.talvano.zensus.paper.decider;

/**
 * thrown when image is empty
 *
 */
public class EmptyImageException extends Exception {
}
