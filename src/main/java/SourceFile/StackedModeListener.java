/*
 * Keeps the distractor tab in step with its mode radio buttons. On each change it sets the tab's
 * modified flag to whether the stacked button is selected and enables or disables the dependent
 * group to match. It also switches the tooltip between the stacked-bar and plain-bar texts.
 * GenerateDistractorsListener reads the same flag to choose its export cell.
 */
package SourceFile;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StackedModeListener implements ChangeListener {
	final ButtonGroup modeGroup;
	final JRadioButton stackedButton;
	final JButton tooltipButton;
	final DistractorAnalysisTab owner;

	StackedModeListener(DistractorAnalysisTab distractorAnalysisTab,
			ButtonGroup modeGroup, JRadioButton stackedButton,
			JButton tooltipButton) {
		this.owner = distractorAnalysisTab;
		this.modeGroup = modeGroup;
		this.stackedButton = stackedButton;
		this.tooltipButton = tooltipButton;
	}

	@Override
	public void stateChanged(ChangeEvent arg0) {
		final ButtonModel selection = modeGroup.getSelection();
		owner.modified = selection.equals(stackedButton.getModel());
		owner.setGroupEnabled(owner.modified);
		if (owner.modified) {
			tooltipButton
					.setToolTipText(Messages.getString("examdistractors.tt.stacked.bar.graph"));
		} else {
			tooltipButton
					.setToolTipText(Messages.getString("examdistractors.tt.bar.graph"));
		}
	}
}
