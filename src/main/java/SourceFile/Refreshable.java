/*
 * Single-method contract for anything that can be told to refresh.
 */
package SourceFile;

public interface Refreshable {
	void refresh();
}
