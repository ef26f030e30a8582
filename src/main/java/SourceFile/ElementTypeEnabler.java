/*
 * Decides whether a new-element toolbar button is enabled by returning a reason text, or null when
 * it is allowed. The checks run in order: a selected block must exist, no more than one element
 * may be selected (an empty selection passes), then the block's blocking reason and its conflict
 * message for the given question type.
 */
package SourceFile;

import java.util.Collection;

class ElementTypeEnabler implements EnablerRule
{
	private QuestionType2 type;
	final StructureView view;

	public ElementTypeEnabler(StructureView view, QuestionType2 type)
	{
		this.view = view;
		this.type = type;
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> elements)
	{
		QuestionBlock<?> block = view.getSelectedBlock();
		if (block == null)
		{
			return Messages.getString("toolbaritemenabler.er.noelement");
		}
		else
		{
			if (elements.size() > 1)
			{
				return Messages.getString("toolbaritemenabler.er.morethanoneelementselected");
			}
			else
			{
				String msg = block.getBlockingReason();
				if (msg != null)
				{
					return msg;
				}
				else
				{
					msg = block.getConflictMessage(type);
					if (msg != null)
					{
						return msg;
					}
					else
					{
						return null;
					}
				}
			}
		}
	}
}
