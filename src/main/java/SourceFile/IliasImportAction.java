/*
 * Handles the ILIAS import click: unless owner.copyValue(true) returns true, it creates the
 * owner's shared QtiImportModule on first use, then defers to DialogOpenListener.
 */
package SourceFile;

import java.awt.event.ActionEvent;

class IliasImportAction extends DialogOpenListener {

	final KlausurView owner;

	IliasImportAction(KlausurView aOwner, ActionTask aTask, boolean createWithRoot) {
		super(aOwner, aTask, createWithRoot);
		owner=aOwner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.copyValue(true))
			return;
		if (owner.importTask == null) {
			owner.importTask= new QtiImportModule();

		}
		super.actionPerformed(e);

	}

}
