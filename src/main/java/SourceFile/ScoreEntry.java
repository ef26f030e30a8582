package SourceFile;

/**
 * Holds a score and its group index for ComparisonCache. Only the value is read.
 */
class ScoreEntry {
	private Double value;
	private Integer group;
	/**
	 * Erstellt einen ScoreEntry f&uuml;r die Berechnungen des ComparisonCache
	 */
	public ScoreEntry(Double value, Integer group) {
		this.value = value;
		this.group = group;
	}

	public Double getValue() {
		return value;
	}

}
