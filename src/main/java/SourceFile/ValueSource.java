package SourceFile;

/**
 * the origin of a value, ordered by priority from lowest to highest
 */
public enum ValueSource {

	/**
	 * the default value
	 */
	DEFAULT,

	/**
	 * value loaded from the preferences
	 */
	LOAD,

	/**
	 * value guessed from the file content
	 */
	GUESS,

	/**
	 * set value from user interaction (form)
	 */
	USER,

	/**
	 * value detected from the file
	 */
	DETECTED;

}
