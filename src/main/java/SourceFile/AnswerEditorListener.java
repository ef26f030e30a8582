/*
 * Callback type registered through AnswerEditor.addEditorListener; onChange runs from
 * fireEditorChanged.
 */
package SourceFile;

import java.util.EventListener;

public abstract class AnswerEditorListener implements EventListener {
	protected abstract void onChange();
}
