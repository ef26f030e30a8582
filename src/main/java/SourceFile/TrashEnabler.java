/*
 * Enables the trash delete button through the view remover's selection check.
 */
package SourceFile;

import java.util.Collection;

class TrashEnabler implements EnablerRule
{
	final TrashView view;

	TrashEnabler(TrashView view)
	{
		this.view = view;
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> elements)
	{
		return view.deleter.checkSelection(elements);
	}
}
