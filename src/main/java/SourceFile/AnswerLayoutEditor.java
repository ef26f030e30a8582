/*
 * Edits the answer layout of a multiple choice question with a selector, added to the fields its
 * base editor builds. createFields must run before addFields, because addFields places the
 * selector and hint label that createFields makes. Loading fills the selector from the question's
 * options. Loading and saving both show an italic hint only while the drop-down box layout is
 * selected, and saving writes the selection back. Overloads for the general question and item
 * types cast their argument and delegate to the multiple choice versions.
 */
package SourceFile;

import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class AnswerLayoutEditor extends BaseQuestionEditor
{
	private static final Logger log = Logger.getLogger(AnswerLayoutEditor.class.getName());

	private DefaultValueComboBox<AnswerDisplayMode> layoutBox;

	private JLabel hintLabel;

	public AnswerLayoutEditor(boolean useHighlight)
	{
		super(useHighlight);
	}

	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		panel.add(ComponentFactory.createLabel2("Layout der Antworten"));
		panel.add(layoutBox);

		// hideMode 3 makes the hint take no space while hidden, and skip(1) moves it past the
		// label cell so it sits under the selector.
		panel.add(hintLabel, new CC().growX().hideMode(3).skip(1));
	}

	@Override
	public void createFields()
	{
		super.createFields();

		layoutBox = ComponentFactory.createSelector(AnswerDisplayMode.class, listener);
		hintLabel =
			ComponentFactory.createLabel2(HtmlUtils.wrapHtml(HtmlUtils
				.wrapItalic("Im Onlinebogen kann die Formatierung in einem Aufklappmen\u00fc nicht dargestellt werden.")));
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

	public MultipleChoiceQuestion newQuestion()
	{
		throw new UnsupportedOperationException("I cannot produce a new mc question.");
	}

	public void loadQuestion(MultipleChoiceQuestion input)
	{
		super.loadQuestion(input);

		this.disableChanges();

		AnswerDisplayMode option = input.getOptions();
		// The item list is rebuilt for each question because listAll takes the question's scoring
		// flag, so the layouts offered can differ between questions.
		layoutBox.setItemList(AnswerDisplayMode.listAll(input.isScoreEnabled()));
		layoutBox.setValues(input.createSummary(), option);
		hintLabel.setVisible(layoutBox.getValue() == AnswerDisplayMode.DROP_DOWN_BOX);

		this.enableChanges();
	}

	public void saveQuestion(MultipleChoiceQuestion output)
	{
		super.saveQuestion(output);

		output.setOptions(layoutBox.getValue());
		hintLabel.setVisible(layoutBox.getValue() == AnswerDisplayMode.DROP_DOWN_BOX);

		finishSave(output, output.getState());
	}

	@Override
	public void setReadOnly(boolean flag)
	{
		super.setReadOnly(flag);
		layoutBox.setEnabled(flag || this.canEdit());
	}
/**
 * The base-type overloads cast to MultipleChoiceQuestion, so passing any other element throws
 * ClassCastException.
 */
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
	public void loadQuestion(Item input)
	{
		loadQuestion((MultipleChoiceQuestion) input);
	}
/**
 * newQuestion always throws UnsupportedOperationException, so asking this editor for a default
 * item fails.
 */
@Override
    public Item getDefaultItem() {
        return newQuestion();
    }
}
