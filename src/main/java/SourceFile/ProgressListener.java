package SourceFile;

/**
 * Receives progress events
 */
public interface ProgressListener {

	void progress(ProgressMessage evt);
	
	/**
	 * Does nothing by default, so listeners only need to implement progress.
	 */
	default void onComplete() {
	}
}
