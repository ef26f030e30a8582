package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.actions.CancelListener;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class LanguageComboBox
		extends AutoSizeComboBox {

	/**
	 * private fields
	 */
	private static final Logger LOGGER = Logger.getLogger(LanguageComboBox.class.getName());

	protected static final Object OTHER_LANGUAGE = "Andere Sprache...";

	List<Language> languages = new ArrayList<>();

	ActionFinishedListener finishListener;
	CancelListener cancelListener;

	/**
	 * True once the languages have been set for the first time.
	 */
	private boolean initialized;

	/**
	 * The item that was selected before the current change.
	 */
	private Object previousItem;

	/**
	 * constructor
	 */
	public LanguageComboBox() {
		this(Language.getAllAvailable(), null);
	}

	/**
	 * constructor
	 */
	public LanguageComboBox(List<Language> languages, ActionFinishedListener refreshListener) {
		super();

		setLanguages(languages, refreshListener);
	}

	/**
	 * getter and setter
	 */
	public void setLanguages(List<Language> languages, ActionFinishedListener listener) {
		setLanguages(languages, listener, null);
	}

	/**
	 * public methods
	 */

	public void setLanguages(List<Language> languages, ActionFinishedListener listener, CancelListener cancelListener) {


		// Action events stay off while items are rebuilt, so removing, adding and reselecting
		// items fires no listener; the finally block restores the earlier state even if a step
		// throws.
		boolean bActionListener = isFireActionEvents();
		setFireActionEvents(false);
		try {

			// remember selection
			Language selectedLanguage = getSelectedLanguage();

			// The selection is read before this clear because removing all items drops it.
			removeAllItems();

			appendItems(languages, false);
			finishListener = listener;
			this.cancelListener = cancelListener;

			this.languages.clear();
			this.languages.addAll(languages);

			if(listener != null) {
				// The "other language" entry is added only when a listener is given, and always
				// last, after the real languages.
				addItem(OTHER_LANGUAGE);
			}
			setPrototypeToLongest();


			selectDefaultLanguage(languages);

			// restore selection
			if(selectedLanguage != null && languages.contains(
					selectedLanguage)) {
				setSelectedItem(selectedLanguage);
			}
			initialized = true;
		} finally {
			setFireActionEvents(bActionListener);
		}
	}

	/*******************************************************************************
	 ********************************* Helper Methods ******************************
	 *******************************************************************************/

	protected void selectDefaultLanguage(List<Language> languages) {
		if(languages.contains(Language.getDefaultLanguage())) {
			setSelectedItem(Language.getDefaultLanguage());
		}
	}

	public Language getSelectedLanguage() {
		final Object selectedItem = getSelectedItem();
		if(selectedItem instanceof Language) {
			return (Language) selectedItem;
		} else
			return null;
	}

	public List<Language> getLanguages() {
		return Collections.unmodifiableList(languages);
	}

	/**
	 * Choosing the "other language" entry opens the dialog instead of passing the event on;
	 * nothing is forwarded while events are off.
	 */
	@Override
	protected void fireItemStateChanged(ItemEvent e) {
		if(!isFireActionEvents()) {
			return;
		}
		if(e.getStateChange() == ItemEvent.DESELECTED) {
			previousItem = e.getItem();
		}

		// Compared by identity, so only the shared constant matches, not an equal string.
		if((e.getItem() == OTHER_LANGUAGE) && (e.getStateChange() == ItemEvent.SELECTED)) {
			ActionRunner.execute(new AdditionalLanguageDialog(this));
		} else {
			super.fireItemStateChanged(e);
		}
	}

	/**
	 * @return true once the languages are set and while no rebuild of the items is running
	 */
	public boolean isInitialized() {
		return initialized && isFireActionEvents();
	}

	/**
	 * Item events while the items are rebuilt are switched off, so any event seen while this is
	 * true comes from a selection.
	 *
	 * @return true while item events are passed on
	 */
	public boolean isUserSelecting() {
		return isFireActionEvents();
	}

	/**
	 * @return the item that was selected before the current or last change, or null
	 */
	public Object getPreviousItem() {
		return previousItem;
	}

	@Override
	public void setFireActionEvents(boolean fireActionEvents) {
		super.setFireActionEvents(fireActionEvents);
	}
}
