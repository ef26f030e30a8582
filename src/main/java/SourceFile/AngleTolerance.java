/*
 * Three arrow angle limits, each with a display label and a degree value, where the degree value
 * doubles as the stored id.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public enum AngleTolerance implements Identifiable {
	DEGREE_90("± 90°", 90),
	DEGREE_60("± 60°", 60),
	DEGREE_45("± 45°", 45);

	private final String displayName;
	private final int degrees;

	AngleTolerance(String displayName, int degrees) {
		this.displayName = displayName;
		this.degrees = degrees;
	}

	public int getDegrees() {
		return degrees;
	}

	@Override
	@NotNull
	public String getDbId() {
		// E.g. DEGREE_45 is stored as "45".
		return String.valueOf(degrees);
	}

	@Override
	@NotNull
	public String getDisplayName() {
		return displayName;
	}
}
