package SourceFile;

/**
 * Exception thrown if the significance level could not be computed due to wrong selection of groups
 */
public class SignificanceLevelException extends Exception {

	/**
	 * create an exception with a specific message
	 *
	 * @param msg the exception message
	 */
	public SignificanceLevelException(String msg) {
		super(msg);
	}
}
