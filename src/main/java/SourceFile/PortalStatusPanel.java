/*
 * Read-only editor panel that shows the job's raw config string as its title and a note saying
 * where the status is managed.
 */
package SourceFile;

import javax.swing.JLabel;

public class PortalStatusPanel extends JobEditorPanel
{
	String config;

	@Override
	protected void applyJobSettings(ServerJob job)
	{
		// getTitle returns null until a job has been applied here.
		config = job.getConfig();
	}

	@Override
	protected String getTitle()
	{
		return config;
	}

	@Override
	protected void addExtras()
	{
		add(new JLabel("Dies wird über die Perspektive \"Portal Steuern\" verwaltet."));
	}
}
