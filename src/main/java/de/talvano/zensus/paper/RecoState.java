/*
 * Names the recognition states of a marked field; each gives a localized name looked up by message
 * key and a color for drawing on an annotated page.
 */
package de.talvano.zensus.paper;

import SourceFile.Messages;
import SourceFile.AnnotatedPageView;

import java.awt.Color;

public enum RecoState {

	UNDECIDED("nicht eindeutig"),

	EMPTY("leer"),

	MARKED("gekreuzt"),

	CORRECTED("nachkorrigiert"),

	DONT_CARE("egal");

	/**
	 * Stored German label; getDisplayName returns the localized name instead.
	 */
	private String displayName;

	RecoState(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		// MARKED, for example, looks up "paper.recostate.marked".
		return Messages.getString("paper.recostate." + toString().toLowerCase(), new Object[0]);
	}

	public Color getColor() {
		switch (this) {
			case UNDECIDED: {
				return AnnotatedPageView.RED;
			}
			case EMPTY: {
				return AnnotatedPageView.WARNING_AMBER;
			}
			case MARKED: {
				return AnnotatedPageView.BLUE;
			}
			case CORRECTED: {
				return AnnotatedPageView.BROWN;
			}
			case DONT_CARE: {
				return AnnotatedPageView.BLACK;
			}
		}
		return null;
	}

	public String getDisplayName() {
		return getName();
	}

}
