/*
 * Wraps an AbstractQuestion for a combo box. Its text is the question's display text with line
 * breaks and markup removed, shortened, and prefixed by a count from QuestionChoiceComboBox.counts
 * when one is present.
 */
package SourceFile;

import de.talvano.common.Stuff;

class ChoiceItem
{
	private AbstractQuestion element;
	private Integer index;

	public ChoiceItem (final QuestionChoiceComboBox source, final AbstractQuestion element)
	{
		super();
		this.element = element;
		// counts is read once, here. A later setCounts does not change existing items, and an id
		// missing from the map leaves index null, so no prefix is shown.
		if (QuestionChoiceComboBox.counts != null)
		{
			index = QuestionChoiceComboBox.counts.get(element.getId());
		}
	}

	public AbstractQuestion getElement ()
	{
		return element;
	}

	@Override
	public String toString ()
	{
		String fullText = this.element.getDisplayText();
		fullText = MarkupFormatter.flattenLines(fullText);
		fullText = MarkupFormatter.stripAllMarkup(fullText);

		return (index == null ? "" : index + " ") + formatText(fullText);
	}

	private String formatText(final String text)
	{
		// shorten both halves separately when the text is split by an en dash
		if (text.contains("\u2013"))
		{
			final String[] parts = text.split("\u2013");
			// Only a text that splits into exactly two parts is shortened half by half, to 22
			// characters each. Texts with two or more dashes fall through to the single
			// 46-character limit.
			if (parts.length == 2)
			{
				return Stuff.abbreviate(parts[0], 22) + " \u2013 " + Stuff.abbreviate(parts[1], 22);
			}
		}
		return Stuff.abbreviate(text, 46);
	}
}
