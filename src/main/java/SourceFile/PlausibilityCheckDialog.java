/*
 * Dialog titled for checking data plausibility. Its content is a PlausibilityCheckView built once
 * in the constructor for the owning PreparePlausibilityTask. Input always validates, the content
 * is not scrollable and showing the dialog does nothing extra.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

class PlausibilityCheckDialog extends ZensusDialog {

	final PreparePlausibilityTask owner;
	private final PlausibilityCheckView panel;

	PlausibilityCheckDialog(PreparePlausibilityTask owner) {
		super();
		this.owner = owner;
		panel = new PlausibilityCheckView(owner);
	}

	@Override
	public String createTitle() {
		return "Daten plausibilisieren";
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public JComponent createContent() {
		return panel;
	}

	@Override
	public void onShow() {
	}

	@Override
	public boolean isScrollable() {
		return false;
	}

}
