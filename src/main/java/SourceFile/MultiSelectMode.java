/*
 * Lists the answer selection modes, each with a stored code, a German label and a description.
 * SINGLE allows one option and MULTI allows several. MULTI_ERROR and MULTI_WARN also limit the
 * number of answers, and availableModes offers them only when the MAX_ANSWERS feature is allowed.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public enum MultiSelectMode {

	SINGLE( "single", "Einfachantwort", "Es darf nur eine Antwortoption gewählt werden" ),
	MULTI( "multi", "Mehrfachantworten", "Es können mehrere Antwortoptionen gewählt werden" ),
	MULTI_ERROR( "multierror", "Mehrfachantworten, zwingend", "Im Online-Fragebogen wird eine Fehlermeldung angezeigt, wenn die festgelegte maximale Antwortzahl überschritten wird."
						+ " Befragte kommen ohne Korrektur ihrer Angaben nicht weiter.\n"
						+ "Bei Papierfragebögen wird in der Sichtkorrektur eine Überschreitung der festgelegten maximalen Antwortzahl"
						+ " als zu korrigierender Fehler angezeigt. Dieser wird behandelt, indem eine gültige Auswahl markiert oder die Frage ganz ignoriert wird.\n" ),
	MULTI_WARN( "multiwarn", "Mehrfachantworten, angewiesen", "Im Online-Fragebogen wird bei Überschreitung der festgelegten maximalen Antwortzahl"
						+ " eine Warnung eingeblendet, Befragte können den Bogen trotzdem abgeben.\n"
						+ "Bei Papierfragebögen wird in der Sichtkorrektur auf eine Überschreitung der festgelegten maximalen Antwortzahl mit einem Warnhinweis aufmerksam gemacht."
						+ " Trotzdem können alle markierten Antwortoptionen übernommen werden.\n" );

	private final String code;
	private final String label;
	private final String description;

	MultiSelectMode( String code, String label, String description ) {
		this.code = code;
		this.label = label;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * With the feature, all four constants are returned in declaration order. Without it, the
	 * result is the immutable list of SINGLE and MULTI.
	 */
	public static List<MultiSelectMode> availableModes() {
		// MULTI_ERROR und MULTI_WARN nur mit Feature MAX_ANSWERS
		return ( Initializer.isFeatureAllowed( Feature.MAX_ANSWERS ) )
				? Arrays.asList( values() )
				: List.of( SINGLE, MULTI );
	}


	@NotNull
	public static MultiSelectMode fromCode( String code ) {
		return StreamEx.of( values() )
				.filterBy( MultiSelectMode::getCode, code )
				.findFirst()
				.orElseThrow( () -> new IllegalStateException( "MultiSelectMode with id %s not found".formatted( code ) ) );
	}

	/**
	 * @return true, if more than one option may be selected
	 */
	public boolean allowsMultiple() {
		// MULTI, MULTI_ERROR and MULTI_WARN all return true here.
		return this != SINGLE;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * True for exactly the two modes that availableModes withholds without MAX_ANSWERS.
	 */
	public boolean isLimited() {
		return this == MULTI_ERROR || this == MULTI_WARN;
	}

}
