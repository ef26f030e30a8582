package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.ProgressMonitor;

/**
 * Die Task, die die exportierte Datei in der Daten-Destille öffnet. Hält eine Referenz auf die
 * Destillen-Action, um die Datei nach dem Schließen freizugeben.
 */
class OpenDestilleTask extends ActionTask
{
	private final ValueListener listener = new DestilleDeleteListener(this);

	final DataDestilleAction owner;

	OpenDestilleTask(DataDestilleAction owner)
	{
		this.owner = owner;
	}

	@Override
	public void execute() throws DataException
	{
		if(owner.tempFile == null)
		{
			throw new DataException("Keine Datei übergeben");
		}
		ProgressMonitor dialog = new ProgressMonitor(null, getName(), "Bitte warten...", 0, 100);
		dialog.setMillisToPopup(0);
		dialog.setMillisToDecideToPopup(0);
		dialog.setProgress(1);
		String file = owner.tempFile.getAbsolutePath();
		MainFrame2 zens = new MainFrame2(file, false, true, listener, Initializer.getReleaseVersion(), dialog);
		if(owner.destilleOpen)
		{
			zens.showWindow();
		}
	}

	@Override
	public String getName()
	{
		return "Daten-Destille öffnen";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.NONE;
	}
}
