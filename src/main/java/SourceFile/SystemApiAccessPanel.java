/*
 * ApiAccessPanel variant with both status rows hidden and no evaluation, so only the minutes row
 * is built and nothing is loaded or saved.
 */
package SourceFile;

public class SystemApiAccessPanel extends ApiAccessPanel
{
	@Override
	protected boolean showsSystemStatus()
	{
		return false;
	}

	@Override
	protected boolean showsSubAreaStatus()
	{
		return false;
	}

	@Override
	protected Evaluation getProject()
	{
		return null;
	}

	@Override
	protected String getAllowText()
	{
		return "Zugriff systemweit erlauben";
	}

	@Override
	protected String getHelpText()
	{
		return "<html><p>Nur wenn diese Option gewählt ist, wird der externe Zugriff systemweit per API ermöglicht.</p></html>";
	}


}
