/*
 * Dialog for creating a new evaluation that acts as its own DialogHost and creates a
 * NewEvaluationTask, which reads its fields. Each showing clears the previous result and the
 * description, sets the range to the resolved context, and in headless mode uses the current
 * global range type. updating is false while these values are set and true afterwards.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

/**
 * Dialog, um Erstellung einer neuen Evaluation einzuleiten.
 * 
 */
public class NewEvaluationDialog extends AbstractEvaluationDialog implements DialogHost
{
	Evaluation evaluation;


	public NewEvaluationDialog()
	{
		this(null);
	}

	public NewEvaluationDialog(Area2 context)
	{
		super("Neue Evaluation anlegen", context);
		this.build();
	}

	@Override
	public ZensusDialog getDialog()
	{
		return this;
	}

	@Override
	public String createTitle()
	{
		return "Neue Evaluation anlegen";
	}

	/**
	 * Wenn eine neue Evaluation erzeugt wird, gibt es keinen Fragebogen.
	 */
	@Override
	protected Evaluation getQuestionnaire()
	{
		return null;
	}

	@Override
	public Task createTask()
	{
		return new NewEvaluationTask(this);
	}

	@Override
	public void onShow()
	{
		this.updating = false;
		evaluation = null;
		rangeSelector.setValue(resolveContext());
		if (Application.isHeadless()) rangeTypeCombo.setValue(GlobalEvaluation.current());

		this.updating = true;
		descriptionField.setText("");
		updateDisplayName();
		this.pack();
	}

	@Override
	public JComponent getFocusComponent()
	{
		return nameField;
	}

}
