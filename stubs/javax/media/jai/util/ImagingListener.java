/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no package registry serves: told of
 * the errors that JAI.create meets.
 */
package javax.media.jai.util;

public interface ImagingListener {

    /** Returns whether the failed operation should be tried again. */
    boolean errorOccurred(String message, Throwable thrown, Object where, boolean isRetryable);
}
