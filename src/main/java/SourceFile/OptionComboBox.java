/*
 * Combo box over the ReviewPageMode values, showing each mode by its display name and passing
 * changes to the given listener.
 */
package SourceFile;

import java.util.function.Predicate;

public class OptionComboBox extends AutoSizeComboBox {
	
	public OptionComboBox (ValueChangeListener listener) {
		super(listener, ReviewPageMode.OPTIONAL.getDisplayName(), ReviewPageMode.values());
		// Modes show by display name, strings as they are, and anything else through
		// String.valueOf.
		this.setItemFormatter((Formatter) o -> {
			if (o instanceof ReviewPageMode)
				return ((ReviewPageMode)o).getDisplayName();
			else if (o instanceof String)
				return (String) o;
			return String.valueOf(o);
		});
	}

	public ReviewPageMode getSelectedOption () {
		return (ReviewPageMode) getSelectedItem();
	}
	
	public void setSelectedOption (ReviewPageMode mode) {
		// Selects the first item equal to the given mode.
		selectFirstMatch((Predicate<Object>) mode::equals);
	}
	
}
