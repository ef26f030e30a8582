/*
 * Language combo box whose first item is a caller-given empty label, selected after every
 * setLanguages call. It reports to a ValueChangeListener only when the selection moves away from
 * the last seen item.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public class DefaultLanguageComboBox
		extends LanguageComboBox {

	private String emptyLabel;
	private Object lastSelection;

	public DefaultLanguageComboBox(ValueChangeListener listener, String emptyLabel,
			List<Language> languages) {
		this.emptyLabel = emptyLabel;
		if(listener != null) {
			addActionListener(new ValueChangeActionListener(this, listener));
		}
		setShowTooltips(true);
		setLanguages(languages);
	}

	/**
	 * The first call only records the selection and returns false, since lastSelection starts as
	 * null.
	 */
	protected boolean hasSelectionChanged() {
		Object selected = getSelectedItem();
		boolean b = false;
		if(lastSelection != null && !lastSelection.equals(selected)) {
			b = true;
		}
		lastSelection = selected;
		return b;
	}

	public void setLanguages(List<Language> languages) {
		boolean bFire = isFireActionEvents();
		if(bFire) {
			setFireActionEvents(false);
		}
		setLanguages(languages, null);
		insertItemAt(emptyLabel, 0);
		setSelectedItem(emptyLabel);
		setToolTipText(null);
		setPrototypeToLongest();
		if(bFire) {
			setFireActionEvents(true);
		}
	}
}
