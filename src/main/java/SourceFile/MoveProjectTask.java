/*
 * Task that moves one evaluation into a given area by calling Evaluation.moveToCourse with itself
 * as the last argument, and is shown with a single progress dialog.
 */
package SourceFile;

/**
 * Moves {@link #project} to the {@link Area2 sub area} {@link #targetArea}.
 */
class MoveProjectTask extends ActionTask
{

	private final Evaluation project;
	private final Area2 targetArea;

	public MoveProjectTask(Evaluation project, Area2 targetArea)
	{
		super();
		this.project = project;
		this.targetArea = targetArea;
	}

	@Override
	public void execute()
	{
		Evaluation.moveToCourse(project, targetArea, this);
	}

	@Override
	public String getName()
	{
		return "Projekt verschieben";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
