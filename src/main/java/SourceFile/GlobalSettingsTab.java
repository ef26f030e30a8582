/*
 * Shows the dialog's global setting fields as a scrollable form without a description line.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

class GlobalSettingsTab extends ObservableTab<Object> {

	final PreferencesDialog dialog;
	
	GlobalSettingsTab(final PreferencesDialog p_prefDialog) {
		super();
		this.dialog = p_prefDialog;
	}

	@Override
	public void setData(Object pTargetObject) {}

	@Override
	public JComponent getComponent() {
		
		// Relies on the dialog having filled globalItems before this is called, as buildTabs does
		// before adding this tab.
		JScrollPane sp = ComponentFactory.createScrollPane(PreferencesDialog.buildForm(dialog.globalItems, null));
		sp.setBorder(null);
		return sp;
	}

	@Override
	public String getTabName() {
		
		return Messages.getString("preferencesdialog.global.setting");
	}

	@Override
	public String getTooltip() {
		return Messages.getString("preferencesdialog.tt.global.settings");
	}

	@Override
	public void refresh() {}
}
