package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens a dialog <b>after</b> saving changes.<br/>
 * The dialog may present data depending on changes to be saved.
 *
 */
class DialogOpenListener implements ActionListener {

	/**
	 * Creates a listener
	 * 
	 * @param editor Initiator of the operation
	 * @param dlg The dialog to open
	 * @param restoreAfterReload Passed on to the save task
	 */
	public DialogOpenListener(KlausurView editor, ZensusDialog dlg, boolean restoreAfterReload) {
		this.editor = editor;
		dialog = dlg;
		force = restoreAfterReload;
	}
	

	/**
	 * Creates a listener
	 * 
	 * @param editor Initiator of the operation
	 * @param action Action task set as pending task
	 * @param restoreAfterReload Passed on to the save task
	 */
	public DialogOpenListener(KlausurView editor, ActionTask action, boolean restoreAfterReload) {
		this.editor = editor;
		this.action = action;
		force = restoreAfterReload;
	}

	/*
	 * @see java.awt.event.ActionListener# actionPerformed (java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A true result from copyValue aborts the action, so nothing is cleared or saved.
		if (editor.copyValue(true)) {
			return;
		}

		// The model is cleared and the dialog or task is registered as pending before the save is
		// queued, so it runs after saving with the saved data.
		editor.model.reset();
		CatalogPerspective.setPendingDialog(dialog);
		editor.owner.setPendingTask(action);
		
		// The flag given at construction is passed on to the save task.
		ActionRunner.enqueueAction(editor.owner.createSaveTask(force));
	}

	
	private boolean force;
	private ZensusDialog dialog;
	private ActionTask action;
	final KlausurView editor;
}
