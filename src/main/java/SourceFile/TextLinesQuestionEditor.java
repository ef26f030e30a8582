package SourceFile;

import de.talvano.zensus.Initializer;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import net.miginfocom.layout.CC;

/**
 * Editor for free text questions with a configurable number of answer lines.
 */
public class TextLinesQuestionEditor extends QuestionTextEditor
{

	/** Minimum number of lines that can be configured. */
	public static final Integer minLines = 1;
	/** Maximum number of lines that can be configured. */
	public static final Integer maxLines = 70;
	/** Default number of lines. */
	public static final Integer defaultLines = 7;

	/**
	 * The line ranges in this help describe how the count is shown online (1, 2–5, 6–15, over 15
	 * lines); the code here does not enforce them.
	 */
	private static final String helpText = "<html><h2>Zeilen im Antwortfeld</h2>" +
		"<p>Online werden die Zeilenangaben wie folgt umgesetzt:" +
		"<ul><li>einzeiliges Feld bei 1 Zeile" +
		"<li>kleines Feld bei 2 bis 5 Zeilen" +
		"<li>mittelgroßes Feld bei 6 bis 15 Zeilen" +
		"<li>großes Feld bei über 15 Zeilen</ul>" +
		"Im Papierfragebogen werden mindestens zwei Zeilen eingefügt." +
		"</p>" +
		"<p>Die maximale Anzahl an Zeichen, die im Onlinefragebogen eingegeben werden dürfen, " +
		"können Sie in den Portaleinstellungen unter \"" + PortalSettings.maxFreeTextChars.getLabel() + "\" setzen." +
		"</p></html>";

	private ListenedCheckBox publishCheckBox;
	private SpinnerField linesField;
	private JButton helpButton;
	private CategoryPanel answerOptions;
	private PrefilledAnswerPanel privacyOptions;


	/**
	 * Creates an editor.
	 */
	public TextLinesQuestionEditor(boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag)
	{
		super(firstFlag, secondFlag, thirdFlag, fourthFlag);
	}



	public void loadLinesQuestion(FreeTextQuestion q)
	{
		super.showItem(q);
		disableChanges();
		publishCheckBox.setSelected(q.isPublished());

		// Here 0 means unset and is replaced by 7; values below 1 are raised to 1. Values above 70
		// are passed on unchanged.
		long lines = q.getMaxLength();

		if (lines == 0)
		{
			lines = defaultLines;
		}
		if (lines < minLines)
		{
			lines = minLines;
		}
		linesField.setValue(lines);
		answerOptions.onCategoriesChanged(q);
		privacyOptions.refreshFrom(q);
		enableChanges();
	}



	@Override
	public void createFields()
	{
		super.createFields();
		publishCheckBox = new ListenedCheckBox(listener);
		// The spinner starts at 7 and is limited to the range 1 to 70.
		linesField = GuiFactory.createSpinner(defaultLines, minLines, maxLines, listener);
		if (isHelpVisible())
		{
			// helpButton stays null when the help is hidden; addFields checks the same condition
			// before using it.
			helpButton = GuiFactory.createButton("Zeilen im Antwortfeld", helpText);
		}
		privacyOptions = new PrefilledAnswerPanel(this, listener, isFullWidth());
		// The category panel gets the paper flag, not the listener.
		answerOptions = new CategoryPanel(this, isPaper(), isFullWidth());
	}


	@Override
	protected void addFields(MigPanel panel)
	{
		super.addFields(panel);
		if (!isFullWidth())
		{
			GuiFactory.addRow(panel, "Zeilen im Antwortfeld");
			CC cc = new CC().growX();
			panel.add(linesField.getSpinner(), cc);
			if (isHelpVisible())
			{
				panel.add(helpButton);
				// The split is set on the spinner's constraint after it has been added; only then
				// does the help button share the row.
				cc.setSplit(2);
			}
			// The publish option is never shown on paper forms or in QuestorPro.
			if (isPublishAllowed() && !isPaper())
			{
				GuiFactory.addRow(panel, "Antworten öffentlich");
				panel.add(publishCheckBox, MAX_WIDTH_MIN);
			}
		}
		answerOptions.addFields(panel);
		privacyOptions.addFields(panel);
	}

	/**
	 * Returns <code>true</code> if the editor of the question type
	 * shall show an option to mark the question as published.
	 *
	 * @return see above
	 */
	protected boolean isPublishAllowed(){
		return !Initializer.isQuestorPro();
	}

	/**
	 * Returns <code>true</code> where questionnaires are answered on paper only, without the
	 * online portal.
	 *
	 * @return see above
	 */
	private boolean isPaper(){
		return !Initializer.isOnlineSurvey();
	}

	@Override
	protected ImageIcon getIcon()
	{
		return QuestionType2.FREETEXT.getIcon();
	}


	@Override
	public String getTypeName()
	{
		return QuestionType2.FREETEXT.getLabel();
	}


	public FreeTextQuestion createLinesQuestion()
	{
		FreeTextQuestion q = new FreeTextQuestion(language, getQuestionText(),
			isMandatory(), publishCheckBox.isSelected(), linesField.getInt());
		privacyOptions.saveTo(q);
		return q;
	}


	@Override
	public void resetFields()
	{
		super.resetFields();
		disableChanges();
		publishCheckBox.setSelected(false);
		linesField.setValue(defaultLines);
		privacyOptions.onReset();
		enableChanges();
	}


	public void saveLinesQuestion(FreeTextQuestion q)
	{
		super.setItem(q);
		q.setPublished(publishCheckBox.isSelected());
		q.setMaxLength(linesField.getInt());
		privacyOptions.saveTo(q);
		bindValue(q, q.getCatalog());
	}



	@Override
	public void refresh()
	{
		super.refresh();
		// The spinner is committed before privacy options finish, so typed values that are not yet
		// committed are included.
		linesField.commitChange();
		privacyOptions.onFinish();
	}


	/**
	 * Returns <code>true</code> if the help component shall be displayed which explains
	 * the effect of the number of lines in a free-text question.
	 */
	protected boolean isHelpVisible(){
		return true;
	}

	@Override
	public void setReadOnly(boolean enabled)
	{
		super.setReadOnly(enabled);
		boolean signedOff = canEdit();
		// A question that canEdit() allows editing keeps the publish checkbox enabled even when the
		// other fields are disabled.
		publishCheckBox.setEnabled(enabled || signedOff);
		linesField.setEnabled(enabled);
		answerOptions.setEnabled(enabled);
		privacyOptions.setEnabled(enabled);
	}

	@Override
	public String getFormatHint()
	{
		String hint = super.getFormatHint();
		if (hint != null)
		{
			return hint;
		}
		// A hint from the superclass takes precedence over the privacy panel's hint.
		return privacyOptions.getFormatHint();
	}



	@Override
	public void setItem(AbstractQuestion question)
	{
		saveLinesQuestion((FreeTextQuestion) question);
	}


	@Override
	public void showItem(AbstractQuestion question)
	{
		loadLinesQuestion((FreeTextQuestion) question);
	}


	@Override
	public void saveItem(Item element)
	{
		saveLinesQuestion((FreeTextQuestion) element);
	}


	@Override
	public void loadItem(Item element)
	{
		loadLinesQuestion((FreeTextQuestion) element);
	}


	@Override
	public Item getDefaultItem()
	{
		return createLinesQuestion();
	}

}
