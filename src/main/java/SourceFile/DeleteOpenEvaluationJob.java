package SourceFile;

/**
 * a variant of the {@link DeleteEvaluationJob} that refuses to delete the currently opened evaluation.
 */
public class DeleteOpenEvaluationJob extends DeleteEvaluationJob
{
	@Override
	public String checkDeletable(Evaluation eval)
	{
		String deletable1=super.checkDeletable(eval);
		if (deletable1!=null) return deletable1;
		if (eval.equals(Application.getDatabase()))
		{
			return Messages.getString("deletenonopeneval.er.currently.opened");
		}	
		return null;
	}

	@Override
	public String check(final Object o)
	{
		return checkDeletable((Evaluation) o);
	}
	
}
