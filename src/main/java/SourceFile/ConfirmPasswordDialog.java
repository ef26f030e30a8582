/*
 * Lets the user retype a new lock password and checks it against the password field of the owning
 * LockFunctionDialog, setting the public confirmed flag only on an exact match. The owner shows
 * this dialog and then reads confirmed, so onShow resets the flag and the field on every showing.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.EventQueue;
import java.util.Arrays;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class ConfirmPasswordDialog extends ZensusDialog
{
	private LimitedPasswordField confirmField;
	final LockFunctionDialog lockDialog;
	public boolean confirmed;

	public ConfirmPasswordDialog(LockFunctionDialog lockFunctionDialog)
	{
		super(Messages.getString("klauslockfunctiondialog.confirmdialog.title")); //$NON-NLS-1$
		lockDialog = lockFunctionDialog;
	}

	@Override
	public String createTitle()
	{
		return Messages.getString("klauslockfunctiondialog.confirmdialog.title"); //$NON-NLS-1$
	}

	@Override
	public boolean validateInput()
	{
		// Arrays.equals compares the two char arrays by length and then by each character, so the
		// check is exact, with no collation.
		if (!Arrays.equals(lockDialog.passwordField.getPassword(), confirmField.getPassword()))
		{
			GuiFactory.showErrorDialog(Messages.getString("klauslockfunctiondialog.confirmdialog.er.password.do.not.match")); //$NON-NLS-1$
			return false;
		}
		confirmed = true;
		return true;
	}

	@Override
	public JComponent createContent()
	{
		confirmField = GuiFactory.createSizedArea(20, 20, null);

		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		panel.add(GuiFactory.createLabel2(Messages.getString("klauslockfunctiondialog.confirmdialog.la.confirm.password")), new CC().split(2)); //$NON-NLS-1$
		panel.add(confirmField, new CC().growX());

		return panel;
	}

	@Override
	public void onShow()
	{
		// Cleared on every showing so that a match from an earlier showing cannot count for this
		// one.
		confirmed = false;
		confirmField.setText(null);
		// invokeLater queues the focus request behind the pending display events, so the field
		// gets focus once the dialog is up.
		EventQueue.invokeLater(() -> confirmField.requestFocusInWindow());
	}
}
