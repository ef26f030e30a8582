/*
 * Yes/no confirmation dialog for a licence update that shows one message and always accepts input.
 * confirmed becomes true only when submit runs, so getConfirmed stays false on no or cancel.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;

public class UpdateLicenceDialog extends ZensusDialog {

	boolean confirmed;

	@Override
	@NonNls
	public String createTitle() {
		return Messages.getString("updatelicencedialog.ti"); //$NON-NLS-1$
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public void submit() {
		confirmed = true;
		super.submit();
	}

	@Override
	public void onShow() {
		// Nothing
	}

	@Override
	public JComponent createContent() {
		return GuiFactory.createLabel3(Messages.getString("updatelicencedialog.confirmation")); //$NON-NLS-1$
	}

	@Override
	public String getOkText() {
		return Messages.getString("generic.dialog.yes"); //$NON-NLS-1$
	}

	@Override
	public String getCancelText() {
		return Messages.getString("generic.dialog.no"); //$NON-NLS-1$
	}

	public boolean getConfirmed() {
		return confirmed;
	}
}
