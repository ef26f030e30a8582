/*
 * Choice between original and plausibility-checked data; toString shows its text, and getDataMode
 * maps ORIGINAL_DATA to NORMAL and AFTER_PLAUSI_DATA to DEFAULT.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum DataVariant {

	ORIGINAL_DATA("Originaldaten"),
	AFTER_PLAUSI_DATA("Plausibilisierte Daten");

	private final String text;

	DataVariant(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	@NotNull
	public DataSourceType getDataMode() {
		return this == ORIGINAL_DATA ? DataSourceType.NORMAL : DataSourceType.DEFAULT;
	}

	/**
	 * Same as {@link #getDataMode()}.
	 */
	@NotNull
	public DataSourceType getValue() {
		return getDataMode();
	}
}
