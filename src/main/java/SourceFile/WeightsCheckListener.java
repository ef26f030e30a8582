/*
 * Reacts to the use-weights checkbox. It calls moveUp on the weights panel when the box is checked
 * and moveDown otherwise. It then enables the weights and the good-value combo box exactly when
 * the box is checked.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class WeightsCheckListener implements ItemListener {

	final WeightsEditorDialog dlg;

	WeightsCheckListener(WeightsEditorDialog weightsEditorDialog) {
		dlg = weightsEditorDialog;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (dlg.useWeightsCheckBox.isSelected()) {
			dlg.weightsPanel.moveUp();
		} else {
			dlg.weightsPanel.moveDown();
		}
		dlg.weightsPanel.setWeightsEnabled(dlg.useWeightsCheckBox
				.isSelected());
		dlg.goodValueComboBox.setEnabled(dlg.useWeightsCheckBox
				.isSelected());
	}
}
