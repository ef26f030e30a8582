/*
 * Decides whether one shared preview can be built for the catalogs chosen, returning a reason text
 * when it cannot and null when it can.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class CatalogPreviewCondition implements ReportApplicabilityChecker {
	private final Supplier<List<Survey>> catalogSupplier;

	public CatalogPreviewCondition(Supplier<List<Survey>> catalogSupplier) {
		this.catalogSupplier = catalogSupplier;
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> value) {
		// The supplier is asked anew on each check, so the answer follows the current catalog
		// selection.
		List<Survey> surveys = catalogSupplier.get();
		if (surveys.isEmpty()) {
			return Messages.getString("paperview.preview.er.nocatalogsselected");
		}

		if (!Survey.hasCommonLanguage(surveys)) {
			return "Die gewählten Kataloge haben keine gemeinsame Sprache, weshalb keine gemeinsame Vorschau erzeugt werden kann.";
		}

		return null;
	}
}
