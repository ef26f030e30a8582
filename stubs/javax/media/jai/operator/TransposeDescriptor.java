/*
 * Stand-in for Java Advanced Imaging (javax.media.jai), which no package registry serves: the
 * transpose type that the project passes to JAI.create("transpose", ...).
 */
package javax.media.jai.operator;

/**
 * ROTATE_90 is a String here, not JAI's TransposeType, and the flips and other turns are absent.
 */
public final class TransposeDescriptor {

    /** A quarter turn clockwise. */
    public static final String ROTATE_90 = "ROTATE_90";

    private TransposeDescriptor() {
    }
}
