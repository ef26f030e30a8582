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

	/**
	 * Starts the shown progress over: 0 percent and no text, as the empty message gives.
	 */
	default void reset() {
		progress(ProgressMessage.empty());
	}
}
