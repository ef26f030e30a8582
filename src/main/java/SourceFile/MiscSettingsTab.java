/*
 * Shows the dialog's miscellaneous setting fields as a scrollable form and keeps the built form so
 * callers can reach it through getPanel.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class MiscSettingsTab extends ObservableTab<Object> {

	/**
	 * Form from the latest getComponent call; null until that call happens.
	 */
	MigPanel panel;

	final PreferencesDialog dialog;
	
	protected MiscSettingsTab(final PreferencesDialog p_prefDialog) {
		
		super();
		dialog = p_prefDialog;
		
	}

	@Override
	public void setData(Object pTargetObject) {}

	@Override
	public JComponent getComponent() {
		
		panel = PreferencesDialog.buildForm(dialog.miscItems, null);
		JScrollPane sp = ComponentFactory.createScrollPane(panel);
		sp.setBorder(null);
		return sp;
	}

	@Override
	public String getTabName() {
		return Messages.getString("preferencesdialog.miscellaneous");
	}

	@Override
	public String getTooltip() {
		return Messages.getString("preferencesdialog.tt.miscellaneous");
	}

	@Override
	public void refresh() {}
	
	/**
	 * Returns null if getComponent has not run yet, and a new panel after each further call.
	 */
	public MigPanel getPanel() {
		return panel;
	}
}
