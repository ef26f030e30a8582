/*
 * Integer text field whose document keeps input to digits within a min-max range. Every document
 * edit fires an action event at once. The change listener hears only from commitChange, run on
 * focus loss, and only when the value differs from the last committed text.
 */
package SourceFile;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NumericTextField extends JTextField implements DocumentListener {

	private String lastText;
	private int defaultValue = 0;
	private final ValueChangeListener changeListener;

	public NumericTextField(int columns, int min, long max, ValueChangeListener changeListener) {
		super(new DigitsOnlyDocument(new OptionalIntLongRange(min, max)), null, columns);
		this.changeListener = changeListener;
		addFocusListener(new FocusCommitListener(this));
		registerListener();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		fireActionPerformed();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		fireActionPerformed();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		fireActionPerformed();
	}

	private void registerListener() {
		getDocument().addDocumentListener(this);
	}

	@Override
	public void setText(String text) {
		// Non-numeric text is reported on the message bus and ignored; null and empty pass and
		// also reset the committed text.
		if (text != null && text.length() > 0) {
			try {
				Integer.parseInt(text);
			} catch (NumberFormatException e) {
				MessageBus.error(Messages.getString("generic.er.not.a.number", text)); //$NON-NLS-1$
				return;
			}
		}

		super.setText(text);

		if (text != null) {
			setCaretPosition(0);
		}

		lastText = text;
	}

	@Override
	public String getText() {
		String text = super.getText();
		try {
			// Normalizes through parsing, so "007" reads as "7", and blank or invalid text as the
			// default value 0.
			return "" + Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return "" + defaultValue;
		}
	}

	public int getIntValue() {
		try {
			return Integer.parseInt(getText());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setLongValue(long longValue) {
		setText("" + longValue);
	}

	public void commitChange() {
		String text = getText().trim();

		// After a null committed text, any entry notifies. Otherwise a notification needs a
		// collated difference from the last committed text.
		if (lastText == null && text.length() > 0) {
			notifyChanged();
			lastText = text;
		}
		// When the first branch just ran, lastText now equals text, so one commit never notifies
		// twice.
		if (lastText != null) {
			if (Messages.equalsCollated(lastText, text) == false) {
				notifyChanged();
				lastText = text;
			}
		}
	}

	private void notifyChanged() {
		if (changeListener != null) {
			changeListener.valueChanged();
		}
	}
}
