package SourceFile;

/**
 * Moves {@link #project} to the {@link SubArea sub area} {@link #targetArea}.
 */
class MoveProjectTask extends ActionTask
{

	private final Evaluation project;
	private final SubArea targetArea;

	public MoveProjectTask(Evaluation project, SubArea targetArea)
	{
		super();
		this.project = project;
		this.targetArea = targetArea;
	}

	@Override
	public void execute()
	{
		Evaluation.moveToArea(project, targetArea, this);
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
