/*
 * Callback that receives the question picked in a question selection.
 */
package SourceFile;

public interface QuestionSelectListener {
	void questionSelected(Question2 item);
}
