/*
 * Holds the single progress listener set on a reporter; the getter returns the last one set, or
 * null if none was set yet.
 */
package SourceFile;

/**
 * Implementation of ProgressReporter2 interface.
 */
class ProgressListenerHolder implements ProgressReporter2 {

    ProgressListener listener;

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public ProgressListener getProgressListener() {
        return listener;
    }
}
