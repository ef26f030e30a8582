/*
 * Shows a multiple choice question's answer texts in read-only fields and edits its display
 * options: answer order, renderer, paper note, mark size and the writing symbol in the
 * other-answer field. createFields builds the components, addFields places them, loadQuestion
 * fills them with changes switched off, and saveQuestion writes the editable values back before
 * finishSave. The size selector exists only in the pro edition, so each use checks it for null.
 * The writing symbol box is placed only in that edition.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

/**
 * The editor for the display options of a multiple choice question. The
 * answers are shown read-only.
 */
public class MultipleChoiceOptionsEditor extends BaseElementEditor
{
	private static final Logger log = Logger
		.getLogger(MultipleChoiceOptionsEditor.class.getName());

	private DefaultValueComboBox<McQuestionLayout> answerOrderBox;
	private DefaultValueComboBox<AnswerOrder2> answerLayoutBox;
	private JScrollPane answerLayoutPane;
	private TextArea answersArea;
	private JScrollPane refuseAnswerPane;
	private TextArea refuseAnswerArea;
	private TextField2 otherAnswerArea;
	private TextArea paperNoteArea;
	private JScrollPane answersPane;

	/**
	 * the size of the answer marks
	 */
	private InheritSelector sizeSelector;
	
	/**
	 * Selected on load only when the question has answer texts and its extra flag is set; saving
	 * applies the same condition.
	 */
	private ListenedCheckBox writingSymbolBox;

	public MultipleChoiceOptionsEditor(boolean useHighlight, boolean isEmptyQuestionnaire)
	{
		super(useHighlight, isEmptyQuestionnaire, false);
	}
@Override
	public void createFields()
	{
		super.createFields();
		answerOrderBox = ComponentFactory.createSelector(McQuestionLayout.class, listener);
		answerOrderBox.setItemList(McQuestionLayout.getAvailable());

		answerLayoutBox = ComponentFactory.createSelector(AnswerOrder2.class, listener);
		answerLayoutBox.setItems(AnswerOrder2.values());
		// When the renderer selection changes, the order box is refilled with the question's
		// options and its current display options. This is skipped while changes are disabled,
		// e.g. during loadQuestion.
		answerLayoutBox.addActionListener(e -> {
			if (!changesEnabled)
				return;

			answerOrderBox.setValues(((MultipleChoiceQuestion)item).toOptions(false), ((MultipleChoiceQuestion)item).getDisplayOptions());
		});

		answersArea = ComponentFactory.createTextArea(2, 20, null);
		answersArea.setEditable(false);
		answerLayoutPane = ComponentFactory.createScrollPane(answersArea);

		refuseAnswerArea = ComponentFactory.createTextArea(6, 20, null);
		refuseAnswerArea.setEditable(false);
		refuseAnswerPane = ComponentFactory.createScrollPane(refuseAnswerArea);
		
		otherAnswerArea = ComponentFactory.createSizedField2(100);
		otherAnswerArea.setEditable(false);
		
		paperNoteArea = ComponentFactory.createTextArea(5, 30, listener);
		answersPane = ComponentFactory.createScrollPane(paperNoteArea);

		// The size selector is created only in the pro edition; otherwise it stays null, and
		// addFields, loadQuestion, saveQuestion and setReadOnly skip it.
		if (Initializer.isProEdition())
		{
			sizeSelector = InheritSelector.forParentInherit();
			// The combo box is not created with the listener, so item changes are passed on here,
			// again only while changes are enabled.
			sizeSelector.getComboBox().addItemListener(e -> {
				if (changesEnabled)
					listener.valueChanged();
			});
		}

		writingSymbolBox = ComponentFactory.createOptionBox(listener);
	}

@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.MCHOICE.getIcon();
	}

@Override
	public String getTypeName()
	{
		return QuestionType2.MCHOICE.getLabel();
	}

@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);

		FilterQuestion.addFilterInformationLabelToPanel2(panel, QuestionType2.MCHOICE);

		// Each field is added before the ComponentFactory.addRow call with its caption, and this
		// order repeats for every pair below.
		panel.add(answersPane, GROW_X);
		ComponentFactory.addRow(panel, Messages.getString("mceditor.answers"));

		panel.add(refuseAnswerPane, GROW_X);
		ComponentFactory.addRow(panel, Messages.getString("questioneditor.refuseanswer"));

		panel.add(otherAnswerArea, GROW_X);
		ComponentFactory.addRow(panel, Messages.getString("mceditor.otheranswer"));

		panel.add(answerLayoutPane, GROW_X);
		ComponentFactory.addRow(panel, Messages.getString("mceditor.choosenanswerlayout"));

		panel.add(answerOrderBox, GROW_X);
		ComponentFactory.addRow(panel, "Antwortreihenfolge");

		panel.add(answerLayoutBox, GROW_X);

		if (sizeSelector != null)
		{
			panel.add(sizeSelector.createSizeLabel());
			panel.add(sizeSelector.getComboBox(), GROW_X);
		}
		
		if (Initializer.isProEdition())
		{
			ComponentFactory.addRow(panel, "Schreibsymbol in Sonstiges-Feld");
			panel.add(writingSymbolBox);
		}
	}

	public void loadQuestion(MultipleChoiceQuestion input)
	{
		super.loadQuestion(input);

		this.disableChanges();

		// Every value and alternative gets a trailing newline, so each entry sits on its own line,
		// and markup is stripped before display.
		StringBuilder sb = new StringBuilder();
		for (String s : input.getValues())
			sb.append(s).append("\n");

		StringBuilder sb2 = new StringBuilder();
		for (String s : input.getAlternatives())
			sb2.append(s).append("\n");

		refuseAnswerArea.setText(MarkupFormatter.stripAllMarkup(sb.toString()));
		otherAnswerArea.setText(MarkupFormatter.stripAllMarkup(input.getOwnText()));
		answersArea.setText(MarkupFormatter.stripAllMarkup(sb2.toString()));

		answerOrderBox.setValues(input.toOptions(false), input.getDisplayOptions());
		paperNoteArea.setText(input.getExplanation());

		if (sizeSelector != null)
			sizeSelector.setValue(input.getTitle4());

		answerLayoutBox.setValues(input.getDefaultRenderer(), input.getRenderer());

		// The writing symbol needs answer texts; without them the box is cleared, disabled and
		// given a tooltip that says why.
		writingSymbolBox.setSelected(input.hasAnswerTexts() && input.hasExtra());
		// An already disabled box stays disabled, and a question without answer texts disables it
		// as well.
		writingSymbolBox.setEnabled(writingSymbolBox.isEnabled() && input.hasAnswerTexts());
		if (input.hasAnswerTexts())
			writingSymbolBox.setToolTipText(null);
		else
			writingSymbolBox.setToolTipText("F\u00fcr Fragen ohne Sonstiges-Antwort nicht m\u00f6glich.");

		this.enableChanges();
	}

	public MultipleChoiceQuestion newQuestion()
	{
		throw new UnsupportedOperationException("I cannot produce a new mc question.");
	}
@Override
	public void resetFields()
	{
		super.resetFields();

		disableChanges();

		paperNoteArea.setText(null);

		enableChanges();
	}

	public void saveQuestion(MultipleChoiceQuestion output)
	{
		super.saveQuestion(output);

		output.setDisplayOptions(answerOrderBox.getValue());
		output.setExplanation(Stuff.nullIfEmpty(paperNoteArea.getText(), true));
		output.setRenderer(answerLayoutBox.getValue());
		// hasExtra is saved as false whenever the question has no answer texts, whatever the box
		// shows.
		output.setHasExtra(output.hasAnswerTexts() && writingSymbolBox.isSelected());

		if (sizeSelector != null)
			output.setTitle2(sizeSelector.getValue().getCode());

		finishSave(output, output.getState());
	}
@Override
	public void setReadOnly(boolean flag)
	{
		super.setReadOnly(flag);
		
		paperNoteArea.setEditable(flag);
		answerOrderBox.setEnabled(flag);
		answerLayoutBox.setEnabled(flag);
		if (sizeSelector != null)
			sizeSelector.setEnabled(flag);
		
		writingSymbolBox.setEnabled(flag);
	}
@Override
	public void refresh()
	{
		super.refresh();

		paperNoteArea.commitText();
	}

@Override
	public void saveQuestion(AbstractQuestion output)
	{
		saveQuestion((MultipleChoiceQuestion) output);
	}

@Override
	public void loadQuestion(AbstractQuestion input)
	{
		loadQuestion((MultipleChoiceQuestion) input);
	}
@Override
	public void saveQuestion(Item output)
	{
		saveQuestion((MultipleChoiceQuestion) output);
	}
@Override
	public void loadQuestion(Item input) {
        loadQuestion((MultipleChoiceQuestion) input);
    }
/**
 * newQuestion always throws UnsupportedOperationException, so this editor cannot supply a default
 * item.
 */
@Override
    public Item getDefaultItem() {
        return newQuestion();
    }
}
