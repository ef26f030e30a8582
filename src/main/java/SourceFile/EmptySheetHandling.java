package SourceFile;

/**
 * How paper sheets without any answers are treated during capture; toString gives the display
 * text.
 */
public enum EmptySheetHandling {

	/**
	 * Leere Fragebögen werden bei Papo-Erfassung komplett ignoriert.
	 */
	IGNORE("Leere Papierfragebögen ignorieren"),
	/**
	 * Leere Fragebögen werden bei Papo-Erfassung als leere Bewertung aufgenommen.
	 */
	INSERT_AS_EMPTY_RESULT("Leere Papierfragebögen als leere Bewertung aufnehmen");
	
	private String text;

	EmptySheetHandling(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		return text;
	}
}
