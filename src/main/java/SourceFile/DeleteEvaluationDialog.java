/*
 * Confirms deletion of one evaluation. doAction builds the message from the evaluation's counts of
 * courses, participants and responses, plus a note on paper questionnaires, before the base dialog
 * runs. If deleteNow is false, getAction returns the base deletion task. Otherwise it hands that
 * task to Application.openDefaultPerspective and returns null.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public class DeleteEvaluationDialog extends ConfirmDialog2<Evaluation>
{

	private final boolean deleteNow;

	public DeleteEvaluationDialog(ParameterizedAction<Evaluation> action, boolean showDelete)
	{
		super(action,"", Messages.getString("delete.eval.name"));
		this.deleteNow = showDelete;
	}
	
	@Override
	public ActionTask getAction()
	{
		if(!deleteNow)
		{
			return createBaseTask();
		}
		else
		{
			// The base task goes to the perspective switch; returning null gives the caller no
			// task of its own.
			Application.openDefaultPerspective(false, createBaseTask());
			return null;
		}
	}

	/**
	 * Sets the evaluation to delete.
	 */
	public void setDatabase(Evaluation evaluation)
	{
		this.value = evaluation;
	}

	/**
	 * Gives the override in getAction access to the base class's task.
	 */
	public ActionTask createBaseTask()
	{
		return super.getAction();
	}

	@Override
	public void doAction()
	{
		Evaluation val = value;
			
		String paperNoteText = "";
		
		// The paper note is added only with the paper feature. Exactly one questionnaire uses the
		// singular text, and more use the plural text with the count.
		if(Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES))
		{
			int papers = val.countPaperQuestionnaires();

			if (papers > 0)
			{
				if(papers!=1)
				{
					paperNoteText = Messages.getString("deleteevaldialog.text.paperquests", papers);
				}
				else
				{
					paperNoteText = Messages.getString("deleteevaldialog.text.paperquests.singular");
				}
			}
		}

		setMessage(Messages.getString("deleteevaldialog.text", val.countCourses(), val.countParticipants(), val.getCourseList().size(), val.countResponses(ResponseCountType.ALL), paperNoteText));

		super.doAction();
	}
}
