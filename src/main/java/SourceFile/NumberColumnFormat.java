/*
 * Lists the column formats for number answers, each with a stored key and a German label returned
 * by toString. fromKey returns null for an unknown key.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum NumberColumnFormat {

	ONE_INT( "oneInt", "Eine Spalte mit einer Ganzzahl" ),
	ONE_PER_HASHGROUP( "onePerHashgroup", "Eine Spalte pro #-Gruppe im Format" ),
	FORMATTED( "formatted", "Eine Spalte, laut Format" );

	private String key;
	private String label;

	NumberColumnFormat( @NonNls String key, String label ) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	public static NumberColumnFormat fromKey( @NonNls String key ) {
		for( NumberColumnFormat format : values() ) {
			if( format.getKey().equals( key ) ) {
				return format;
			}
		}
		return null;
	}

	/**
	 * A boolean can only reach FORMATTED or ONE_INT. ONE_PER_HASHGROUP is reachable only through
	 * fromKey.
	 */
	public static NumberColumnFormat fromFormattedFlag( boolean formatted ) {
		if( formatted ) {
			return FORMATTED;
		} else {
			return ONE_INT;
		}
	}

	@Override
	public String toString() {
		return label;
	}
}
