/*
 * Offers the FilterType values that FilterQuestion.isCompatible allows for a selected question, or
 * a single disabled placeholder when there is no question. getSelectedFilterType maps the
 * placeholder back to null.
 */
package SourceFile;

import java.util.logging.Logger;

public class FilterTypeComboBox extends AutoSizeComboBox
{
	private static final Logger LOGGER = Logger.getLogger(FilterTypeComboBox.class.getName());
	private static final String NO_SELECTION_TEXT = Messages.getString("filterquestion.noselection");

	public FilterTypeComboBox(final ValueChangeListener listener)
	{
		super(listener);
		// max starts at 0, not at the placeholder's length, so the prototype becomes the longest
		// FilterType text. The placeholder remains only if every text is empty; on equal lengths,
		// the earlier value wins.
		String proto = NO_SELECTION_TEXT;
		int max = 0;
		for (final FilterType filter : FilterType.values())
		{
			final String text = filter.toString();
			if (text.length() > max)
			{
				proto = text;
				max = text.length();
			}
		}
		setPrototypeDisplayValue(proto);
	}

	public void setElement(final AbstractQuestion question)
	{
		assert (question == null || question.isSelectable());
		// Action events are off while the list is rebuilt, so the listener sees none of the
		// intermediate removals and selections.
		setFireActionEvents(false);
		removeAllItems();
		if (question == null)
		{
			addItem(NO_SELECTION_TEXT);
			setSelectedItem(NO_SELECTION_TEXT);
			setEnabled(false);
		}
		else
		{
			for (final FilterType filter : FilterType.values())
			{
				if (FilterQuestion.isCompatible(question, filter))
				{
					addItem(filter);
				}
			}
			// The first compatible filter is preselected.
			setSelectedIndex(0);
			setEnabled(true);
		}
		setFireActionEvents(true);
	}

	public void setElement(final FilterQuestion question)
	{
		setElement(question == null ? null : question.getQuestion());
	}

	public FilterType getSelectedFilterType()
	{
		final Object result = super.getSelectedItem();
		if(NO_SELECTION_TEXT.equals(result))
		{
			return null;
		}
		return (FilterType) result;
	}
}
