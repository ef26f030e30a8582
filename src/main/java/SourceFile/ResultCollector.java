package SourceFile;

/**
 * Interface für Klassen, die die Ergebnisse von Prüfungen sammeln.
 */
public interface ResultCollector {


	/**
	 * Records msg as a failure when condition is false; true leaves the result unchanged.
	 */
	void check( String msg, boolean condition );

	/**
	 * Konveniierende Methode um zwei Integer auf Gleichheit zu prüfen.
	 * @param msg Die Meldung, die ausgegeben werden soll, falls sie ungleich sind.
	 * @param expected Der Wert, der erwartet wird.
	 * @param actual Der Wert, der tatsächlich gefunden wurde.
	 */
	void checkEquals( String msg, int expected, int actual );

	/**
	 * Schreibe einen Text ins Protokoll, ohne das das aktuelle Ergebnis verändert wird.
	 * @param msg Die Ergänzung
	 */
	void log( String msg );

	/** Ergänze einen Text als eigene Zeile, ohne das Ergebnis zu verändern. */
	void append( String msg );

	/**
	 * False as soon as any check has failed since creation.
	 */
	boolean isValid();
}
