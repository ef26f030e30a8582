/*
 * Pointer position relative to a checkbox; the upper half selects and the lower half deselects.
 */
package SourceFile;

enum CheckboxHalf
{
	OUTSIDE, UPPER_HALF, LOWER_HALF;
}
