/*
 * Deletes ratings for the chosen participants held in `value`, in the same way as the input-record
 * dialog. It overrides the base class's tests for which participants and courses count. getAction
 * gives the selected items and `value` to a DeleteRatingsJob that createContent made. Exactly one
 * item is handled after a confirmation without showing the dialog, and validateInput also asks for
 * confirmation.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class DeleteValuationsDialog extends SelectItemsDialog
{
	private DeleteRatingsJob valuationsPanel;

	public DeleteValuationsDialog()
	{
		super("Bewertungen löschen");
	}

	@Override
	public ActionTask getAction()
	{
		valuationsPanel.setTargets(itemPanel.<Participant>getSelectedItems(), (List) value);
		return valuationsPanel;
	}

	@Override
	public String getName()
	{
		return "Bewertungen löschen";
	}

	@Override
	public String getSubtitle()
	{
		return "tb_clear_valuations";
	}

	@Override
	public String getActionText()
	{
		return "Bewertungen löschen";
	}

	@Override
	public JComponent createContent()
	{
		// The job is made with the content and reused by getAction.
		valuationsPanel = new DeleteRatingsJob();
		
		return super.buildPanel("Bewertungen", "löschen");
	}

	@Override
	public void setVisible(boolean visible)
	{
		doAction();
		
		// The count is read after doAction has run.
		int count = itemPanel.getCount();
	
		// a single item is processed directly after confirmation without showing the dialog
		if(visible&&count==1)
		{
			// Without a yes answer nothing is queued; the finished listener tells the dialog when
			// the job ends.
			if(askConfirmation() == JOptionPane.YES_OPTION)
			{
				ActionTask task = getAction();
				task.setFinishedListener(this::notifyActionFinished);
				ActionRunner.enqueueAction(task);
			}
		}
		else if(!visible||count>0)
		{
			super.setVisible(visible);
		}
	}

	@Override
	protected boolean isApplicable(Participant participant)
	{
		// A participant counts if it has a mapping or is complete.
		return participant.hasMapping() || participant.isComplete();
	}

	@Override
	protected boolean hasMapping(Participant participant, Course course)
	{
		DatedLabel status = participant.getStatus(course);
		// A confirmed or locked status in the course counts as a mapping.
		return status.isConfirmed() || status.isLocked();
	}

	@Override
	protected boolean hasParticipants(List<Participant> list, Evaluation eval)
	{
		List<Course> relevantCourses = eval.getCourses();
		// Votes or comments in any course of the evaluation are enough.
		return VoteRepository.hasVotes(list,relevantCourses) || ExtraSources.hasComments(list, relevantCourses);
	}

	public String check(List<Participant> list)
	{
		// The false flag is passed on unchanged to the base check.
		return super.checkMappingNotice(list,false);
	}

	@Override
	public boolean validateInput()
	{
		boolean valid = super.validateInput();
		
		if(valid)
		{
			// Confirmation is asked only after the base checks pass.
			return askConfirmation() == JOptionPane.YES_OPTION;
		}
		
		return valid;
	}

	private int askConfirmation()
	{
		String message = confirmMessage();
		 
		return JOptionPane.showConfirmDialog(this, message, Messages.getString("questorpro.deleteparticipantsresultsdialog.confirm.ti"), JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE);
	}	
	
	private String confirmMessage()
	{
		return Messages.getString("questorpro.deleteparticipantsresultsdialog.confirm");
	}
}
