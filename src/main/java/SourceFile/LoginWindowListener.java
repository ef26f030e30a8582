/*
 * Window listener for the login dialog: each activation clears loggedIn and puts the caret at the
 * end of the password field, and closing the window cancels the dialog unless a login succeeded.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginWindowListener extends WindowAdapter
{
	final LoginDialog dialog;

	LoginWindowListener(LoginDialog x)
	{
		this.dialog = x;
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
		dialog.loggedIn = false; //Sonst ist das Dialogfeld nie wieder verwendbar
		dialog.passwordField.requestFocusInWindow();
		dialog.passwordField.setCaretPosition(dialog.passwordField.getPassword().length);
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		//Fenster schließen via Kreuz oder Alt-F4
		if (!dialog.loggedIn) LoginDialog.cancelDialog(dialog);
	}
}
