/*
 * Builds a pair of radio buttons that decide whether at least one ("eine") or all ("alle") of the
 * chosen answers must match, and writes that choice into the filter for the question. initButtons
 * creates both buttons, puts them in one ButtonGroup, selects "eine" and sets the filter to false.
 * addHintToPanel always shows the buttons centred. addHintRow shows them only for multiple-choice
 * questions.
 */
package SourceFile;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class AnyOrAllQuestion extends AbstractQuestionPanel {
	/** Choose whether one or all of the chosen answers must match. */
	private JRadioButton anyButton, allButton;

	public AnyOrAllQuestion(QuestionnaireFilter filter, Question2 question,
			ResultAggregator evaluator) {
		super(filter, question, evaluator);
	}

	@Override
	protected String getTitle() {
		return "Antworten wählen";
	}

	/**
	 * Initialisiere die Eins/Alle-Buttons
	 *
	 * @param filter
	 *            Bei Umschalten der Buttons anzuwendender Filter
	 * @param question
	 *            betrachtete Frage
	 */
	private void initButtons(final QuestionnaireFilter filter, final Question2 question) {
		// Eins-Button für Eins-oder-mehr-Auswahl sowie Multiple Choice-Fragen
		anyButton = new JRadioButton("eine"); //$NON-NLS-1$
		anyButton.setToolTipText("Mindestens eine der hier gewählten"
				+ " Antwortoptionen wurde angekreuzt."); //$NON-NLS-1$
		// Alles-Button für Alle-Auswahl und Multiple Choice-Fragen
		allButton = new JRadioButton("alle"); //$NON-NLS-1$
		allButton.setToolTipText("Alle hier gewählten" //$NON-NLS-1$
				+ " Antwortoptionen wurden angekreuzt."); //$NON-NLS-1$
		// Listener
		anyButton.addActionListener(e -> filter.setIncluded(question, allButton.isSelected()));
		allButton.addActionListener(e -> filter.setIncluded(question, allButton.isSelected()));
		ButtonGroup cbGroup = new ButtonGroup();
		cbGroup.add(anyButton);
		cbGroup.add(allButton);
		anyButton.setSelected(true);
		// setSelected fires no action event, so the filter is set here by hand to match the
		// preselected "eine" button.
		filter.setIncluded(question, false);
		anyButton.setOpaque(false);
		allButton.setOpaque(false);
	}

	@Override
	protected void addHintToPanel(final QuestionnaireFilter filter, final Question2 question,
			JPanel panel) {
		// Each call replaces both button fields and resets the filter to false.
		initButtons(filter, question);
		ScrollablePanel p = new ScrollablePanel(new LC());
		p.setOpaque(false);
		p.add(anyButton, new CC().alignX("center"));
		p.add(allButton, new CC().alignX("center"));
		panel.add(p, new CC().alignX("center"));
	}

	@Override
	protected void addHintRow(QuestionnaireFilter filter, Question2 question, ScrollablePanel p) {
		if (question.getType() == QuestionType4.MULTIPLE_CHOICE_QUESTION) {
			// Empty labels with pushX on both sides take up the spare width, which centres the
			// buttons in the row.
			p.add(new JLabel(), new CC().pushX());
			initButtons(filter, question);
			p.add(anyButton);
			p.add(allButton);
			p.add(new JLabel(), new CC().pushX());
		}
	}
}
