/*
 * Enum of the ways a deviation is shown, each with a German label for display and a dbId string
 * for storage. The predicates group the constants, so COLORAREA_ARROW counts both as an arrow and
 * as a colour area.
 */
package SourceFile;

/**
 * How the indicator profile shows the deviation from the reference value: not at all, with an
 * arrow, a coloured area, both, or a traffic light. dbId is the value stored in the database.
 */
public enum DeviationDisplay implements DbEnum {
	NONE("Nicht anzeigen", "none"),
	ARROW("Pfeil", "arrow"),
	COLORAREA("Farbfeld", "colorarea"),
	COLORAREA_ARROW("Pfeil und Farbfeld", "colorarea_arrow"),
	TRAFFIC_LIGHT("Ampel", "traffic_light");

	private final String label;
	private final String dbId;

	DeviationDisplay(String label, String dbId) {
		this.label = label;
		this.dbId = dbId;
	}

	/**
	 * Whether the deviation is shown at all.
	 */
	public boolean isActive() {
		return this != NONE;
	}

	public boolean hasArrow() {
		return this == ARROW || this == COLORAREA_ARROW;
	}

	public boolean hasColorArea() {
		return this == COLORAREA || this == COLORAREA_ARROW;
	}

	public boolean isTrafficLight() {
		return this == TRAFFIC_LIGHT;
	}

	/**
	 * The division a deviation in [-1, 1] falls into, see
	 * {@link IndicatorStyle#indexForValue(double, int, CensusVersion)}.
	 */
	public static int indexForValue(double deviation, int divisions, CensusVersion version) {
		// Only delegates; IndicatorStyle does the division.
		return IndicatorStyle.indexForValue(deviation, divisions, version);
	}

	@Override
	public String toString() {
		// Anything that renders the constant through toString shows the label, the same text that
		// getDisplayName returns.
		return label;
	}

	@Override
	public String getDbId() {
		return dbId;
	}

	@Override
	public String getDisplayName() {
		return label;
	}
}
