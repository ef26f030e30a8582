/*
 * Confirms deletion of several evaluations. doAction adds up courses, questionnaires, responses
 * and paper questionnaires over all evaluations in `value`, and then puts the totals into the
 * plural confirmation message.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

public class DeleteEvaluationsDialog extends ListConfirmDialog<Evaluation>
{

	public DeleteEvaluationsDialog(ParameterizedAction<Evaluation> action)
	{
		super(action, "",Messages.getString("delete.eval.name.plural"));
	}
	
	@Override
	public String getSubtitle()
	{
		return "tb_clear";
	}
	
	@Override
	public void doAction()
	{
		String papersText = "";
		
		if(Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES))
		{
			int fails = 0;
			// Totals are taken over all chosen evaluations; a total of 0 leaves the paper note
			// empty.
			for (Evaluation eval : value)
			{
				fails+=eval.countPaperQuestionnaires();
			}

			if(fails>0)
			{
				if(fails!=1)
				{
					papersText = Messages.getString("deleteevaldialog.text.paperquests",fails);
				}
				else
				{
					papersText = Messages.getString("deleteevaldialog.text.paperquests.singular");
				}
			}
		}

		int courses = 0, responses = 0, questionnaires = 0;
		
		for(Evaluation val : value)
		{
			courses += val.countCourses();
			questionnaires += val.countQuestionnaires();
			responses += val.countResponses(ResponseCountType.ALL);
		}
		String courseName;
		
		// The singular course term is used only for exactly one course; zero or more than one
		// gives the plural.
		if(courses==1)
		{
			courseName = Course.getTermName();
		}
		else
		{
			courseName = Course.getTermNamePlural();
		}
		setMessage(Messages.getString("deleteevaldialog.text.plural",courses, courseName, questionnaires, responses, papersText));

		super.doAction();
	}
}
