/*
 * Task that builds, persists and announces a new evaluation from the fields of
 * NewEvaluationDialog, storing it back in the dialog, where getTarget reads it.
 */
package SourceFile;

import de.talvano.zensus.gui.Main;

import java.util.Date;

class NewEvaluationTask extends Task//Target Evaluation
{
	final NewEvaluationDialog dialog;

	NewEvaluationTask(NewEvaluationDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public Evaluation getTarget()
	{
		return dialog.evaluation;
	}

	@Override
	public void execute()
	{
		Date ed=null;
		// The end date is passed only when the dialog has it enabled; otherwise it stays null.
		if (dialog.endDateEnabled) ed=dialog.endDate.getTime();
		final GlobalEvaluation rangeType = dialog.currentRangeType();
		// With range type NONE the typed name is used; otherwise the evaluation is created without
		// a name using the period suffix and then named after its id, for example Neue Evaluation
		// 42.
		if (rangeType == GlobalEvaluation.NONE)
		{
			dialog.evaluation =Evaluation.createOffline(dialog.nameField.getText(), 
				dialog.rangeSelector.getValue(), ed,
				 dialog.resolveContext(),rangeType, "",
				dialog.descriptionField.getText(),null);
		}

		else
		{
			dialog.evaluation =Evaluation.createOffline("", 
				dialog.rangeSelector.getValue(),ed,
				dialog.resolveContext(), rangeType,
				dialog.periodSuffixField.getText(),
				dialog.descriptionField.getText(),null);
			String name = "Neue Evaluation " + dialog.evaluation.getId();
			dialog.evaluation.setName(name);
		}
		dialog.evaluation.setLanguages(dialog.defaultLanguages);
		dialog.evaluation.persist();
		MessageBus.info("Neue Evaluation " + dialog.evaluation.getDisplayName() + " angelegt.");
		// The new id is stored in Config as the last used evaluation.
		Config.update("uz.eval.last", String.valueOf(dialog.evaluation.getId()));
		// After more than three evaluation switches, the user is advised to restart the program.
		if (Main.getGlobalInt(Main.numEvalSwitchedKey)> 3)
		{
			GuiFactory.showTitledDialog("Hinweis", """
					Sie haben bereits mehrfach die Evaluation gewechselt. \
					Beenden Sie bitte nun das Programm und starten Sie es neu, um einen \
					möglichen Absturz des Programms aufgrund von Speichermangel zu verhindern.""");
		}
	}
	

	@Override
	public String getName()
	{
		return "Evaluation anlegen";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}
}
