/*
 * Formats a catalog as its own text followed by its evaluation's name in parentheses.
 */
package SourceFile;

public class CatalogFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		FragenkatalogQuestionCatalog catalog = (FragenkatalogQuestionCatalog) obj;
		return catalog.toString() + " (" + catalog.getEvaluation().getName() + ")";
	}
}
