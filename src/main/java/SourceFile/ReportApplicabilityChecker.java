package SourceFile;

import java.util.Collection;

/**
 * Lets a report tell which items it can handle.
 */
public interface ReportApplicabilityChecker {

	/** @return message why the items are not applicable, or null if they are applicable */
	public String reasonNotApplicableFor(Collection<? extends Item<?>> items);
}
