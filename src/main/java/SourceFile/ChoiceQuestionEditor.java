/*
 * Edits multiple-choice questions in a Swing form whose selection-mode box (single, multi or
 * Kprim) drives the rest of the form. createFields builds the widgets and addFields lays them out,
 * so both must run before resetFields, loadQuestion or any save. loadQuestion fills the widgets
 * from a question, while saveQuestion writes them back into an existing question and buildQuestion
 * makes a new one. The loading paths wrap their updates in disableChanges/enableChanges so that
 * listeners do not write into the question while it is being filled. getFormatHint returns
 * blocking errors, and getHint can open a confirmation dialog that changes the mode or the stored
 * flags.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.layout.CC;

/**
 * Editor for multiple choice questions.
 */
public class ChoiceQuestionEditor extends MathQuestionEditor {
	
	private static final Logger LOG7 = Logger.getLogger(ChoiceQuestionEditor.class.getName());
	
	private static final String SINGLE_LABEL = Messages.getString("exammceditor.singleselection");
	private static final String MULTI_LABEL = Messages.getString("exammceditor.multipleselection");
	private static final String KPRIM_LABEL = Messages.getString("exammceditor.kprim");
	
	private MultipleChoiceQuestion question;
	// gui elements
	private SpaceKeyToggle answersPanel;
	private ListenedCheckBox codingCheckBox;
	private SpinnerField pointsField;
	private AutoSizeComboBox selectionModeBox;
	private DefaultValueComboBox<McQuestionLayout> layoutBox;
	// variables for handling changes to question from other classes
	private boolean allowTypeChange = true;
	/**
	 * Static, so every editor instance shares one dialog panel and its checkbox state.
	 */
	private static final MultiAnswerNoticePanel multiNoticePanel = new MultiAnswerNoticePanel();
	/**
	 * Records that the user kept single mode despite several correct answers while creating;
	 * buildQuestion stores it as the randomized flag.
	 */
	private boolean keepSingle;
	/**
	 * Captured at load time so that, during a running online exam, getFormatHint can reject a
	 * switch between one and several checked answers.
	 */
	private boolean initiallySingle;

	public ChoiceQuestionEditor(boolean addRemoveRefs, boolean simpleMode, boolean creating) {
		super(addRemoveRefs, simpleMode, false, creating);
	}

	@Override
	public void resetFields() {
		super.resetFields();
		disableChanges();
		answersPanel.clearAnswers();
		if (creating) {
			// New questions start with marking only if a first catalog exists and has marking
			// enabled.
			answersPanel.setMarked(SingleCatalogDesigner.getFirstCatalog() != null
				&& SingleCatalogDesigner.getFirstCatalog().isMarkingEnabled());
			answersPanel.setChecked(hasKprimAnswers());
		}
		pointsField.setValue(1.0);
		selectionModeBox.setSelectedIndex(0);
		codingCheckBox.setSelected(false);
		
		KlausurView.setPreviewHeader("");
		KlausurView.setPreviewFooter("");
		keepSingle = false;
		enableChanges();
	}

	public void loadQuestion(MultipleChoiceQuestion question) {
		super.showItem(question);
		disableChanges();
		this.question = question;
		answersPanel.setQuestion(question);
		// Checking is switched on only when the catalog already uses Kprim scores and this
		// question is not itself Kprim.
		answersPanel.setChecked(hasKprimAnswers() && !question.isKPrim());
		
		initiallySingle = answersPanel.getCheckedCount() == 1;
		
		pointsField.setValue(question.getMaxAnswersAsDouble());
		fillSelectionModes(question);
		/* actualize preview */
		KlausurView.setPreviewLines(answersPanel.getAnswers());
		codingCheckBox.setSelected(question.isPrintable());
		enableChanges();
	}

	/**
	 * Scans the first catalog's score tables for a Kprim KO_TRUE or KO_FALSE code and stops at the
	 * first hit; with no catalog it returns false.
	 */
	private static boolean hasKprimAnswers() {
		Survey catalog = SingleCatalogDesigner.getFirstCatalog();
		if (catalog == null) {
			return false;
		}
		for (AbstractQuestion question : catalog.getQuestions()) {
			if (question.hasScoreTable()) {
				Map scores = question.getScoreTable().getScores();
				if (scores.containsValue(AnswerState.KO_TRUE.getCode())
					|| scores.containsValue(AnswerState.KO_FALSE.getCode())) {
					return true;
				}
			}
		}
		return false;
	}

	private void fillSelectionModes(MultipleChoiceQuestion question) {
		boolean multiInitially = question.isScoreEnabled();
		boolean kprimInitially = question.isKPrim();

		String initialString = selectionLabel(multiInitially, kprimInitially);

		selectionModeBox.clearItems();

		// When type changes are not allowed, a Kprim question offers only the Kprim label, and any
		// other question offers only single and multi.
		if (allowTypeChange || !question.isKPrim()) {
			selectionModeBox.addItem(SINGLE_LABEL);
			selectionModeBox.addItem(MULTI_LABEL);
		}
		if (allowTypeChange || question.isKPrim()) {
			selectionModeBox.addItem(KPRIM_LABEL);
		}
		// The initial label comes from the question's score-enabled and Kprim flags, with Kprim
		// taking precedence over multi.
		selectionModeBox.setSelectedItem(initialString);
	}

	private static String selectionLabel(boolean multi, boolean kprim) {
		if (kprim) {
			return KPRIM_LABEL;
		}
		if (multi) {
			return MULTI_LABEL;
		}
		return SINGLE_LABEL;
	}

	@Override
	protected void addFields(MigPanel panel) {
		super.addFields(panel);
		panel.add(GuiFactory.createSectionLabel(Messages.getString("mceditor.answers")), new CC().alignY("top"));
		panel.add(answersPanel.getComponent(), GROW_PUSH);
		// The answer-coding row and the layout row are hidden when the online-portal feature is
		// allowed; the layout row also needs an existing question.
		if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			GuiFactory.addRow(panel, Messages.getString("exammceditor.answercoding"));
			panel.add(codingCheckBox, new CC().split(3));
			panel.add(new JLabel(), new CC().growX().pushX());
			panel.add(GuiFactory.createButton(Messages.getString("exammceditor.answercoding"),
						Messages.getString("exammceditor.he.answercoding")));
		}
		GuiFactory.addRow(panel, Messages.getString("exammceditor.selectionmode"));
		panel.add(selectionModeBox, GROW_X);
		if (!creating && !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
			GuiFactory.addRow(panel, Messages.getString("exammceditor.choosenanswerlayout"));
			panel.add(layoutBox, GROW_X);
		}
		GuiFactory.addRow(panel, Messages.getString("exameditor.points"));
		panel.add(pointsField.getSpinner(), GROW_X);
	}

	protected void addAnswerListener() {
		answersPanel.addChangeListener(actionEvent -> KlausurView.setPreviewLines(answersPanel.getAnswers()));
	}

	public void refreshStatus(String header) {
		KlausurView.setPreviewHeader(header);
		KlausurView.setPreviewLines(answersPanel.getAnswers());
	}

	@Override
	public void createFields() {
		super.createFields();
		
		if (!creating) {
			// The layout box exists only when editing an existing question, so code that uses it
			// must check for null.
			layoutBox = GuiFactory.createSelector(McQuestionLayout.class, listener);
		}
		answersPanel = new SpaceKeyToggle(new CellModel(listener));
		pointsField = GuiFactory.createNumberSpinner(1.0, 0.0, 150.0, KlausApplication.getDefaultRounding().getValue(),
			listener);
		StepSnapListener stepSnapListener = new StepSnapListener(1.0);
		pointsField.addChangeListener(stepSnapListener);
		
		// the combo box is sized to the longest label
		String biggestString = SINGLE_LABEL;
		// Ties keep the earlier label: for label lengths 10, 12 and 12, MULTI_LABEL is used to
		// size the box.
		int maxCount = biggestString.length();
		if (MULTI_LABEL.length() > maxCount) {
			biggestString = MULTI_LABEL;
			maxCount = biggestString.length();
		}
		if (KPRIM_LABEL.length() > maxCount) {
			biggestString = KPRIM_LABEL;
		}
		selectionModeBox = GuiFactory.createActionBox(listener, biggestString);
		selectionModeBox.addItem(SINGLE_LABEL);
		selectionModeBox.addItem(MULTI_LABEL);
		selectionModeBox.addItem(KPRIM_LABEL);
		selectionModeBox.addActionListener(actionEvent -> {
			
			// Because layoutBox is null while creating, this null check also ensures the question
			// field is set before it is used.
			if(layoutBox != null) {
				/*
				 * Kprim layout
				 */
				if ((selectionModeBox.getSelectedItem() == KPRIM_LABEL)) {
					layoutBox.setItemList(McQuestionLayout.getKprimLayouts());
				} else {
					layoutBox.setItemList(McQuestionLayout.getAvailable());
				}
				
				// The Kprim flag is written only for user selections; while loading, the change
				// switch is off.
				if (changesEnabled) {
					question.setKPrim((selectionModeBox.getSelectedItem() == KPRIM_LABEL));
				}
				layoutBox.setValues(question.toOptions(false), question.getDisplayOptions());
			}
		});
		// Kprim questions are never marked, and they do not get Kprim checking either, because the
		// checks below both require a non-Kprim selection.
		selectionModeBox.addActionListener(actionEvent -> {
			boolean b = ((SingleCatalogDesigner.getFirstCatalog() != null)
				&& SingleCatalogDesigner.getFirstCatalog().isMarkingEnabled())
				&& (selectionModeBox.getSelectedItem() != KPRIM_LABEL);
			answersPanel.setMarked(b);
			answersPanel.setChecked((selectionModeBox.getSelectedItem() != KPRIM_LABEL) && hasKprimAnswers());
		});
		codingCheckBox = GuiFactory.createOptionBox(listener, false);
		addAnswerListener();
	}

	@Override
	protected ImageIcon getIcon() {
		return QuestionType2.MCHOICE.getIcon();
	}

	@Override
	public String getTypeName() {
		return QuestionType2.MCHOICE.getLabel();
	}

	public MultipleChoiceQuestion buildQuestion() {
		Object selectedMode = selectionModeBox.getSelectedItem();
		// A null selection compares as not multi, which gives SINGLE mode and a question without
		// Kprim.
		boolean multi = Messages.equalsCollated(MULTI_LABEL, selectedMode == null ? null : selectedMode.toString());
		MultipleChoiceQuestion question = new MultipleChoiceQuestion(getQuestionText(), language,
			answersPanel.getAnswers(), answersPanel.getAnswerScores(), null, null, false,
			multi ? MultiSelectMode.MULTI : MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
		question.setWeight(pointsField.getDouble());
		question.setKPrim(Messages.equalsCollated(KPRIM_LABEL, selectedMode == null ? null : selectedMode.toString()));
		question.setPrintable(codingCheckBox.isSelected());
		applyAlignment(question);
		question.setRandomized(keepSingle);
		return question;
	}

	public void saveQuestion(MultipleChoiceQuestion multipleChoiceQuestion) {
		super.setItem(multipleChoiceQuestion);
		Object selectedItem = selectionModeBox.getSelectedItem();
		// Any selection other than multi, including Kprim, is stored with SINGLE rating.
		multipleChoiceQuestion.setRating(selectedItem == MULTI_LABEL ? MultiSelectMode.MULTI : MultiSelectMode.SINGLE);
		multipleChoiceQuestion.setKPrim(selectedItem == KPRIM_LABEL);
		List values = answersPanel.getAnswers();
		multipleChoiceQuestion.setAnswers(values);
		multipleChoiceQuestion.setAnswerScores(answersPanel.getAnswerScores());
		multipleChoiceQuestion.setWeight(pointsField.getDouble());
		multipleChoiceQuestion.setDisplayOptions(layoutBox.getSelectedValue());
		multipleChoiceQuestion.setPrintable(codingCheckBox.isSelected());
		if (selectedItem == MULTI_LABEL) {
			((MultipleChoiceQuestion) item).setRandomized(false);
		}
		bindValue(multipleChoiceQuestion, multipleChoiceQuestion.getBoundValue());
	}

	@Override
	public String getFormatHint() {
		/*
		 * Basic validations
		 */
		final String basicHint = super.getFormatHint();
		if (basicHint != null) {
			return basicHint;
		}
		Object selectedItem = selectionModeBox.getSelectedItem();
		boolean isSingle = selectedItem == SINGLE_LABEL;
		boolean isMulti = selectedItem == MULTI_LABEL;
		refreshStatus(getQuestionText());
		// A single preview text is shown wrapped as HTML; otherwise the first five entries fill
		// the answer-error message.
		if (needsFormulaCheck()) {
			final String[] contentLines = KlausurView.getPreviewTexts();
			if (contentLines != null) {
				if (contentLines.length == 1) {
					return HtmlTags.wrapHtml(contentLines[0]);
				}
				return Messages.getString("exammceditor.er.mathml.answer.incorrect", contentLines[0], contentLines[1],
					contentLines[2], contentLines[3], contentLines[4]);
			}
		}
		List values = answersPanel.getAnswers();
		// The minimum answer count is 1 when KlausMain allows single answers and 2 otherwise; for
		// example, two answers with a minimum of 2 pass.
		int min = KlausMain.allowsSingleAnswer() ? 1 : 2;
		if (values.size() < min) {
			return Messages.getString("exammceditor.er.mintwoanswers", min);
		}
		final int checked = answersPanel.getCheckedCount();
		/* Wenn bereits die Onlineprüfung läuft, darf nicht von single auf multichoice bzw. von multichoice auf single umgeschaltet werden
		 */
		if (KlausApplication.isOnlineExamActive() && !creating) {
			// A question loaded with exactly one checked answer fails here if it now has two or
			// more checked answers.
			if (initiallySingle && checked > 1) {
				return String
					.format("%s kann nicht in %s umgewandelt werden, wenn die Onlineprüfung begonnen hat.", SINGLE_LABEL,
						MULTI_LABEL);
			}
			if (!initiallySingle && checked == 1) {
				return String
					.format("%s kann nicht in %s umgewandelt werden, wenn die Onlineprüfung begonnen hat.", MULTI_LABEL,
						SINGLE_LABEL);
			}
		}
		if (isSingle && checked == 0) {
			return Messages.getString("exammceditor.er.minonecorrect");
		}
		// Neutral answers are rejected only in multi mode; single mode accepts them.
		if (isMulti && answersPanel.hasNeutralAnswers()) {
			return Messages.getString("exammceditor.er.multinotsupportsneutral");
		}
		return null;
	}

	@Override
	public String getHint() {
		/*
		 * Check if there are nay errors
		 */
		String baseHint = getFormatHint();
		if (baseHint != null) {
			return baseHint;
		}
		/*
		 * If multi, there is not warnign
		 */
		Object selected = selectionModeBox.getSelectedItem();
		if (selected != SINGLE_LABEL) {
			return null;
		}
		/*
		 * BAler nur, wenn nicht zufällschaltung gesetzt wurde und mehrere richtig sind
		 */
		if (!creating && ((MultipleChoiceQuestion) item).isRandomized()) {
			return null;
		}
		/*
		 * Abfrage if multiple checked
		 */
		int checked = answersPanel.getCheckedCount();
		if (checked < 2 || answersPanel.hasNeutralAnswers()) {
			return null;
		}
		// The stored do-not-show-again preference suppresses the dialog completely.
		if (RecoParams.klausMcSglMa.getBoolean((TextStore) Application.getDatabase())) {
			return null;
		}
		/*
		 * Abfrage, obs als multichoice gespeichert werden soll
		 */
		boolean saveAsMulti = JOptionPane.showConfirmDialog(Application.getMainFrame(), multiNoticePanel,
			Messages.getString("exammceditor.ti.singlesel-multi.true.answers"),
			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		// The checkbox choice is persisted whether the user answers yes or no.
		multiNoticePanel.saveShowAgainChoice();
		// Yes switches the mode to multi; no marks an existing question randomized, or sets
		// keepSingle for a new one so that buildQuestion carries the choice.
		if (saveAsMulti) {
			selectionModeBox.setSelectedItem(MULTI_LABEL);
		} else if (!creating) {
			((MultipleChoiceQuestion) item).setRandomized(true);
		} else {
			keepSingle = true;
		}
		// user has been alerted
		return null;
	}

	@Override
	public void setReadOnly(boolean isNew) {
		super.setReadOnly(isNew);
		pointsField.setEnabled(true);
		// Changing the mode is blocked while an online exam is running, even though points stay
		// editable.
		selectionModeBox.setEnabled(!KlausApplication.isOnlineExamActive());
		allowTypeChange = isNew;
		boolean examLocked = KlausApplication.getExamModel().isLocked();
		codingCheckBox.setEnabled(!examLocked);
		// A new question's editor has no layout box.
		if (layoutBox != null) {
			layoutBox.setEnabled(!examLocked);
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		pointsField.commitChange();
	}

	@Override
	public void onItemChecked(ExamCourse selection, boolean checked) {
		// The points spinner steps by the selected course's value.
		pointsField.setStepSize(selection.getValue());
	}

	@Override
	public void showItem(AbstractQuestion question) {
		// showItem and setItem(Item) load a question into the form, while
		// setItem(AbstractQuestion) and saveItem save the form into the question; the two setItem
		// overloads therefore work in opposite directions.
		loadQuestion((MultipleChoiceQuestion) question);

	}

	@Override
	public void setItem(AbstractQuestion question) {
		saveQuestion((MultipleChoiceQuestion) question);

	}

	@Override
	public void saveItem(Item item) {
		saveQuestion((MultipleChoiceQuestion) item);
	}

	@Override
	public void setItem(Item item) {
		loadQuestion((MultipleChoiceQuestion) item);
	}
	
	@Override
	public Item getDefaultItem() {
		// A default item is a new question built from the current form state.
		return buildQuestion();
	}
	
}
