/*
 * Deletes input records for the chosen participants held in `value`. collectMatchingItems lists
 * only the courses in which those participants have parked entries. getAction passes the selected
 * items and `value` to a ClearInputRecordsJob that createContent made, and returns that job.
 * setVisible skips the dialog when there is exactly one item, and validateInput adds a yes/no
 * confirmation.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class DeleteInputRecordsDialog extends SelectItemsDialog
{
	private ClearInputRecordsJob inputRecordPanel;

	public DeleteInputRecordsDialog()
	{
		super("Eingangserfassung löschen");
	}

	@Override
	public ActionTask getAction()
	{
		inputRecordPanel.setTargets(itemPanel.<Participant>getSelectedItems(), (List) value);
		return inputRecordPanel;
	}

	@Override
	public String getName()
	{
		return "Eingangserfassung löschen";
	}

	@Override
	public String getSubtitle()
	{
		return "tb_clear_input";
	}

	@Override
	public String getActionText()
	{
		return "Eingangserfassung löschen";
	}

	@Override
	public JComponent createContent()
	{
		// The job is created together with the content, so getAction needs createContent to have
		// run.
		inputRecordPanel = new ClearInputRecordsJob();
		
		return super.buildPanel("Eingangserfassungen", "löschen");
	}

	@Override
	protected Set<Course> collectMatchingItems()
	{
		Set<Course> seen = new HashSet<>();
		for (Course course : Application.getDatabase().getCourses())
		{
			// A course is kept only if the chosen participants have parked entries in that one
			// course.
			if (!ParkedParticipants.hasParkedEntries((List)value, Collections.singletonList(course)))
				continue;

			seen.add(course);
		}
		return seen;
	}

	@Override
	public void setVisible(boolean visible)
	{
		// doAction runs before the count, so the count is read after it.
		doAction();
		
		int count = itemPanel.getCount();
	
		// a single item is processed directly after confirmation without showing the dialog
		if(visible&&count==1)
		{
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

	public String check(List<Participant> list)
	{
		Evaluation eval = Application.getDatabase();
		
		// Any parked entry in any course of the evaluation is enough; otherwise the returned text
		// names the problem.
		if(ParkedParticipants.hasParkedEntries(list,eval.getCourses()))
		{
			return null;
		}

		return "Für die gewählten "+Participant.getPluralLabelAccusative()+" gibt es keine eingangserfassten Bögen.";
	}

	@Override
	public boolean validateInput()
	{
		boolean valid = super.validateInput();
		
		if(valid)
		{
			// The confirmation is asked only after the base checks pass; answering no fails
			// validation.
			return askConfirmation() == JOptionPane.YES_OPTION;
		}
		
		return valid;
	}

	private int askConfirmation()
	{
		String message = confirmMessage();
		 
		return JOptionPane.showConfirmDialog(this, message, Messages.getString("questorpro.deleteparticipantsparkedpaperdialog.confirm.ti"), JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE);
	}	
	
	private String confirmMessage()
	{
		return Messages.getString("questorpro.deleteparticipantsparkedpaperdialog.confirm");
	}
}
