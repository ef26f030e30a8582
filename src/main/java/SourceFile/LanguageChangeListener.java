/*
 * Reacts when the user selects an item in the source language box by recomputing the owner's
 * editing state. Changes while the owner is disabled, selections not made by the user, and
 * deselect events are ignored.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listens on language changes.
 */
class LanguageChangeListener implements ItemListener {
	final LanguageComboBox sourceLanguageBox;
	final TranslatedParamEditor owner;

	LanguageChangeListener(final TranslatedParamEditor owner, final LanguageComboBox sourceLanguageBox) {
		this.owner = owner;
		this.sourceLanguageBox = sourceLanguageBox;
	}

	@Override
	public void itemStateChanged(final ItemEvent e) {
		if (!this.owner.isEnabled() || !this.sourceLanguageBox.isUserSelecting() ||
				e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}

		this.owner.createComponent();
	}
}
