package SourceFile;

import java.util.List;

public class LocalPreferencesDialog extends PreferencesDialog {

	public LocalPreferencesDialog(){
		super(false);
	}

	@Override
	List<SettingsField> createGlobalItems() {
		return null;
	}
}
