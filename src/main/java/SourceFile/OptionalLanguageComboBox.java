/*
 * LanguageComboBox that can hold an empty label at a chosen position and selects it after loading.
 * An action listener calls the ValueChangeListener only when the selection differs from the last
 * recorded one, and getSelectedLanguage2 turns the empty label and OTHER_LANGUAGE into null.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.CancelListener;

import java.util.List;

/**
 * Ein LanguageComboBox, der auch auf einen Leer-Eintrag gesetzt werden kann.
 */
public class OptionalLanguageComboBox
		extends LanguageComboBox {

	private final String emptyLabel;
	private final ActionFinishedListener callback;
	private final CancelListener cancelListener2;

	/**
	 * Last selection seen by hasSelectionChanged; setLanguages resets it to the new selection so
	 * reloading is not reported as a change.
	 */
	private Object lastSelected2;

	public OptionalLanguageComboBox(ValueChangeListener listener, String emptyLabel,
			ActionFinishedListener callback, CancelListener cancelListener) {
		this.emptyLabel = emptyLabel;
		this.callback = callback;
		cancelListener2 = cancelListener;
		if(listener != null) {
			addActionListener(e -> {
				if(hasSelectionChanged()) {
					listener.valueChanged();
				}
			});
		}
		setShowTooltips(true);
	}

	public void calculateWidth() {
	}

	protected synchronized boolean hasSelectionChanged() {
		Object selected = getSelectedItem();
		boolean b = false;
		if(lastSelected2 != null && !lastSelected2.equals(selected)) {
			b = true;
		}
		lastSelected2 = selected;
		return b;
	}

	public synchronized void setLanguages(List<Language> languages, boolean enabled, int position) {
		// With an empty label and enabled set, the list holds the languages plus the empty label
		// at the given position.
		if(!enabled || (emptyLabel == null)) {
			setLanguages(languages, callback, cancelListener2);
		} else {
			boolean bFire = isFireActionEvents();
			if(bFire) {
				setFireActionEvents(false);
			}
			setLanguages(languages, callback, cancelListener2);

			insertItemAt(emptyLabel, position);
			setSelectedItem(emptyLabel);
			setToolTipText(null);
			setPrototypeToLongest();

			if(bFire) {
				setFireActionEvents(true);
			}
		}
		lastSelected2 = getSelectedItem();
	}

	public synchronized Object getSelectedLanguage2() {
		Object selected = getSelectedItem();
		// Compared by identity, so only this exact emptyLabel instance counts as empty, not an
		// equal string.
		if(((emptyLabel != null) && (selected == emptyLabel)) ||
				(selected == LanguageComboBox.OTHER_LANGUAGE)) {
			return null;
		}
		return selected;
	}
}
