/*
 * Recognises exactly -99 and -98 as missing-value codes, either as text or as an int.
 */
package SourceFile;

public class MissingValueCodes {

	public static boolean isMissingValue(String value) {
		return value.equals("-99") || value.equals("-98");
	}

	public static boolean isMissingValue(int value) {
		return value == -99 || value == -98;
	}
}
