package SourceFile;

/**
 * Status of a database entity
 */
public enum LoadState {
	/**
	 * nothing loaded from db
	 */
	NOT_LOADED,
	/**
	 * loaded and ready to use, no modification
	 */
	LOADED,
	/**
	 * has local modifications
	 */
	MODIFIED;
}
