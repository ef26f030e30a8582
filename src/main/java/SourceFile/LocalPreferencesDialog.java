/*
 * A preferences dialog constructed with false that supplies no global items, because
 * createGlobalItems returns null.
 */
package SourceFile;

import java.util.List;

public class LocalPreferencesDialog extends PreferencesDialog {

	public LocalPreferencesDialog(){
		super(false);
	}

	@Override
	List<ConfigurableField> createGlobalItems() {
		return null;
	}
}
