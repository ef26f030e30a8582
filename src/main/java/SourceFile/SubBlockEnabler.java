/*
 * Adds sub-block rules to the new question block button. After the inherited checks pass, a
 * selected validation block refuses sub-blocks, any other selected block returns its blocking
 * reason, and having no selected block allows the action.
 */
package SourceFile;

import java.util.Collection;

class SubBlockEnabler extends ElementTypeEnabler
{
	final StructureView view2;

	SubBlockEnabler(StructureView owner2, QuestionType2 type)
	{
		super(owner2, type);
		this.view2 = owner2;
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> elements)
	{
		String reason = super.reasonNotApplicableFor(elements);
		if (reason != null)
		{
			return reason;
		}

		QuestionBlock<?> selBlock = view2.getSelectedBlock();
		if (selBlock != null)
		{
			if (selBlock.isValidationBlock())
			{
				return Messages.getString("abstractqb.er.nosubblocksinvalidationblock");
			}
			else
			{
				return selBlock.getBlockingReason();
			}
		}
		else
		{
			return null;
		}
	}
}
