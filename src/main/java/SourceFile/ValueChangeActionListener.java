/*
 * Turns action events of a DefaultLanguageComboBox into valueChanged calls, dropping those where
 * hasSelectionChanged finds no change or records a first selection.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ValueChangeActionListener
		implements ActionListener {
	final ValueChangeListener listener;
	final DefaultLanguageComboBox combo;

	ValueChangeActionListener(DefaultLanguageComboBox cb, ValueChangeListener listener) {
		this.combo = cb;
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(combo.hasSelectionChanged()) {
			listener.valueChanged();
		}
	}
}
