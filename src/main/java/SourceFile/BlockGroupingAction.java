/*
 * Groups selected consecutive question elements into a new sub-block through the ValueAccessor
 * interface. formatValue returns validateElements' message, which is null when grouping is
 * allowed, and setValue runs groupElements. The check has to pass before setValue, because
 * groupElements assumes a non-empty collection whose elements share one parent block.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class BlockGroupingAction extends ValueAccessor
{
	private static final Logger logger = Logger.getLogger(BlockGroupingAction.class.getName());
	private ElementController<?> elementContainer;

	public BlockGroupingAction(ElementController<?> elementContainer)
	{
		this.elementContainer = elementContainer;
	}

	public void groupElements(Collection<? extends Item<?>> questionElements)
	{
		// The new block is inserted at the first element's index in its parent, the container's
		// selected items move into it, and it becomes the selection. An empty collection makes
		// iterator().next() throw.
		Item<?> firstElement = questionElements.iterator().next();
		QuestionBlock targetBlock = firstElement.getParentBlock();
		int blockIndex = targetBlock.indexOfElementIn(firstElement, elementContainer.getItemType());

		QuestionBlock2 subBlock = new QuestionBlock2(targetBlock.getLanguage(), null, false, false, RepeatScope.VERANSTALTUNG, false, false, Grid.ONE);

		targetBlock.insertElement(subBlock, blockIndex, elementContainer.getItemType());
		targetBlock.moveElementsInto(subBlock, elementContainer.getSelectedItems());
		elementContainer.selectItem(subBlock, targetBlock, true);
	}

	@Override
	public String getTitle()
	{
		return "Zusammenfassen";
	}

	@Override
	public String getText()
	{
		return "Zusammenfassen";
	}

	@Override
	public String getValue()
	{
		return "Elemente zu Frageblock zusammenfassen";
	}

	public String validateElements(Collection<? extends Item<?>> m)
	{
		// The checks run in order and the first failure returns its German message: null or empty
		// input, a missing parent block, the block's own grouping error, each element groupable
		// and in the same block, contiguity, and no sub-blocks inside validation blocks.
		if (m == null)
		{
			return "Objekt kann nicht zu einem Frageblock zusammengefasst werden.";
		}
		else if (m.isEmpty())
		{
			return "Kein Element gew\u00e4hlt";
		}
		else
		{
			List<Item<?>> items = new ArrayList<>(m);

			QuestionBlock qb = items.get(0).getParentBlock();
			if (qb == null)
			{
				return "Element kann nicht zu einem Frageblock zusammengefasst werden.";
			}
			String msg = qb.getGroupingError();
			if (msg != null)
			{
				return msg;
			}
			for (Item<?> element : items)
			{
				if (!element.canBeGrouped())
				{
					return "Element kann nicht zu einem Frageblock zusammengefasst werden.";
				}
				if (!element.getParentBlock().equals(qb))
				{
					return "Alle Elemente m\u00fcssen im gleichen Frageblock sein.";
				}
			}
			if (!qb.isContiguousWith(items, elementContainer.getItemType()))
			{
				return "Die Elemente m\u00fcssen aufeinander folgend sein.";
			}
			if (qb.isValidationBlock())
			{
				return Messages.getString("abstractqb.er.nosubblocksinvalidationblock");
			}
		}

		return null;
	}

	@Override
	public String formatValue(Object value)
	{
		return validateElements((Collection<? extends Item<?>>) value);
	}

	@Override
	public void setValue(Object value)
	{
		groupElements((Collection<? extends Item<?>>) value);
	}
}
