/*
 * Writes the weights edited in the weights dialog and, for a root question only, stores the combo
 * box index as its weight optimum, on the parent settings when there are any.
 */
package SourceFile;

class AssignWeightsTask extends ActionTask {

	final WeightsEditorDialog dlg;

	AssignWeightsTask(WeightsEditorDialog weightsEditorDialog) {
		dlg = weightsEditorDialog;
	}

	@Override
	public void execute() {
		dlg.weightsPanel.applyWeights();
		if (!((AbstractQuestion) dlg.value).isRoot()) {
			return;
		}
		MultipleChoiceQuestion question = ((AbstractQuestion) dlg.value).self();
		if (question.hasParent()) {
			// Index 0 stands for low and 1 for high values, following the order of the dialog's
			// labels.
			question.getParentSettings().setWeightOptimum(dlg.goodValueComboBox.getSelectedIndex());
		} else {
			question.setWeightOptimum(dlg.goodValueComboBox.getSelectedIndex());
		}

	}

	@Override
	public String getName() {
		return "Antwortgewichte zuweisen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
