/*
 * Makes ratings editable online again for the chosen participants held in `value`. getAction
 * passes the selected items and `value` to an EvaluationReopenTask that createContent made. check
 * allows this only for pseudonymous participants or known participants with answer mapping, and
 * only when some of their answers can be reopened. Exactly one item is queued at once, and
 * otherwise validateInput asks for confirmation.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ReactivateValuationsDialog extends SelectItemsDialog
{
	private EvaluationReopenTask reactivatePanel;

	public ReactivateValuationsDialog()
	{
		super("Bewertungen wieder online bearbeitbar machen");
	}

	@Override
	public ActionTask getAction()
	{
		reactivatePanel.setEvaluationSources(itemPanel.<Participant>getSelectedItems(), (List) value);
		return reactivatePanel;
	}

	@Override
	public String getName()
	{
		return "Bewertungen wieder online bearbeitbar machen";
	}

	@Override
	public String getSubtitle()
	{
		return "tb_again_workable";
	}

	@Override
	public String getActionText()
	{
		return getName();
	}

	@Override
	public JComponent createContent()
	{
		// The task is made with the content and reused by getAction.
		reactivatePanel = new EvaluationReopenTask();
		
		return super.buildPanel("Bewertungen", "wieder online bearbeitbar machen");
	}

	@Override
	public void setVisible(boolean visible)
	{
		int count = itemPanel.getCount();
	
		// a single item is processed directly without showing the dialog
		if(visible&&count==1)
		{
			ActionRunner.enqueueAction(getAction());
		}
		else if(!visible||count>0)
		{
			super.setVisible(visible);
		}
	}

	public String check(List<Participant> list)
	{
		Evaluation eval = Application.getDatabase();
		
		{		
			ParticipantType type = eval.getParticipantType();
			
			// Only these two participant types can be reopened; every other type ends the check
			// with a message.
			boolean isEligible = type == ParticipantType.KNOWN_W_MAPPING || type == ParticipantType.PSEUDONYMOUS;
			
			if(!isEligible)
				return "Diese Aktion ist nur für pseudonyme Befragte und bekannten Befragte mit Antwortzuordnung verfügbar.";
		}
		
		// An empty result means none of the chosen participants has answers that can be reopened
		// in any course.
		if(EvaluationReopenTask.findReopenableIds(eval.getCourses(), list).isEmpty())
		{
			return "Die gewählten Befragten haben an keiner Befragung online teilgenommen.";
		}

		return null;
	}

	@Override
	public boolean validateInput()
	{
		boolean valid = super.validateInput();
		
		if(valid)
		{
			// A no answer turns a valid input into a failed validation.
			valid = askConfirmation() == JOptionPane.YES_OPTION;
		}
		
		return valid;
	}

	private int askConfirmation()
	{
		String message = "Diese Aktion kann nicht rückgängig gemacht werden!\n" +
							"Befragte können den Bogen online aufrufen, ändern und erneut abgeben.\n" +
							"Hinweis: Falls Sie die Datensätze plausibilisiert haben, wird der\n" +
							"plausibilisierte Stand bearbeitbar gemacht. Die ursprünglichen Angaben\n" +
							"werden in diesem Fall gelöscht.\n" +
							"Fortfahren?";
		 
		return JOptionPane.showConfirmDialog(this, message, "Nachfrage", JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE);
	}	

}
