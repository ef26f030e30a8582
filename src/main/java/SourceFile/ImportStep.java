/*
 * Declares the operations an import step offers, from preparing and reloading to validation,
 * views, summaries and closing.
 */
package SourceFile;

import javax.swing.JComponent;

public interface ImportStep {
	void prepare();
	void reload();
	ActionTask getPage(int which);
	boolean isComplete();
	void reset();
	boolean isValid();
	void finish();
	JComponent getView();
	String getHint();
	String getName();
	boolean isAvailable();
	void close();
	String getSummary();
	boolean hasChanges();
}
