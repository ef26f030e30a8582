package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Standardimplementierung für ResultCollector, die einfach alle gemeldeten Probleme als String gespeichert haben.
 */
public class DefaultResultCollector implements ResultCollector {
	/**
	 * Holds problem texts and a failure flag; append and log never change the result.
	 */
	public static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger( DefaultResultCollector.class.getName( ) );
	/** Hier werden alle Fehlermeldungen gespeichert*/
	private StringBuilder messages;
	/**
	 * Gesetzt, wenn irgendeine Prüfung fehlgeschlagen ist.
	 */
	private boolean failed = false;


	public DefaultResultCollector( ) {
		this.messages = new StringBuilder( );
	}

	/**
	 * Prüfe, ob zwei ganze Zahlen übereinstimmen.
	 * @param msg  Meldung für den fall, dass die Zahlen nicht identisch sind.
	 * @param expected Soll-wert
	 * @param actual Tatsächlicher Wert
	 */
	public void checkEquals( String msg, int expected, int actual) {
		if ( expected != actual ) {
			failed = true;
			// Each failed check adds one line with the expected and the actual value.
			messages.append( msg ).append( "; erwartet: " ).append( expected ).append( "; tatsächlich: " ).append( actual ).append( "\n" );
		}
	}


	/**
	 * Bei Aufruf mit false wird die Meldung gespeichert, und isValid liefert danach false.
	 * @param msg Die Meldung
	 * @param condition true, wenn alles OK ist.
	 */
	@Override
	public void check( String msg, boolean condition ) {
		if ( !condition ) {
			failed = true;
			messages.append( msg ).append( "\n" );
		}
	}

	/** Schreib nur ins Debug-level, nimmt nicht auf das Ergebnis einfluss. Aber es ist komfortabel hier nebenbei etwas auszugeben.*/
	@Override
	public void log( String msg ) {
		LOGGER.log( Level.FINE, msg );
	}

	@Override
	public void append( String msg ) {
		// Adds text to the messages without setting failed, so isValid stays true.
		messages.append(msg).append( "\n" );
	}


	/**
	 * @return Alle gesammelten Meldungen.
	 */
	public String getMessages( ) {
	return messages.toString( );
	}

	/**
	 * @return true, wenn keine Prüfung fehlgeschlagen ist.
	 */
	public boolean isValid() {
		return !failed;
	}

}
