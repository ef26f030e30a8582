/*
 * Edits the participant id number question and its display. layoutPanel must run before load, save
 * or setControlsEnabled, because it creates every control they use. load copies question index 0
 * and the participant id model into the controls. save writes them back, persists both and, in
 * questionnaire mode, rebuilds the page break after the id. The digit spinners stay within 2..12
 * with min never above max, and changing the layout combo swaps the instruction text between two
 * stock wordings.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Dimension;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;

/**
 * Shows or creates GUI elements for the participant self identification.
 */
public class ParticipantIdentPanel {

	private SpinnerField minDigits;
	private SpinnerField maxDigits;
	private JTextField matrikelDisplayField;
	private JTextArea titleField;
	private AutoSizeComboBox displayCombo;
	private DefaultValueComboBox<TextAlignment> instructionEditor;
	private RadioOption yesButton;
	private RadioOption noButton;
	/**
	 * Decides whether the yes/no page-break buttons exist; they stay null otherwise, so every use
	 * of them checks this flag.
	 */
	private boolean questionnaireMode;

	public ParticipantIdentPanel(boolean questionnaireMode) {
		this.questionnaireMode = questionnaireMode;
	}

	/**
	 * Show data in the GUI.
	 */
	public void load() {
		Frage participantIdFormField = KlausApplication.getQuestionByIndex(0);

		// Min digits is raised to at least 2, the spinner's lower bound.
		minDigits.setValue(Math.max(2, participantIdFormField.getMinValue()));
		// For RECO the stored max goes through Stuff.toDisplayRange, mirroring Stuff.maxForDigits
		// in save; for the matrix layout the stored max is used as it is. Either way the spinner
		// gets at most 12.
		long maxValue = participantIdFormField.getEffectiveLayout() == NumberQuestionLayout.RECO ?
				Stuff.toDisplayRange(participantIdFormField.getMaxValue()) :
				participantIdFormField.getMaxValue();
		maxDigits.setValue(Math.min(12, maxValue));

		titleField.setText(participantIdFormField.getLabel(Language.CANONICAL_LANGUAGE));

		instructionEditor.setValues(participantIdFormField.getAllowedAlignments(Application.getDatabase().getQuestionnaire(QuestionnaireKind.NORMAL)),
				participantIdFormField.getPaperAlignment());

		matrikelDisplayField.setText(KlausApplication.getParticipantIdModel().getTextFor(Language.CANONICAL_LANGUAGE));

		// An existing questionnaire page break in the id block selects yes; none selects no.
		if (questionnaireMode) {
			if (!KlausApplication.getParticipantIdModel().getRootBlock().getPageBreakLanguageMap(PageBreakScope.QUESTIONNAIRE).isEmpty()) {
				yesButton.setSelected(true);
			} else {
				noButton.setSelected(true);
			}
		}

		// Combo index 0 is RECO; for the matrix layout, startsWithOne picks index 2 ("1234567890")
		// over index 1 ("0123456789").
		if (participantIdFormField.getEffectiveLayout() == NumberQuestionLayout.RECO) {
			displayCombo.setSelectedIndex(0);
		} else {
			displayCombo.setSelectedIndex(participantIdFormField.startsWithOne() ? 2 : 1);
		}
	}

	/**
	 * Transfer the information from the GUI to the internal data store and save it permanently.
	 */
	public void save() {
		KlausApplication.getParticipantIdModel().setTextFor(Language.CANONICAL_LANGUAGE, matrikelDisplayField.getText());

		Frage participantIdFormField = KlausApplication.getQuestionByIndex(0);

		participantIdFormField.setTextRep(titleField.getText());
		participantIdFormField.setWeight(0);
		// Only index 0 means RECO; both digit orders map to the matrix layout and are told apart
		// by startsWithOne below.
		NumberQuestionLayout layout = displayCombo.getSelectedIndex() == 0 ? NumberQuestionLayout.RECO : NumberQuestionLayout.MATRIX;
		participantIdFormField.setNumberLayout(layout);
		participantIdFormField.setMinValue(minDigits.getLong());
		// RECO stores Stuff.maxForDigits of the digit count, while matrix stores the digit count
		// itself, the split that load undoes.
		if (layout == NumberQuestionLayout.RECO) {
			participantIdFormField.setMaxValue(Long.valueOf(Stuff.maxForDigits(maxDigits.getInt())));
		} else {
			participantIdFormField.setMaxValue((long) maxDigits.getInt());
			// startsWithOne is only written for the matrix layout; with RECO the previous value
			// stays.
			participantIdFormField.setStartsWithOne("1234567890".equals(displayCombo.getSelectedItem()));
		}
		participantIdFormField.setPaperAlignment(instructionEditor.calculateWidth());
		participantIdFormField.save();

		// In questionnaire mode the page break after the id number is set anew: "no" leaves none,
		// "yes" puts one behind the id number question.
		if (questionnaireMode) {
			QuestionBlock3 idBlock = KlausApplication.getParticipantIdModel().getRootBlock();
			idBlock.resetPageBreaks();
			if (yesButton.isSelected()) {
				idBlock.addPageBreak(2, PageBreakScope.QUESTIONNAIRE, Collections.singleton(Language.getDefaultLanguage()));
			}
			idBlock.save();
		}

		// The participant id model is saved last, after the question and the page-break block.
		KlausApplication.getParticipantIdModel().saveChanges();
	}

	/**
	 * Switching to RECO while the title still holds the stock marking instruction swaps in the
	 * stock RECO one, and leaving RECO does the reverse. Text the user has changed is not
	 * replaced.
	 */
	private void updateInstructionText() {
		String originalText = KlausApplication.getQuestionByIndex(0).getLabel(Language.CANONICAL_LANGUAGE);
		String recoValue = Messages.getString("numberquestionlayout.reco"); //$NON-NLS-1$
		String recoReplacement = Messages.getString("klaus.de.instruction.reco.idno"); //$NON-NLS-1$
		String numberLines = Messages.getString("klaus.de.instruction.mark.idno"); //$NON-NLS-1$

		String txt = titleField.getText();

		if (displayCombo.getSelectedItem().equals(recoValue) && txt.equals(numberLines)) {
			titleField.setText(recoReplacement);
		} else if (!displayCombo.getSelectedItem().equals(recoValue) && txt.equals(recoReplacement)) {
			titleField.setText(numberLines);
		} else if (originalText.equals(txt)) {
			titleField.setText(originalText);
		}
	}

	/**
	 * Create components and layout them.
	 *
	 * @param panel    targeted panel
	 */
	public void layoutPanel(JPanel panel) {
		minDigits = GuiFactory.createNumberSpinner(5, 2, 12, null);

		// Keeps min at least 2 and pushes max up when min passes it; for example, min 8 with max 7
		// sets max to 8.
		minDigits.addChangeListener(e -> {
			minDigits.setValue(Math.max(2, minDigits.getInt()));
			if (minDigits.getInt() > maxDigits.getInt()) {
				maxDigits.setValue(minDigits.getInt());
			}
		});
		minDigits.setMaximumSize(minDigits.getPreferredSize());

		maxDigits = GuiFactory.createNumberSpinner(7, 2, 12, null);

		// Mirrors the min listener: caps max at 12 and pulls min down when max drops below it; for
		// example, max 3 with min 5 sets min to 3.
		maxDigits.addChangeListener(e -> {
			maxDigits.setValue(Math.min(12, maxDigits.getInt()));
			if (maxDigits.getInt() < minDigits.getInt()) {
				minDigits.setValue(maxDigits.getInt());
			}
		});
		maxDigits.setMaximumSize(maxDigits.getPreferredSize());

		JLabel countLabel = GuiFactory.createLabel2(Messages.getString("participantselfident.num.digits")); //$NON-NLS-1$
		displayCombo = GuiFactory.createActionBox((ValueChangeListener) null);
		displayCombo.addItem(Messages.getString("numberquestionlayout.reco")); //$NON-NLS-1$
		displayCombo.addItem("0123456789"); //$NON-NLS-1$
		displayCombo.addItem("1234567890"); //$NON-NLS-1$
		displayCombo.setSelectedIndex(0);
		displayCombo.setPrototypeToLongest();
		// Every layout change may rewrite the instruction text in titleField.
		displayCombo.addActionListener(e -> updateInstructionText());

		JLabel fieldTypeLabel = GuiFactory.createLabel2(Messages.getString("participantselfident.col.matrikeldisplay")); //$NON-NLS-1$
		matrikelDisplayField = GuiFactory.createSizedField(35, 100);
		matrikelDisplayField.setMaximumSize(matrikelDisplayField.getPreferredSize());

		JLabel titleLabel = GuiFactory.createLabel2(Messages.getString("participantselfident.title.field")); //$NON-NLS-1$
		titleField = GuiFactory.createTextArea(5, 60, null);
		titleField.setMaximumSize(titleField.getPreferredSize());
		JScrollPane titleScrollPane = GuiFactory.createScrollPane(titleField, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		titleScrollPane.setPreferredSize(titleField.getPreferredSize());
		titleScrollPane.setMaximumSize(titleField.getMaximumSize());
		titleScrollPane.setMinimumSize(titleField.getMinimumSize());

		JLabel instructionEditorLabel = GuiFactory.createLabel2(Messages.getString("participantselfident.ti.instruction")); //$NON-NLS-1$
		instructionEditor = GuiFactory.createEnumSelector((ValueChangeListener) null);
		instructionEditor.setBackground(Application.getConfig().getBackgroundColor());

		// The page-break buttons are created only in questionnaire mode; the group makes yes and
		// no exclusive.
		if (questionnaireMode) {
			yesButton = GuiFactory.createOptionField(Messages.getString("generic.dialog.yes")); //$NON-NLS-1$
			noButton = GuiFactory.createOptionField(Messages.getString("generic.dialog.no")); //$NON-NLS-1$
			ButtonGroup pageBreakGroup = new ButtonGroup();
			pageBreakGroup.add(yesButton);
			pageBreakGroup.add(noButton);
		}

		JSpinner minDigitsSpinner = minDigits.getSpinner();
		// Both spinners get the same fixed preferred and minimum size so they line up.
		minDigitsSpinner.setPreferredSize(new Dimension(100, 22));
		minDigitsSpinner.setMinimumSize(new Dimension(100, 22));
		JSpinner maxDigitsSpinner = maxDigits.getSpinner();
		maxDigitsSpinner.setPreferredSize(new Dimension(100, 22));
		maxDigitsSpinner.setMinimumSize(new Dimension(100, 22));

		// Each following row adds a right-aligned label and then its control; the blank label and
		// the heading each span two cells.
		panel.add(GuiFactory.createLabel(), new CC().span(2, 1));
		panel.add(GuiFactory.createLabel(Messages.getString("participantselfident.ti.heading"), GuiFonts.BODY_BOLD_FONT), new CC().span(2, 1)); //$NON-NLS-1$

		panel.add(countLabel, new CC().alignX("right")); //$NON-NLS-1$
		panel.add(GuiFactory.createLabel2(Messages.getString("participantselfident.num.mindigits")), new CC().split(4)); //$NON-NLS-1$
		panel.add(minDigitsSpinner);
		panel.add(GuiFactory.createLabel2(Messages.getString("participantselfident.num.maxdigits"))); //$NON-NLS-1$
		panel.add(maxDigitsSpinner);

		panel.add(titleLabel, new CC().alignX("right")); //$NON-NLS-1$
		panel.add(matrikelDisplayField);

		panel.add(fieldTypeLabel, new CC().alignX("right")); //$NON-NLS-1$
		panel.add(displayCombo, new CC().split(2));
		panel.add(GuiFactory.createButton(Messages.getString("participantselfident.col.matrikeldisplay"), //$NON-NLS-1$
				Messages.getString("participantselfident.col.matrikeldisplay.help"))); //$NON-NLS-1$

		panel.add(instructionEditorLabel, new CC().alignX("right")); //$NON-NLS-1$
		panel.add(titleScrollPane);

		panel.add(GuiFactory.createLabel2(Messages.getString("participantselfident.instructionalignment")), new CC().alignX("right")); //$NON-NLS-1$ //$NON-NLS-2$
		panel.add(instructionEditor);

		JLabel pageBreakLabel = GuiFactory.createLabel2(Messages.getString("participantselfident.la.insert.pagebreak.after.idno")); //$NON-NLS-1$
		panel.add(pageBreakLabel, new CC().alignX("right")); //$NON-NLS-1$
		// The label is always added but only visible in questionnaire mode, while the buttons are
		// added only in that mode.
		pageBreakLabel.setVisible(questionnaireMode);

		if (questionnaireMode) {
			panel.add(yesButton, new CC().split(2));
			panel.add(noButton);
		}
	}

	/**
	 * Enables or disables the input controls.
	 *
	 * @param enabled  true=enable:  let the user do something
	 */
	public void setControlsEnabled(boolean enabled) {
		// Covers both spinners, both text fields and both combo boxes; the page-break buttons keep
		// whatever state they have.
		minDigits.setEnabled(enabled);
		maxDigits.setEnabled(enabled);
		matrikelDisplayField.setEnabled(enabled);
		titleField.setEnabled(enabled);

		displayCombo.setEnabled(enabled);
		instructionEditor.setEnabled(enabled);
	}
}
