/*
 * Imports from a file: after the copyValue check it lazily creates the owner's shared open-file
 * chooser and lets the user pick a file. It then gives the owner's importWizard that file with
 * verification off and opens it through a DialogOpenListener built in the constructor. A cancelled
 * choice ends the action.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class KlausFileImportAction implements ActionListener {

	private DialogOpenListener importAction;
	final KlausurView owner; 

	KlausFileImportAction(KlausurView aOwner) {
		owner=aOwner;
		importAction=new DialogOpenListener(owner, owner.importWizard,false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.copyValue(true)) {
			return;
		}
		if (owner.fileChooser == null) {
			owner.fileChooser= new ScanInputFileSetting(FileDialogMode.OPEN_FILE,"klaus", (String) null); //$NON-NLS-1$
		}
		owner.fileChooser.choose();
		final File selectedFile=owner.fileChooser.getSelectedFile();
		if(selectedFile==null) 
			return;
		owner.importWizard.setFolder(selectedFile);
		owner.importWizard.setVerify(false);
		importAction.actionPerformed(e);
		
	}
	
}
