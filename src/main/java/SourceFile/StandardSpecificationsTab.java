package SourceFile;

import javax.swing.JComponent;

/**
 * Config section tab to show and edit the standard specifications.
 */
public class StandardSpecificationsTab extends SpecificationsTab {

	/**
	 * Creates a new standard specifications tab.
	 */
	public StandardSpecificationsTab() {
		// Passes no sections, because the standard view builds its own content.
		super(new SettingsSection[0], null);
	}

	@Override
	public JComponent createContent() {
		// Overrides the parent so the standard view is used instead of SpecificationsView.
		if (view == null) {
			view = new StandardSpecificationsView(this, DetailLevel.SIMPLE_ONLY_INSPECTOR);
		}
		return view;
	}

}
