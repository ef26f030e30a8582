/*
 * An abstract evaluation delete task that only fixes its display name.
 */
package SourceFile;

public abstract class DeletePreviewCodeJob extends EvaluationDeleteTask
{
	@Override
	public String getName()
	{
		return "Vorschaukennung löschen";
	}
}
