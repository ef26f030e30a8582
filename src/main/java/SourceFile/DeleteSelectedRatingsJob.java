/*
 * Deletes a selected list of survey participations and then runs a ReloadRatingsTask once. check
 * casts the selection and rejects a null or empty list. execute walks the list, checking for
 * cancellation between items. Pending or online-shown participations are reset through
 * ExtraSources; all others have their vote deleted.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

/**
 * deletes the selected rating records.
 */
public class DeleteSelectedRatingsJob extends ParameterizedAction
{
	private static final Logger log=Logger.getLogger(DeleteSelectedRatingsJob.class.getName());
	private ReloadRatingsTask ratingRemover=new ReloadRatingsTask();
	
	@Override
	public void execute()
	{
		int max=((List) value). size();
		int p=0;
		for (SurveyParticipation participation: (List<SurveyParticipation>) value)
		{
			// Checked before each item; items processed earlier are not restored here.
			checkCanceled();
			int pid=participation.getId();
			fireProgress(p++, max, "Lösche Bewertung", "Lösche ID "+pid);
			
			if (participation.isPending() || participation.isOnlineShown())
			{
				ExtraSources. reset(pid);
			}
			else
			{
				VoteRepository.deleteVote(pid);
			}
		}
		
		// The reload runs once, after the loop, not per item.
		ratingRemover.execute();
	}
	
	@Override
	public String getDescription()
	{
		return "Bewertungen löschen";
	}

	public String checkSelection(List<SurveyParticipation> votes)
	{
		if (votes==null || votes.isEmpty())
		{
				return "Es sind keine Bewertungen ausgewählt.";
		}
		return null;

	}
	
	@Override
	public boolean cancelable()
	{
		return true;
	}

	
	@Override
	public String getName()
	{
		return "Bewertungen löschen";
	}

	@Override
	public String getImageIconName()
	{
		return "tb_clear";
	}



	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}


	@Override
	public String check(final Object o)
	{
		return checkSelection((List<SurveyParticipation>) o);
	}

	
	
	
}
