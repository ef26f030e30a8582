/*
 * Finds a default title for a copy, fitted to the length from getCount, and passes it together
 * with this action to lookup. The check returns the value's title through apply.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class DuplicateItemAction <T extends Named<T>> extends ParameterizedAction {

	@Override
	public void execute() {
		int max = ((Named) value).getCount();
		String defaultTitle = Stuff.fitLength("Kopie von " + ((Named) value).getKindName(), max);
		// When "Kopie von X" passes isValid, numbers from 2 upward are tried until one fails it,
		// e.g. "Kopie 2 von X" passes, so the result is "Kopie 3 von X".
		if(((Named) value).isValid(defaultTitle)) {
			int z = 2;
			while(true) {
				defaultTitle = Stuff.fitLength("Kopie "+z+" von "+((Named) value).getKindName(), max);
				z++;
				if(!((Named) value).isValid(defaultTitle)) break;
			}
		}
		((Named) value).lookup(defaultTitle, this);
	}

	@Override
	public String getTitle() {
		return getName();
	}
	
	public String apply(T value) {
		return value.getTitle();
	}
	
	@Override 
	public String getDescription() {
		return getName();
	}
	
	@Override
	public String getName() {
		return "Duplizieren";
	}

	@Override
	public String getImageIconName() {
		return "tb_duplicate_item";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}


	@Override
	public String check(Object value) {
		return apply((T) value);
	}
}
