package SourceFile;

import java.util.logging.Level;

/**
 * Listener, der die erstellte temporäre Datei löscht und die Sperre der Daten-Destille aufhebt.
 */
class DestilleDeleteListener implements ValueListener
{

	final OpenDestilleTask task;

	/**
	 * Erzeugt neuen {@link ValueListener} für die übergebene Task.
	 *
	 * @param task die Task
	 */
	DestilleDeleteListener(final OpenDestilleTask task)
	{
		this.task = task;
	}


	@Override
	public void onValueChanged(int newValue)
	{
		// Löschen der TempDatei
		if(task.owner.tempFile != null && !task.owner.tempFile.delete())
		{
			DataDestilleAction.logger.log(Level.SEVERE, "Could not delete " + task.owner.tempFile);
		}
		task.owner.tempFile = null;
		task.owner.unlock();
	}
}
