/*
 * Exports data to a temporary file and then opens that file in a separate viewer task, tracking
 * whether the viewer is open so the rest of the application can be held with a wait message.
 * createDestilleAction must run first: it creates the temp file and the export, and both execute
 * and getName read that export. execute enqueues the export, and its finished listener enqueues an
 * OpenDestilleTask that shares tempFile and destilleOpen with this class. An error from either
 * task calls unlock.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exportiert die Daten in eine temporäre Datei und öffnet diese anschließend in der Daten-Destille.
 * Merkt sich, ob die Destille geöffnet ist.
 */
public class DataDestilleAction extends ActionTask
{
	/**
	 * Package-visible so that DestilleDeleteListener can log through it.
	 */
	static final Logger logger = Logger.getLogger(DataDestilleAction.class.getName());

	private final OpenDestilleTask progressTask;

	/**
	 * Der Export für die Destille.
	 */
	private AbstractRawDataExport destilleAction;

	/**
	 * Read by OpenDestilleTask, and deleted and set to null by DestilleDeleteListener when the
	 * viewer reports a change.
	 */
	File tempFile;

	boolean destilleOpen = false;

	public DataDestilleAction()
	{
		progressTask = new OpenDestilleTask(this);
		progressTask.setErrorListener((message, e) -> {
			unlock();
		});
	}


	public boolean isDataOpen()
	{
		return destilleOpen;
	}

	/**
	 * A second call while the viewer is already open does nothing, so the wait message is set only
	 * once.
	 */
	public void lockWhileOpen()
	{
		if(destilleOpen)
		{
			return;
		}
		destilleOpen = true;
		Application.setWaitMessage("Sie müssen die Daten-Destille schließen, bevor Sie weiter arbeiten können.");
	}

	public void unlock()
	{
		Application.setWaitMessage((String) null);
		destilleOpen = false;
	}

	@Override
	public void execute()
	{
		destilleAction.setFinishedListener(() -> {
			ActionRunner.enqueueAction(progressTask);
		});
		destilleAction.setErrorListener((message, e) -> unlock());

		ActionRunner.enqueueAction(destilleAction);
	}

	private File createTempFile()
	{
		try
		{
			return TempFiles.createTempFile("destille", "destil");
		}
		catch(IOException e)
		{
			logger.log(Level.SEVERE, "could not create temp file", e);
			// The IOException is logged and replaced by an unchecked exception with a localized
			// message, so createDestilleAction gets no file back.
			throw new RuntimeException(Messages.getString("generic.could.not.create.tempfile"));
		}
	}

	@Override
	public String getName()
	{
		return destilleAction.getName();
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.NONE;
	}

	public ActionTask createDestilleAction(final Evaluation evaluation, List<Course> sessions, TextStore context)
	{
		tempFile = createTempFile();

		destilleAction = (AbstractRawDataExport) DestilleExporter.createExport(tempFile, evaluation, sessions, context);
		return destilleAction;
	}
}
