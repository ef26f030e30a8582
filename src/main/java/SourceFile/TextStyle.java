/*
 * Mutable holder of label text, color, font name, weight, size and line height.
 */
package SourceFile;

import java.awt.Color;

class TextStyle
{
	String label;
	Color color;
	String fontName;
	boolean bold;
	int size;
	int lineHeight;
}
