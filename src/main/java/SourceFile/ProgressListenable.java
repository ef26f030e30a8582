/*
 * Lets a caller attach a ProgressListener and read it back later.
 */
package SourceFile;

public interface ProgressListenable {
    void setProgressListener(ProgressListener listener);

    ProgressListener getProgressListener();
}
