/*
 * Single-method callback interface whose canceled method takes no arguments and returns nothing.
 */
package SourceFile;

public interface CancelListener2 {
	void canceled();
}
