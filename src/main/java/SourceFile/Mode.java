/*
 * Chooses whether a Question built from a Frage registers its range.
 */
package SourceFile;

public enum Mode {
	NORMAL, DUMMY_SECONDARY
};
