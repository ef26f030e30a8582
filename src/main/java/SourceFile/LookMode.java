/*
 * Four layout modes, each carrying a fixed non-localized string that getValue returns.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum LookMode {

	LOOK_INTEGRATED("integrated"),

	LOOK_SPLIT("split"),

	LOOK_MATRIX("matrix"),

	LOOK_MASTER_COPY("mastercopy");

	private String value;

	private LookMode(@NonNls String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
