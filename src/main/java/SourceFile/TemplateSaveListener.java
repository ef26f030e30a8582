/*
 * Runs when a template check task finishes: it stores the chosen file through the persister with
 * the owner's MIME type and description. If the persister or parameter is null, it logs which of
 * the two is missing and shows an error dialog titled with the task's name.
 */
package SourceFile;

import java.io.File;

class TemplateSaveListener implements ActionFinishedListener {
	final ImageParameter persister;
	final TextStore parameter;
	final File file;
	final ActionTask task;
	final FileTemplateChooser owner;

	TemplateSaveListener(FileTemplateChooser owner, ImageParameter persister, TextStore param, File file,
			ActionTask task) {
		this.owner = owner;
		this.persister = persister;
		this.parameter = param;
		this.file = file;
		this.task = task;
	}

	@Override
	public void actionFinished() {
		if (persister != null && parameter != null)
			persister.writeBinaryValue(parameter, file, owner.readContent(file), owner.getFileDescription(file));
		else {
			FileTemplateChooser.LOGGER
					.warning("Konnte gewählte Datei nicht speichern, da paramDefBinary oder persister NULL sind: ("
							+ (persister == null) + " |  " + (parameter == null) + ")");
			SwingHelpers.showErrorDialog(task.getName(), "Datei konnte nicht übernommen werden.");
		}
	}
}
