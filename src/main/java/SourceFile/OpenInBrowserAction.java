/*
 * Task that passes a fixed URL string unchanged to Stuff.openUrl when it runs, with no progress
 * dialog.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class OpenInBrowserAction extends ActionTask
{
	private final String url;

	public OpenInBrowserAction(String url)
	{
		this.url = url;
	}

	@Override
	public void execute()
	{
		Stuff.openUrl(url);
	}

	@Override
	public String getName()
	{
		return "Im Browser öffnen";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.NONE;
	}
}
