/*
 * Empties every answer field of its code entry dialog and submits it at once, so the cleared entry
 * is accepted.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearFieldsListener implements ActionListener {

	final CodeEntryDialog dlg;

	ClearFieldsListener(CodeEntryDialog codeEntryDlg) {
		dlg = codeEntryDlg;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dlg.clearFields();
		dlg.submit();
	}
}
