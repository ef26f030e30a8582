/*
 * Wraps one text area holding a free text question's prefilled answer and moves its text to and
 * from the question's pattern. refreshFrom loads it, saveTo stores it, onReset clears it, and
 * onFinish commits typed text. In compact mode the area exists but is never added to a panel.
 */
package SourceFile;

import net.miginfocom.layout.CC;

/**
 * The prefilled answer of a free text question: the text the answer field holds before the
 * participant types, kept as the question's prefilled answer.
 */
public class PrefilledAnswerPanel
{
	private final TextArea answerArea;
	private final boolean compact;

	/**
	 * @param owner the editor the panel is part of
	 * @param listener notified when the text changes
	 * @param compact true to show no row for the text
	 */
	public PrefilledAnswerPanel(QuestionTextEditor<?> owner, ValueChangeListener listener, boolean compact)
	{
		this.compact = compact;
		// The answer may hold as many characters as the portal allows at most.
		answerArea = GuiFactory.createTextArea(3, 20, PortalSettings.maxFreeTextChars.getMaxSize(), listener);
	}

	public void addFields(MigPanel panel)
	{
		// Compact panels get no row, but refreshFrom, saveTo and getFormatHint still work on the
		// hidden area.
		if (compact)
		{
			return;
		}
		GuiFactory.addRow(panel, "Vorbelegte Antwort");
		// The scroll pane grows horizontally and is at least 50 high.
		panel.add(GuiFactory.createScrollPane(answerArea), new CC().growX().minHeight("50"));
	}

	public void refreshFrom(FreeTextQuestion question)
	{
		answerArea.setText(question.getPattern());
	}

	public void saveTo(FreeTextQuestion question)
	{
		question.setPattern(answerArea.getText());
	}

	public void onReset()
	{
		answerArea.setText((String) null);
	}

	/**
	 * Takes over text typed but not yet committed.
	 */
	public void onFinish()
	{
		answerArea.commitText();
	}

	public void setEnabled(boolean enabled)
	{
		answerArea.setEditable(enabled);
	}

	/**
	 * A prefilled answer longer than the characters the portal accepts for a free text answer
	 * could not be sent back unchanged.
	 */
	public String getFormatHint()
	{
		String text = answerArea.getText();
		// The area is limited to the setting's largest size, while this check uses the current
		// database's value, so text the area accepts can still be too long. For example, with a
		// value of 500, text of 501 characters gives the hint, while null text or text within the
		// limit gives null.
		int maxChars = PortalSettings.maxFreeTextChars.get(Application.getDatabase());
		if (text != null && text.length() > maxChars)
		{
			return "Die vorbelegte Antwort ist länger als die erlaubten " + maxChars + " Zeichen (\""
					+ PortalSettings.maxFreeTextChars.getLabel() + "\").";
		}
		return null;
	}
}
