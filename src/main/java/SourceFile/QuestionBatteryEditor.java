/*
 * Edits a question battery: a heading, an introduction, one answer list shared by several question
 * texts, a refusal answer and a column layout. createFields builds the widgets and addFields
 * places them, so createFields has to run first. loadBattery fills the widgets from an Overlay,
 * saveBattery writes them back into an existing Overlay, and buildBattery creates a new one from
 * them. getFormatHint checks the input before saving; in full-width mode it compares against the
 * originalAnswers, refusalAnswer and questionMap snapshots taken by loadBattery. The selected
 * column layout caps how many questions and answers the two tables accept.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelListener;

import net.miginfocom.layout.CC;

public class QuestionBatteryEditor extends AbstractBlockEditor
{
	
	/*
	 * UI-Komponenten
	 */
	
	public QuestionBatteryEditor(boolean readOnly, boolean forABox, boolean fullWidth, boolean showType)
	{
		super(readOnly, forABox, fullWidth, showType);
	}
	
	private JLabel idLabel2;
	
	private TextArea headingField;
	
	private JScrollPane headingScroll;
	
	private ListenedCheckBox showHeadingCheckBox;
	
	private TextAreaWithToolbar introEditor;
	
	private TextArea notesField;
	
	private CheckBox mandatoryCheckBox;
	
	private CheckBox tutorialCheckBox;
	
	private ListenedCheckBox multiAnswerCheckBox;
	
	private IconButton changeTypeButton;
	
	private QuestionComboBox<ColumnLayout> layoutCombo;
	
	private QuestionPanel questionsEditor;
	
	private AnswerElementPanel answersEditor;
	
	private TextField2 refusalField;
	
	/**
	 * Answer texts as loaded, captured by loadBattery only in full-width mode; getFormatHint uses
	 * them to reject removing or reordering answers.
	 */
	private List<String> originalAnswers;
	
	/**
	 * Refusal text at load time, held as null when it was empty; also set only in full-width mode.
	 */
	private String refusalAnswer;
	
	/**
	 * Question text to question, filled in battery order by loadBattery; its key order serves as
	 * the original question order in getFormatHint. Two questions with the same text share one
	 * key, so the map can be smaller than the battery.
	 */
	private LinkedHashMap<String, MultipleChoiceQuestion> questionMap = new LinkedHashMap<>();
	
	private QuestionTableModel questionTableModel;
	
	private DAnswerTableModel answerTableModel;
	
	/**
	 * Set by onValueSet; resetFields takes the tutorial default from it.
	 */
	private QuestionBlock parentBlock;
	
	
	
	/*
	 * UI-Methoden
	 */
	
	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		// idLabel2 is only created in createFields under this same condition, so the two checks
		// must stay in step.
		if (SwingHelpers.getSuppressDialogs())
		{
			ComponentFactory.addRow(panel, "Heading-DB-ID");
			panel.add(idLabel2);
		}
		ComponentFactory.addRow(panel, Messages.getString("qbeditor.heading"));
		panel.add(headingScroll, new CC().grow().push().minHeight("50"));
		// In full-width mode the heading toggle, mandatory, multiple-answer, type-change and
		// tutorial rows are left out.
		if (!isFullWidth())
		{
			ComponentFactory.addRow(panel, Messages.getString("qbeditor.showheadingonquestionnaire"));
			panel.add(showHeadingCheckBox);
		}
		// The notes field is created here rather than in createFields, so it stays null while
		// creating or when notes are disabled; every later use null-checks it.
		if (!creating && Initializer.getSettings().isNotesEnabled())
		{
			panel.add(ComponentFactory.createLabel3("Notizen"), new CC().alignY("top"));
			notesField = ComponentFactory.createTextArea(3, 20, 4000, listener);
			panel.add(ComponentFactory.createScrollPane((Component) notesField), new CC().grow().push().minHeight("50"));
		}
		ComponentFactory.addRow(panel, "Einleitung");
		introEditor.addTo(panel);
		if (!isFullWidth())
		{
			panel.add(ComponentFactory.createLabel2(Messages.getString("questioneditor.mandatory"), Messages.getString("questioneditor.tt.mandatory")));
			panel.add(mandatoryCheckBox);
			ComponentFactory.addRow(panel, "Mehrfachantworten erlaubt");
			// When not creating, the checkbox shares its cell with the type-change button, hence
			// split 2.
			panel.add(multiAnswerCheckBox, new CC().maxWidth("min").split(creating ? 1 : 2));
			if (!creating)
				panel.add(changeTypeButton, new CC().hideMode(1));
			if (Initializer.isFeatureEnabled(Feature.UEBUNGSGRUPPEN))
			{
				panel.add(ComponentFactory.createLabel2(Messages.getString("abstracteditor.tutorial"), Messages.getString("abstracteditor.tt.tutorial")));
				panel.add(tutorialCheckBox);
			}
		}
		ComponentFactory.addRow(panel, "Layout");
		panel.add(layoutCombo, new CC().growX());
		panel.add(ComponentFactory.createLabel2(Messages.getString("dquestionpanel.title")), new CC().alignY("top"));
		panel.add(questionsEditor.getPanel(), new CC().grow().height(":200:"));
		panel.add(ComponentFactory.createLabel2(Messages.getString("mceditor.answers")), new CC().alignY("top"));
		panel.add(answersEditor.getPanel(), new CC().grow().height(":200:"));
		ComponentFactory.addRow(panel, "Verweigerungsantwort");
		panel.add(refusalField, new CC().growX().split(2));
	}
	
	@Override
	public void createFields()
	{
		super.createFields();
		if (SwingHelpers.getSuppressDialogs())
			idLabel2 = ComponentFactory.createLabel3("");
		headingField = ComponentFactory.createTextArea(3, 20, 30000, listener);
		headingScroll = ComponentFactory.createScrollPane((Component) headingField);
		showHeadingCheckBox = ComponentFactory.createOptionBox(listener, false);
		introEditor = createDefaultQuestionPanel();
		mandatoryCheckBox = new CheckBox(listener);
		mandatoryCheckBox.setToolTipText(Messages.getString("questioneditor.tt.mandatory"));
		tutorialCheckBox = new CheckBox(listener);
		tutorialCheckBox.setToolTipText(Messages.getString("abstracteditor.tt.tutorial"));
		layoutCombo = new QuestionComboBox<>(listener, null, null);
		// Picking a layout immediately applies its column limits to both tables.
		layoutCombo.addActionListener((e) -> applyLayout(layoutCombo.getSelectedValue()));
		layoutCombo.setItemArray(ColumnLayout.values(), false);
		
		multiAnswerCheckBox = ComponentFactory.createOptionBox(listener);
		changeTypeButton = ComponentFactory.createButton("ändern");
		// One dialog instance serves every click; when it finishes, the whole survey context is
		// reloaded.
		final CheckboxModeDialog modeDialog = new CheckboxModeDialog();
		modeDialog.setOnFinished(SurveyContext::reloadAll);
		// Works only for a battery already saved with a DB id whose first question also has one.
		// That question is reloaded from the database, the dialog is queued as pending, and only
		// then is a save run.
		changeTypeButton.addActionListener(e -> {
			if (item == null)
				return;
			Overlay battery = (Overlay) item;
			if (battery.getDbId() == null)
				return;
			MultipleChoiceQuestion firstQuestion = battery.getFirstQuestion();
			if (firstQuestion == null)
				return;
			Integer dbId = firstQuestion.getDbId();
			if (dbId == null)
				return;
			modeDialog.setQuestion(Frage.loadFromDB2(dbId));
			SurveyContext.setPendingDialog(modeDialog);
			SurveyContext.runSave(false);
		});
		
		questionTableModel = new QuestionTableModel(listener);
		questionsEditor = new QuestionPanel(questionTableModel);
		// the layout may only be changed while every other layout can still hold all questions and answers
		final TableModelListener tableListener = e -> {
			String newLabel = "";
			int limit = 0;
			boolean enabled = true;
			ColumnLayout selected = layoutCombo.getSelectedValue();
			// The first other layout, in enum order, that fails decides the message, and questions
			// are checked before answers. Example: with 5 questions and some other layout allowing
			// 3 question columns, the combo is disabled and the tooltip reports more than 3
			// "Fragen".
			for (ColumnLayout layout : ColumnLayout.values())
			{
				if (layout == selected)
					continue;
				if (questionTableModel.getEntryCount() > layout.getQuestionColumns())
				{
					newLabel = "Fragen";
					limit = layout.getQuestionColumns();
					enabled = false;
					break;
				}
				if (answerTableModel.getEntryCount() > layout.getAnswerColumns())
				{
					newLabel = "Antworten";
					limit = layout.getAnswerColumns();
					enabled = false;
					break;
				}
			}
			layoutCombo.setEnabled(enabled);
			if (!enabled)
				layoutCombo.setToolTipText(String.format("Das Layout kann nicht geändert werden, da mehr als %d %s vorhanden sind.", limit, newLabel));
			else
				layoutCombo.setToolTipText(null);
		};
		questionTableModel.addTableModelListener(tableListener);
		answerTableModel = new DAnswerTableModel(listener, 12);
		answersEditor = new AnswerElementPanel(answerTableModel);
		// The same listener watches both tables, so a change in either re-evaluates whether the
		// layout may be switched.
		answerTableModel.addTableModelListener(tableListener);
		refusalField = ComponentFactory.createSizedField(20, 100, listener);
		
	}
	
	private void applyLayout(ColumnLayout layout)
	{
		// Called from the combo listener and from loadBattery; it sets both table limits from the
		// layout's columns and then relays out both panels.
		answerTableModel.setMaxEntries(layout.getAnswerColumns());
		questionTableModel.setMaxEntries(layout.getQuestionColumns());
		answersEditor.updateLayout();
		questionsEditor.updateLayout();
	}
	
	@Override
	protected TextAreaWithToolbar createDefaultQuestionPanel()
	{
		TextAreaWithToolbar result = new TextAreaWithToolbar(30000, listener, this, TextStyle2.getAllStyles(), "Einleitung", createQuestionText(), createQuestionText(), null);
		// Tab and Shift+Tab are registered as focus traversal keys, so in the horizontal area they
		// move focus instead of being typed.
		Set<KeyStroke> tab = new HashSet<>(Arrays.asList(KeyStroke.getKeyStroke("pressed TAB")));
		result.buildHorizontal().setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, tab);
		Set<KeyStroke> shiftTab = new HashSet<>(Arrays.asList(KeyStroke.getKeyStroke("shift pressed TAB")));
		result.buildHorizontal().setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, shiftTab);
		return result;
	}
	
	@Override
	public void onValueSet(QuestionBlock currentValue)
	{
		if (currentValue != null)
			parentBlock = currentValue.getBlock();
		else
			parentBlock = null;
	}
	
	@Override
	public void setReadOnly(boolean readOnly)
	{
		super.setReadOnly(readOnly);
		headingField.setEditable(readOnly);
		showHeadingCheckBox.setEnabled(readOnly);
		if (tutorialCheckBox != null)
			tutorialCheckBox.setEnabled(readOnly);
		if (mandatoryCheckBox != null)
			mandatoryCheckBox.setEnabled(readOnly);
		layoutCombo.setEnabled(readOnly);
		introEditor.setEditable(readOnly);
		questionsEditor.setEditable(readOnly);
		answersEditor.setEditable(readOnly);
		multiAnswerCheckBox.setEnabled(readOnly);
		refusalField.setEditable(readOnly);
		
		// A type change needs a writable editor, a saved battery (DB id present), and an owner
		// that is either inactive or allows type changes.
		final boolean editableNow = !readOnly && item != null && ((Overlay) item).getDbId() != null
					&& (!((Overlay) item).getOwner().isActive() || ((Overlay) item).getOwner().allowsTypeChange());
		final MultipleChoiceQuestion ownAnswer = item == null ? null : ((Overlay) item).getFirstQuestion();
		// canSingle and canMulti differ only in the tooltip. The button is enabled when either
		// holds, that is, when editableNow is true and a first question exists.
		final boolean canSingle = editableNow && ownAnswer != null && !ownAnswer.isMultipleChoice();
		final boolean canMulti = editableNow && ownAnswer != null && ownAnswer.isMultipleChoice();
		changeTypeButton.setEnabled(canSingle || canMulti);
		if (canSingle)
			changeTypeButton.setToolTipText("Von Einfach- auf Mehrfachauswahl ändern");
		else if (canMulti)
			changeTypeButton.setToolTipText("Von Mehrfach- auf Einfachauswahl ändern");
		else
			changeTypeButton.setToolTipText("Wechsel nicht möglich");
		// The button is hidden entirely in read-only mode, whatever its enabled state.
		changeTypeButton.setVisible(!readOnly);
	}
	
	@Override
	protected ImageIcon getIcon()
	{
		return IconLoader.loadIconSized("tb_multiple_choice_battery", SwingHelpers.TINY_ICON_SIZE);
	}
	
	@Override
	public String getTypeName()
	{
		return QuestionType2.BATTERY.getLabel();
	}
	
	public Overlay buildBattery()
	{
		// Only the heading, vertical introduction, heading toggle and selected layout come from
		// the fields; the other constructor arguments are fixed.
		Overlay battery = new Overlay(language, headingField.getText(), introEditor.buildVertical(), false, false, RepeatScope.VERANSTALTUNG, false,
					showHeadingCheckBox.isSelected(), (ColumnLayout) layoutCombo.getSelectedItem());
		List<MultipleChoiceQuestion> answers = new ArrayList<>();
		// Each question text becomes its own MultipleChoiceQuestion, and all of them get the same
		// answers, codes, refusal, mandatory flag and single or multi mode. An empty question list
		// yields a battery without questions.
		for (String question : questionsEditor.getValues())
		{
			MultipleChoiceQuestion answer = new MultipleChoiceQuestion(question, language, answersEditor.getValues(),
						answersEditor.getAnswerCodes(), Collections.emptyList(), refusalField.getText(), mandatoryCheckBox.isSelected(),
						multiAnswerCheckBox.isSelected() ? MultiSelectMode.MULTI : MultiSelectMode.SINGLE, 0, AnswerOrder.AS_DISPLAYED);
			answers.add(answer);
		}
		battery.setTutorial(tutorialCheckBox.isSelected(), true, true);
		battery.setQuestions(answers);
		return battery;
	}
	
	@Override
	public void resetFields()
	{
		headingField.setText(null);
		introEditor.setText((String) null);
		showHeadingCheckBox.setSelected(false);
		questionsEditor.clear();
		answersEditor.clear();
		multiAnswerCheckBox.setSelected(false);
		refusalField.setText(null);
		mandatoryCheckBox.setSelected(false);
		if (notesField != null)
			notesField.setText(null);
		// With a parent block, the tutorial box copies the block's flag and is locked when it is
		// set; with no parent it is cleared and re-enabled.
		if (parentBlock != null)
			updateTutorialState(parentBlock.isTutorial(), parentBlock.isTutorial());
		else
		{
			tutorialCheckBox.setSelected(false);
			tutorialCheckBox.setEnabled(true);
		}
		layoutCombo.setSelectedIndex(0);
	}
	
	@Override
	public String getFormatHint()
	{
		// Returns null when the input is acceptable, otherwise the message for the first rule that
		// fails.
		if (questionsEditor.getValues().isEmpty())
			return "Geben Sie Fragen zur Fragenbatterie an.";
		if (answersEditor.getValues().isEmpty())
			return "Geben Sie Antworten zu den Fragen ein.";
		List<String> answers = answersEditor.getValues();
		int answerCount = answers.size();
		String fixedRefusal = refusalField.getText().trim();
		List<String> questions = questionsEditor.getValues();
		int questionCount = questions.size();
		if (isFullWidth())
		{
			// Compares whether a heading existed against whether the field is non-blank. Any
			// difference, in either direction, returns the removal message.
			if (!Stuff.isNullOrEmpty(((Overlay) item).getHeading()) != !Stuff.isEmpty(headingField.getText(), true))
				return "Sie dürfen die Überschrift nicht entfernen.";
			if (!Stuff.isNullOrEmpty(((Overlay) item).getIntroduction()) != !Stuff.isEmpty(introEditor.buildVertical(), true))
				return "Sie dürfen die Einleitung nicht entfernen.";
			// Relies on originalAnswers, which loadBattery sets only in full-width mode.
			if (answerCount != originalAnswers.size())
				return "Sie dürfen keine Antwort entfernen.";
			if (refusalAnswer != null && fixedRefusal.isEmpty())
				return "Sie dürfen die Verweigerungsantwort nicht entfernen.";
			if (MultiChoiceQuestionEditor.isReordered(answers, originalAnswers))
				return "Sie dürfen Antworten nicht an andere Positionen schieben.";
			if (questionCount != questionMap.size())
				return "Sie dürfen keine Frage entfernen.";
			// Question order is checked against questionMap's insertion order, which is the
			// battery order at load time.
			if (MultiChoiceQuestionEditor.isReordered(questions, new ArrayList<>(questionMap.keySet())))
				return "Sie dürfen Fragen nicht an andere Positionen schieben.";
		}
		// The trimmed refusal text must not equal any regular answer.
		if (!fixedRefusal.isEmpty() && answers.contains(fixedRefusal))
			return "Die Verweigerungsantwort darf nicht in den normalen Antworten enthalten sein.";
		// Layout caps are checked last. Example: 6 answers with a layout of 5 answer columns
		// returns the maximum-5 message.
		ColumnLayout selectedLayout = layoutCombo.getSelectedValue();
		int maxAnswerCount = selectedLayout.getAnswerColumns();
		if (answerCount > maxAnswerCount)
			return "Es können maximal " + maxAnswerCount + " Antworten angelegt werden.";
		int maxQuestionCount = selectedLayout.getQuestionColumns();
		if (questionCount > maxQuestionCount)
			return "Es können maximal " + maxQuestionCount + " Fragen angelegt werden.";
		return null;
		
	}
	
	@Override
	public JComponent getComponent()
	{
		return null;
	}
	
	/**
	 * Saves a battery based on the fields
	 * 
	 * @param oldBattery
	 */
	public void saveBattery(Overlay oldBattery)
	{
		String heading = headingField.getText();
		oldBattery.setHeading(heading);
		// The displayed heading is set only when the heading is non-blank and the toggle is on;
		// otherwise it is cleared.
		if ((!Stuff.isEmpty(heading, true) && showHeadingCheckBox.isSelected()))
			oldBattery.setDisplayedHeading(language, heading);
		else
			oldBattery.setDisplayedHeading(language, null);
		oldBattery.setIntroduction(introEditor.buildVertical());
		oldBattery.setLayout((ColumnLayout) layoutCombo.getSelectedItem());
		
		List<MultipleChoiceQuestion> oldAnswers = oldBattery.getItems();
		List<String> newQuestions = questionsEditor.getValues();
		// shiftOnly is true when the question count is unchanged and every old text is removed
		// from the new list, leaving it empty. Example: old [A,B,C] and new [C,A,B] gives
		// shiftOnly, so each question is moved to its new index.
		boolean shiftOnly = false;
		if (oldBattery.getItems().size() == newQuestions.size())
		{
			List<String> copy = questionsEditor.getValues();
			for (MultipleChoiceQuestion answer : oldBattery.getItems())
				copy.remove(answer.getQuestionText());
			shiftOnly = copy.isEmpty();
		}
		if (shiftOnly)
			for (MultipleChoiceQuestion answer : oldBattery.getItems())
				oldBattery.moveQuestion(answer, newQuestions.indexOf(answer.getQuestionText()), 1);
		else
		{
			// Otherwise texts are reassigned by position, consuming newQuestions from the front.
			// Example: old [A,B,C] and new [X,Y] gives A→X and B→Y, and C is marked deleted. Extra
			// new texts are appended, except empty ones.
			int questionCount = newQuestions.size();
			for (int i = 0; i < oldAnswers.size(); i++)
				if (i < questionCount)
					oldAnswers.get(i).setQuestionText(newQuestions.remove(0));
				else
					oldAnswers.get(i).markDeleted();
			for (int i = oldAnswers.size(); i < questionCount; i++)
			{
				String text = newQuestions.remove(0);
				if (!Stuff.isNullOrEmpty(text))
					oldBattery.addQuestion(text);
			}
		}
		oldBattery.updateAnswers(answersEditor.getValues());
		oldBattery.setRefusalAnswer(refusalField.getText());
		oldBattery.setMandatory(mandatoryCheckBox.isSelected());
		// The notes are kept on every question of the battery, as the question editor keeps them.
		if (notesField != null)
			for (MultipleChoiceQuestion question : oldBattery.getItems())
				question.setExtraInfoTwo(notesField.getText());
		oldBattery.setTutorial(tutorialCheckBox.isSelected(), true, true);
		
		// propagateChanges runs before the multiple-answer flag is written, and that flag is
		// written only outside full-width mode.
		oldBattery.propagateChanges();
		if (!isFullWidth())
			oldBattery.setMultipleAnswers(multiAnswerCheckBox.isSelected());
		// The item is rebound before the heading tooltip is refreshed, so the tooltip reads the
		// saved state.
		bindValue(oldBattery, oldBattery.getBoundValue());
		
		updateHeaderTooltip();
	}
	
	private void updateHeaderTooltip()
	{
		// When there is no item or the editor is hidden, inherit stays false and the heading
		// toggle ends up enabled.
		boolean inherit = false;
		if (item != null && isVisible())
		{
			// When the toggle is on and the battery shows the online note, the toggle is locked
			// with an explanatory tooltip.
			inherit = showHeadingCheckBox.isSelected() && ((Overlay) item).showsOnlineNote();
			if (inherit)
				showHeadingCheckBox.setToolTipText(Messages.getString("catalogeditor.tt.showheader", Messages.getString("catalogeditor.online.shownote")));
			else
				showHeadingCheckBox.setToolTipText(null);
		}
		showHeadingCheckBox.setEnabled(!inherit);
	}
	
	@Override
	public void refresh()
	{
		// Pushes pending text from the refusal, heading, introduction and notes components before
		// their values are read.
		refusalField.notifyIfChanged();
		headingField.commitText();
		introEditor.commit();
		if (notesField != null)
			notesField.commitText();
	}
	
	private boolean isHeadingEditable(String heading)
	{
		return isReadOnly() && (!isFullWidth() || !Stuff.isEmpty(heading, true));
	}
	
	/**
	 * Loads the specified battery
	 * 
	 * @param battery
	 */
	public void loadBattery(Overlay battery)
	{
		// Field updates are bracketed by disableChanges and enableChanges.
		super.setItem(battery);
		disableChanges();
		String heading = battery.getHeading();
		headingField.setText(heading);
		headingField.setEditable(isHeadingEditable(heading));
		showHeadingCheckBox.setSelected(battery.isHeadingShown());
		multiAnswerCheckBox.setSelected(battery.isMultipleAnswers());
		String einleitung = battery.getIntroduction();
		introEditor.setText(einleitung);
		introEditor.setEditable(isHeadingEditable(einleitung));
		ColumnLayout layout = battery.getLayout();
		layoutCombo.setSelectedItem(layout);
		// Applies the layout limits directly rather than depending on the combo's action listener.
		applyLayout(layout); 
		MultipleChoiceQuestion answer = battery.getFirstQuestion();
		if (answer != null)
		{
			if (notesField != null)
				notesField.setText(answer.getExtraInfoTwo());
			mandatoryCheckBox.setSelected(answer.isMandatory());
			// The box is checked when the battery is a tutorial, and locked when an ancestor block
			// is also a tutorial.
			updateTutorialState(battery.isTutorial(),
						battery.anyParentMatches(block -> block.hasBlock() && block.getBlock().isTutorial()));
			// Answers, refusal, notes and the mandatory flag come from the first question only,
			// since saving writes the same values to every question.
			answersEditor.updateElement(answer);
			String refusal = answer.getOwnText();
			refusalField.setText(refusal);
			refusalField.setEditable(isHeadingEditable(refusal));
			if (isFullWidth())
			{
				// Snapshots are taken only in full-width mode, the only mode in which
				// getFormatHint reads them.
				originalAnswers = new ArrayList<>(answer.getAnswers());
				refusalAnswer = Stuff.emptyToNull(refusal);
			}
			questionMap.clear();
			final List<MultipleChoiceQuestion> questions = battery.getItems();
			final List<String> questionTexts = new ArrayList<>();
			for (MultipleChoiceQuestion question : questions)
			{
				String text = question.getQuestionText();
				questionMap.put(text, question);
				questionTexts.add(text);
			}
			// Whether question texts can be edited is decided by the first question's editability
			// in the current language.
			questionsEditor.setQuestions(questionTexts, questions.get(0).isEditableIn(language));
		}
		else if (!creating)
			throw new IllegalStateException("No questions found in battery");
		
		updateHeaderTooltip();
		enableChanges();
	}
	
	private void updateTutorialState(boolean inherit, boolean barred)
	{
		// The enabled state changes only when both flags are true; otherwise it is left as it was,
		// which is why resetFields re-enables the box itself.
		tutorialCheckBox.setSelected(inherit);
		if (inherit && barred)
		{
			tutorialCheckBox.setEnabled(false);
			tutorialCheckBox.setToolTipText("Einer der übergeordneten Fragebl\u00f6cke ist als \"Übung\" markiert, weshalb hier diese Markierung nicht entfernt werden darf.");
		}
		else
			tutorialCheckBox.setToolTipText(null);
	}
	
	@Override
	public void showItem(Item value)
	{
		// showItem writes the fields into the given battery, while setItem below loads the fields
		// from it.
		saveBattery((Overlay) value);
	}
	
	@Override
	public void setItem(Item value)
	{
		loadBattery((Overlay) value);
	}
	
	@Override
	public Item getDefaultItem()
	{
		// The default item is a new battery built from the current field contents.
		return buildBattery();
	}
	
}
