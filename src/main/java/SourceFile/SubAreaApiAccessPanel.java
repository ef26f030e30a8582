/*
 * ApiAccessPanel for the current project's unpublished evaluations. Both status rows are hidden,
 * and the checkbox and minutes setting read and write that evaluation, with sub-area wording and
 * help text.
 */
package SourceFile;

public class SubAreaApiAccessPanel extends ApiAccessPanel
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
		return Application.getProject().getUnpublishedEvaluations();
	}

	@Override
	protected String getAllowText()
	{
		return "Zugriff auf diesen Teilbereich erlauben";
	}

	@Override
	protected String getHelpText()
	{
		return "<html><p>Nur wenn diese Option gewählt ist, wird der externe Zugriff auf diesen Teilbereich per API ermöglicht.</p></html>";
	}
}
