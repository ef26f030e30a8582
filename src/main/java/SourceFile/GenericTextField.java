/*
 * Passes each constructor variant straight through to TextField2: a display length, an optional
 * maximum length, the change listener and an optional delay setting. clear adds a way to empty the
 * field from code.
 */
package SourceFile;

/**
 * The single-line text field that dialogs and editors build through the GUI factories: a
 * {@link TextField2} that truncates to its maximum length and reports changes to a listener.
 */
public class GenericTextField extends TextField2 {

	public GenericTextField(int length, ValueChangeListener listener) {
		super(length, listener);
	}

	public GenericTextField(int length, int maxLength, ValueChangeListener listener) {
		super(length, maxLength, listener);
	}

	public GenericTextField(int length, int maxLength, ValueChangeListener listener, boolean delayed, Integer delay) {
		super(length, maxLength, listener, delayed, delay);
	}

	/**
	 * Empties the field and reports the change to the listener, as an edit by the user would.
	 */
	public void clear() {
		// Two steps in this order: the text is set to empty with the flag false, and then
		// notifyIfChanged is called, so the notification sees the emptied text.
		setTextInternal("", false);
		notifyIfChanged();
	}
}
