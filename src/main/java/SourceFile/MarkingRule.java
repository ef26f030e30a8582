/*
 * Six marking-rule constants, including NONE, each carrying a fixed non-localized key that
 * getValue returns.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum MarkingRule {
	ONLY_SINGLE_SEL_MORE_THAN_ONE("onlySingleSel"),
	UNMARKED_AND_SINGLE_SEL("unmarkedAsWell"),
	WRONG_COUNT_MARKED("wrongCount"),
	NOT_ALL_CORRECT("notAllCorrect"),
	UNMARKED("unmarked"),

	NONE("none");

	String value;

	private MarkingRule(@NonNls String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
