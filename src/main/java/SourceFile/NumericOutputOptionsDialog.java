/*
 * Lets the user choose the output format (NumberColumnFormat) of a numeric or placeholder
 * question. setQuestion must be called before the dialog is shown or confirmed. onShow then builds
 * the allowed formats and the preselected value from the question. validateInput writes the
 * selection back into the question's display mode or layout.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

/**
 * This dialog offers settings specific for numeric questions and placeholder questions.
 */
public class NumericOutputOptionsDialog extends ZensusDialog {

	private AbstractQuestion<?> question;

	private DefaultValueComboBox<NumberColumnFormat> outputBox;

	public NumericOutputOptionsDialog() {
		super("Ausgabeoptionen für Zahlenwertfragen und Platzhalterfragen");
	}

	public void setQuestion(AbstractQuestion<?> question) {
		this.question = question;
	}

	@Override
	public String getName() {
		return "Ausgabeoptionen für Zahlenwertfragen und Platzhalterfragen";
	}

	@Override
	public String createTitle() {
		return getName();
	}

	@Override
	public JComponent createContent() {
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2));
		panel.add(GuiFactory.createLabel2("Ausgabe:"));
		outputBox = new DefaultValueComboBox<>();
		panel.add(outputBox);
		return panel;
	}

	@Override
	public boolean validateInput() {
		// Always returns true; a question that is neither numeric nor a placeholder is left
		// unchanged.
		if (question.isNumeric()) {
			question.asNumeric().setDisplayMode(outputBox.calculateWidth());
		} else if (question.isPlaceholderQuestion()) {
			question.asPlaceholderQuestion().setLayout(outputBox.calculateWidth());
		}
		return true;
	}



	@Override
	public void onShow() {
		List<NumberColumnFormat> options = new ArrayList<>();
		NumberColumnFormat selected;
		boolean formatting;
		if (question.isNumeric()) {
			selected = question.asNumeric().getDisplayMode();
			formatting = question.asNumeric().hasLabelTexts();
			// Only numeric questions offer ONE_INT, so numeric questions get three options and
			// placeholder questions two, always in the order ONE_INT, ONE_PER_HASHGROUP,
			// FORMATTED.
			options.add(NumberColumnFormat.ONE_INT);
		} else if (question.isPlaceholderQuestion()) {
			selected = question.asPlaceholderQuestion().getLayout();
			// Placeholder questions always count as formatted; numeric ones do so only when
			// they have a format string (input mask).
			formatting = true;
		} else {
			throw new IllegalArgumentException("Unknown question type: " + question.getType());
		}

		options.add(NumberColumnFormat.ONE_PER_HASHGROUP);
		options.add(NumberColumnFormat.FORMATTED);

		// The box's default value comes from the formatting flag via
		// NumberColumnFormat.fromFormattedFlag, separately from the currently stored selection.
		outputBox.setOptions(options, NumberColumnFormat.fromFormattedFlag(formatting), selected);
	}

}
