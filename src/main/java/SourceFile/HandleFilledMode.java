/*
 * Three modes for handling filled marks, each carrying a fixed non-localized key that getValue
 * returns.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum HandleFilledMode {
	HANDLE_FILLED_NEVER_COUNT("alwaysCorr"),
	HANDLE_FILLED_SPECIAL_CASE_SINGLE_SEL("singSelSpecial"),
	HANDLE_FILLED_AS_MARK("alwaysMark");

	String value;

	private HandleFilledMode(@NonNls String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
