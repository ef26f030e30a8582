/*
 * Callback told the index of a category whose count has just changed.
 */
package SourceFile;

public interface IndexListener {
	void indexChanged(int i);
}
