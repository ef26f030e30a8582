package SourceFile;

/**
 * Interface for objects which represent the status of a (scanned) page in the processing pipeline.
 */
public interface PageStatusSource {

	/**
	 * Whether this page has been completely recognized
	 *
	 * @return true if this page is complete
	 */
	public boolean isRecognized();

	/**
	 * Return whether this page is completely verified, i.e. the operator has checked any problems
	 *
	 * @return true if this page is completely verified
	 */
	public boolean isComplete();

	/**
	 * Return whether this is a "no such page" (fehlende Seite)
	 *
	 * @return whether this page will not be provided
	 */
	public boolean isSkipped();

	/**
	 * Reset the processing, i.e. recognition data and annotations
	 */
	public void reset();

	/**
	 * Mark this as complete.
	 */
	public void finish();

}
