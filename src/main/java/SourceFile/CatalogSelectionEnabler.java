/*
 * Validator for the online preview button that delegates to a CatalogPreviewCondition. The
 * condition reads the owner's catalogs through a supplier when it asks for them, not when this
 * object is built.
 */
package SourceFile;

import java.util.Collection;

class CatalogSelectionEnabler implements ReportApplicabilityChecker
{
	private final CatalogPreviewCondition selectionCheck;

	final OnlineView view;

	CatalogSelectionEnabler(OnlineView view)
	{
		this.view = view;
		this.selectionCheck = new CatalogPreviewCondition(() -> view.owner.getCatalogs());
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> elements)
	{
		return selectionCheck.reasonNotApplicableFor(elements);
	}
}
