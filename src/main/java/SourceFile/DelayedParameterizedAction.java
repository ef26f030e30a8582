/*
 * Fixes the progress dialog level of every subclass to DELAYED, since the override is final.
 */
package SourceFile;

public abstract class DelayedParameterizedAction<T> extends ParameterizedAction<T> {
    @Override
    public final DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }
}
