package SourceFile;

import java.util.Collection;

/**
 * @param <T> Datentyp des Combo Box Values
 */
public abstract class ValueComboBox<T> extends AutoSizeComboBox {

	/**
	 * Compared by identity in getValue, so the same string instance must be the one put into the
	 * list.
	 */
	private String placeholderValue;

	/**
	 * Provides the items for the list (despite the name); it is called again on every reload.
	 */
	protected abstract Collection<T> calculateWidth();

	protected ValueComboBox() {
		this(null);
	}

	protected ValueComboBox(ValueChangeListener l) {
		this(true, l, "mmmmmmmmmmmmmmmmmmmmmmmm");
	}

	protected ValueComboBox(boolean initialize, ValueChangeListener l) {
		this(initialize, l, "mmmmmmmmmmmmmmmmmmmmmmmm");
	}

	protected ValueComboBox(boolean initialize, ValueChangeListener l, String prototypeValue) {
	    super(l, prototypeValue);
		if (initialize) {
		    initialize(true);
		}
	}

	public void setValue(T value) {
		setSelectedItem(value);
	}

	/**
	 * Passing false also resets the prototype display value; the placeholder text is read before
	 * reload adds it as the first item.
	 */
	protected void initialize(boolean initialized) {
	    if (!initialized) {
	        setPrototypeDisplayValue("mmmmmmmmmmmmmmmmmmmmmmmm");
	    }
		if (usesPlaceholder()) {
			placeholderValue = getPlaceholderText();
		}
		reload(initialized);
	}

	public void setValueKeepingSelection(T value) {
		if (usesPlaceholder()) {
			T emptyValue = getEmptyValue();

			// Maps the empty value, null included, to the placeholder entry, so it shows as
			// selected instead of missing from the list.
			if ((emptyValue != null && emptyValue.equals(value))
					|| (emptyValue == null && value == null)) {
				setSelectedItem(placeholderValue);
				return;
			}
		}
		setSelectedItem(value);
	}

	protected boolean usesPlaceholder() {
		return false;
	}

	protected T getEmptyValue() {
		return null;
	}

	protected String getPlaceholderText() {
		return null;
	}

	public void refresh() {
		reload(true);
	}

	/**
	 * Action events are suppressed so that clearing and refilling the list does not notify
	 * listeners of spurious changes.
	 */
	protected void reload(boolean initialized) {
		// Wir wollen für das Neuladen keine Events erhalten...
		setFireActionEvents(false);

		Object currentSelectedItem = getSelectedItem();

		removeAllItems();

		// load all possible values
		Collection<T> values = calculateWidth();

		boolean noEntries = false;

		// Falls es einen spezifischen Platzhalter gibt, fügen wir diesen als ersten Wert ein
		if (usesPlaceholder()) {
			addItem(placeholderValue);
		}
		// es soll eine Message gezeigt werden und das Feld soll disabled sein, wenn es keinen Eintrag gibt...
		else if (values.isEmpty()) {
			// With no placeholder and no values, a disabled dummy entry is shown; getValue maps it
			// back to null.
			addItem("<Kein Eintrag vorhanden>");
			noEntries = true;
		}

		// das Feld wird aktiviert, wenn es mindestens einen Eintrag gibt
		setEnabled(!noEntries);

		// appends the items of course
		appendItems(values, initialized);

		// versuchen, vorherige Selektion wiederherzustellen, wenn es Einträge gibt
		if ((currentSelectedItem != null) && !noEntries) {
			setSelectedItem(currentSelectedItem);
		}

		// und wieder anstellen...
		setFireActionEvents(true);
	}

	@SuppressWarnings("unchecked")
	public T getValue() {
		Object value = getSelectedItem();
		if (usesPlaceholder() && value == placeholderValue) {
			return getEmptyValue();
		} else if (value == "<Kein Eintrag vorhanden>") {
			return null;
		}
		return (T) value;
	}
}
