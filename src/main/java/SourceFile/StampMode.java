package SourceFile;

/**
 * Selects which pages the stamper changes.
 */
public enum StampMode {
	/** Stempel auf der ersten Seite */
	FIRST_PAGE,
	/** Stempel auf allen Seiten */
	ALL_PAGES,
	/** lediglich die Folgeseiten */
	ALL_BUT_FIRST_PAGE;

}
