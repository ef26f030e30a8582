/*
 * Forwards every change to a delimiter field's document (insert, remove or attribute change) to a
 * ValueChangeListener. The owning panel's notifyOnChange flag is checked at each event, so its
 * loading phase can mute the forwarding.
 */
package SourceFile;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DelimiterChangeListener implements DocumentListener {
	final ValueChangeListener valueListener;
	final CsvDelimiterPanel owner;

	DelimiterChangeListener(CsvDelimiterPanel owner, ValueChangeListener listener) {
		this.owner = owner;
		this.valueListener = listener;
	}

	public void insertUpdate(DocumentEvent e) {
		if (owner.notifyOnChange)
			valueListener.valueChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		if (owner.notifyOnChange)
			valueListener.valueChanged();
	}

	public void changedUpdate(DocumentEvent e) {
		if (owner.notifyOnChange)
			valueListener.valueChanged();
	}
}
