/*
 * Lists the styles a Button constructor accepts; NONE is the only one.
 */
package SourceFile;

/**
 * Look of a {@link Button}. NONE keeps the look and feel's own appearance of the button.
 */
public enum ButtonStyle {
	NONE
}
