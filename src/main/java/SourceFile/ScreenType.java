/*
 * Kinds of screen: main, subordinate and special.
 */
package SourceFile;

public enum ScreenType {
	MAIN, SUBORD, SPECIAL;
}
