/*
 * Three fill modes: no filling, filling once, or filling always.
 */
package SourceFile;

public enum FillMode2 {
	NO_FILLING, FILL_ONCE, FILL_ALWAYS
}
