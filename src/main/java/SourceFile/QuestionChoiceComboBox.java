/*
 * A combo box of questions wrapped as ChoiceItems. When showNone and showSpecial are set, a "none"
 * entry comes before them and a "more than one" entry after. When there is nothing to choose, it
 * holds a single FilterQuestion status entry. hasItems, set only by fillItems, gates
 * setSelectedItem and setEnabled, so fillItems must run before those take effect.
 */
package SourceFile;

import java.util.List;
import java.util.Map;

public class QuestionChoiceComboBox extends AutoSizeComboBox
{
	/**
	 * Maps a question id to the number shown before its text. It is static, so it is shared by all
	 * instances; null means no prefixes.
	 */
	static Map<Long, Integer> counts;

	public QuestionChoiceComboBox (final ValueChangeListener listener)
	{
		super(listener, "");
		setShowTooltips(true);
	}

	public static void setCounts (final Map<Long, Integer> counts)
	{
		QuestionChoiceComboBox.counts = counts;
	}

	private boolean hasItems;

	public void fillItems (final List<AbstractQuestion> items, final boolean showNone, final boolean showSpecial, final boolean hasPrevious, final boolean hasNext)
	{
		// Action events are off during the rebuild, so clearing and refilling the list notifies
		// nobody.
		setFireActionEvents(false);
		removeAllItems();
		if (items != null)
		{
			hasItems = !items.isEmpty();
			if (hasItems)
			{
				if (showNone)
				{
					addItem(FilterQuestion.NONE_SELECTED);
				}

				for (final Item item : items)
				{
					addItem(new ChoiceItem(QuestionChoiceComboBox.this, (AbstractQuestion) item));
				}

				if (showSpecial)
				{
					addItem(FilterQuestion.MORE_THAN_ONE);
				}
			}
			else if (!hasPrevious && hasNext)
			{
				addItem(FilterQuestion.NO_MORE_QUESTIONS);
				super.setSelectedItem(FilterQuestion.NO_MORE_QUESTIONS);
			}
			else
			{
				addItem(FilterQuestion.IMPOSSIBLE);
				super.setSelectedItem(FilterQuestion.IMPOSSIBLE);
			}
		}
		else
		{
			this.hasItems = false;
			addItem(FilterQuestion.NO_PREVIOUS);
			super.setSelectedItem(FilterQuestion.NO_PREVIOUS);
		}
		setFireActionEvents(true);
	}

	@Override
	public void setSelectedItem (final Object anObject)
	{
		// While there are no items, the status entry chosen by fillItems stays selected and every
		// call is ignored.
		if (!this.hasItems)
		{
			return;
		}

		if (anObject == null)
		{
			super.setSelectedItem(FilterQuestion.NONE_SELECTED);
			return;
		}

		// An AbstractQuestion is matched to its wrapping ChoiceItem with equals.
		if (anObject instanceof AbstractQuestion)
		{
			for (int i = 0; i < getItemCount(); i++)
			{
				final Object item = getItemAt(i);
				if (item instanceof ChoiceItem)
				{
					if (((ChoiceItem) item).getElement().equals(anObject))
					{
						QuestionChoiceComboBox.this.setSelectedIndex(i);
						return;
					}
				}
			}
		}

		// Anything not matched, including a question that has no ChoiceItem, falls through to the
		// default selection.
		super.setSelectedItem(anObject);
	}

	public AbstractQuestion getSelectedElement ()
	{
		final Object result = super.getSelectedItem();

		// A selected question that is not selectable counts as no selection.
		if (result instanceof ChoiceItem && ((ChoiceItem) result).getElement().isSelectable())
		{
			return ((ChoiceItem) result).getElement();
		}

		return null;
	}

	public FilterQuestion getSelectedSpecialItem ()
	{
		final Object item = super.getSelectedItem();
		if (item instanceof FilterQuestion)
		{
			return (FilterQuestion) item;
		}
		return null;
	}

	/**
	 * Same as {@link #getSelectedElement()}.
	 */
	public AbstractQuestion getSelectedQuestion ()
	{
		return getSelectedElement();
	}

	/**
	 * Same as {@link #getSelectedElement()}.
	 */
	public AbstractQuestion calculateWidth ()
	{
		return getSelectedElement();
	}

	/**
	 * Same as {@link #getSelectedSpecialItem()}.
	 */
	public FilterQuestion getSelectedFilter ()
	{
		return getSelectedSpecialItem();
	}

	@Override
	public void setEnabled (final boolean aFlag)
	{
		// The box stays disabled whenever there are no items, whatever aFlag is.
		super.setEnabled(this.hasItems && aFlag);
	}
}
