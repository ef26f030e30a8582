/*
 * Text field that normalizes and length-limits its text and reports changes to a
 * ValueChangeListener. Each edit passes through TextFieldUndoListener, which trims overlong input
 * and, for delayed fields, restarts a one-shot timer; losing focus compares the text with the last
 * known value and fires only on a real change. Programmatic setText clears listening, so its own
 * edits are neither processed nor reported.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;

public class TextField2 extends JTextField implements TextInput {

	private ValueChangeListener changeListener;
	/**
	 * Baseline for notifyIfChanged: the last value set through setText or last reported.
	 */
	private String lastValue;
	protected int maxLength;
	boolean delayed;
	Integer delay;
	ActionListener delayedListener;
	protected Timer timer;
	/**
	 * False only while setTextInternal writes, so the undo listener and fireChange ignore that
	 * write.
	 */
	protected boolean listening = true;

	public TextField2(int length, ValueChangeListener listener) {
		this(length, length, listener, false, null);
	}

	public TextField2(int length, int maxLength, ValueChangeListener listener) {
		this(length, maxLength, listener, false, null);
	}

	public TextField2(int length, int maxLength, ValueChangeListener listener, boolean delayed, Integer delay) {
		this(length, maxLength, listener, delayed, delay, true);
	}

	public TextField2(int length, int maxLength, ValueChangeListener listener, boolean delayed, Integer delay, boolean generateStatusMessage) {
		super(length);

		this.changeListener = listener;
		this.maxLength = maxLength;
		setHorizontalAlignment(LEFT);

		if (generateStatusMessage)
			addFocusListener(new TextFieldFocusListener(this));

		// A timer is prepared only for a positive delay; otherwise typing fires nothing and
		// changes are reported only through notifyIfChanged, for example on focus loss.
		if (delayed && delay != null && delay.intValue() > 0) {
			delayedListener = new TextFieldActionListener(this);
			this.delayed = true;
			this.delay = delay;
		} else {
			this.delay = null;
			this.delayed = false;
		}

		// Replaces the document with one from createDefaultModel, so the active document carries a
		// TextFieldUndoListener.
		setDocument(createDefaultModel());
	}

	@Override
	protected Document createDefaultModel() {
		Document doc = super.createDefaultModel();

		doc.addUndoableEditListener(new TextFieldUndoListener(this, doc));

		return doc;
	}

	@Override
	public void setText(@Nullable String t) {
		setTextInternal(t, true);
	}

	void setTextInternal(@Nullable String t, boolean updateLastValue) {

		listening = false;
		if (updateLastValue)
			lastValue = t;

		String text = Stuff.normalize(t);
		// With maxLength 5, "abcdefg" becomes "abcde".
		if (maxLength > 0 && text != null && text.length() > maxLength)
			text = text.substring(0, maxLength);

		super.setText(text);

		// Full sets move the caret to the start; internal rewrites leave caret placement to the
		// caller.
		if (updateLastValue && text != null)
			setCaretPosition(0);

		listening = true;
	}

	public void setMaxLength(int max) {
		maxLength = max;
		setColumns(max + 1);
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setChangeListener(ValueChangeListener listener, boolean delayed) {
		changeListener = listener;
		this.delayed = delayed;
	}

	public void notifyIfChanged() {
		String text = getText();
		boolean changed;

		// With no baseline any text counts as a change unless Stuff.isEmpty reports it empty;
		// otherwise the comparison is collated.
		if (lastValue == null)
			changed = !Stuff.isEmpty(text, true);
		else
			changed = !Messages.equalsCollated(lastValue, text);

		if (changed) {
			fireChange();
			// The baseline moves to the new text even when fireChange returned early because
			// listening was false.
			lastValue = text;
		}
	}

	void fireChange() {
		if (!listening)
			return;

		if (changeListener != null)
			changeListener.valueChanged();
	}

	@Override
	public void setListener(ValueChangeListener l) {
		changeListener = l;
	}
}
