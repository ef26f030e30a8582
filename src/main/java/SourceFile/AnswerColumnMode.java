/*
 * Defines the two ways answers can be laid out as columns. Each constant pairs a stored key, which
 * fromKey maps back to the constant, with a German label that toString returns for display.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum AnswerColumnMode {

	ONE_ROW_PER_ANSWER( "oneRowPerAnswer", "Eine Spalte pro Antwort" ),
	NUM_OF_GIVEN_ANSWERS( "answerCountAsInt", "Eine Spalte mit der Gesamtanzahl der gewählten Antworten" );

	private final String label;
	private final String key;

	AnswerColumnMode( String key,
					  String label
	) {
		this.label = label;
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * This is a linear search over the constants. An unknown or null key returns null rather than
	 * throwing, so callers must handle that case.
	 */
	public static AnswerColumnMode fromKey( @NonNls final String key ) {
		for( AnswerColumnMode columnMode : values() ) {
			if( columnMode.getKey().equals( key ) ) {
				return columnMode;
			}
		}
		return null;
	}

	public static AnswerColumnMode getDefault() {
		return ONE_ROW_PER_ANSWER;
	}

	@Override
	public String toString() {
		return getLabel();
	}

	public static AnswerColumnMode getDefaultValue() {
		return ONE_ROW_PER_ANSWER;
	}
}
