/*
 * Lets the user choose how answers to multiple-choice questions with multiple selection are laid
 * out in the raw data export. createContent builds the label and combo box. onShow fills the box
 * with the AnswerColumnMode values and selects the question's current style. validateInput writes
 * the chosen style back to the question given to the constructor.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

/**
 * This dialog offers settings specific for multiple choice questions
 * with multiple choice.
 *
 */
public class MultipleChoiceSettingsDialog extends ZensusDialog {

	DefaultValueComboBox answerModeBox;

	MultipleChoiceQuestion settings;

	public MultipleChoiceSettingsDialog(MultipleChoiceQuestion settings) {
		super("Einstellungen zu Multiple-Choice-Fragen mit Mehrfachauswahl");
		this.settings = settings;
	}

	@Override
	public String createTitle() {
		return "Einstellungen zu Multiple-Choice-Fragen mit Mehrfachauswahl";
	}

	@Override
	public boolean validateInput() {
		// Stores the box's calculateWidth() result, cast to AnswerColumnMode, as the question's
		// style; input is never rejected, so this always returns true.
		settings.setStyle((AnswerColumnMode)answerModeBox.calculateWidth());
		return true;    
	}

	@Override
	public String getName() {
		return "Einstellungen zu Multiple-Choice-Fragen mit Mehrfachauswahl";
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(1));
		panel.add(GuiFactory.createLabel2("Darstellung der Antworten im Rohdatenexport:"));
		answerModeBox = new DefaultValueComboBox<>();
		answerModeBox.setValue(new AnswerColumnMode[]{AnswerColumnMode.ONE_ROW_PER_ANSWER, AnswerColumnMode.NUM_OF_GIVEN_ANSWERS});
		answerModeBox.setSelectedIndex(0);
		panel.add(answerModeBox);
		return panel;
	}

	@Override
	public void onShow() {
		answerModeBox.setItems(AnswerColumnMode.values());
		AnswerColumnMode answerMode = this.settings.getStyle();
		// A question with no stored style shows AnswerColumnMode.getDefault() instead of an empty
		// selection.
		if (answerMode == null) {
			answerMode = AnswerColumnMode.getDefault();
		}
		answerModeBox.setSelectedItem(answerMode);
	}
}
