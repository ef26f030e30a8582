/*
 * Resolves a catalog id through the static catalog cache and returns that catalog's attributes
 * entity, or null when no catalog is found.
 */
package SourceFile;

class CatalogLinkedLookup extends EntityProvider<FragenkatalogQuestionCatalog, LoadableEntity<FragenkatalogQuestionCatalog, TranslationRows>> {

	@Override
	public LoadableEntity<FragenkatalogQuestionCatalog, TranslationRows> get(Integer id) {
		FragenkatalogQuestionCatalog c = FragenkatalogQuestionCatalog.cache.find(id);
		if (c == null)
			return null;
		else
			return c.attributes;
	}

}
