/*
 * Maps a numeric value and a census version to one of three ratings, or to CANNOT_CALCULATE for
 * NaN.
 */
package SourceFile;

public enum Rating {
	RED,
	YELLOW,
	GREEN,
	CANNOT_CALCULATE;

	public static Rating fromValue(double value, CensusVersion version) {
		if (Double.isNaN(value)) {
			return CANNOT_CALCULATE;
		}

		if (version == CensusVersion.Z6) {
			// Z6 rates only exactly -1 as red and exactly 1 as green; any other value, even out of
			// range, is yellow.
			if (value == -1) {
				return RED;
			} else if (value == 1) {
				return GREEN;
			} else {
				return YELLOW;
			}
		}

		// E.g. -1 gives 0 (RED), 0 gives floor(1.5)=1 (YELLOW), 0.4 gives 2 (GREEN) and 1 gives 3,
		// capped to 2; values below -1 fall through to CANNOT_CALCULATE.
		int rating = Math.min((int) Math.floor(3 * (value + 1) / 2), 2);

		if (rating == 0) {
			return RED;
		} else if (rating == 1) {
			return YELLOW;
		} else if (rating == 2) {
			return GREEN;
		}

		return CANNOT_CALCULATE;
	}
}
