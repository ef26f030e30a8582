/*
 * Image-file renaming modes, each with a fixed non-localized key from getValue; NO_RENAME maps to
 * "false".
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum RenameMode {
	NO_RENAME("false"),
	RENAME_IMAGE_FILES_TO_PERM_BC128_QID("perm_bc128_qid");

	String value;

	RenameMode(@NonNls String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
