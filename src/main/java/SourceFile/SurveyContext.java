/*
 * Abstract subclass that adds nothing to CatalogPerspective; its constructor only calls the
 * superclass constructor.
 */
package SourceFile;

/**
 * The view of the question catalogs that the editors, trees and filters work in. The work is done
 * by {@link CatalogPerspective}; this is the name its views and editors use.
 */
public abstract class SurveyContext extends CatalogPerspective {

	protected SurveyContext() {
		super();
	}
}
