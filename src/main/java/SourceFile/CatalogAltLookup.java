/*
 * Resolves a catalog id through the static catalog cache and returns that catalog's exams entity,
 * or null when the cache finds no catalog.
 */
package SourceFile;

class CatalogAltLookup extends EntityProvider<FragenkatalogQuestionCatalog, LoadableEntity<FragenkatalogQuestionCatalog, CatalogEventRows>> {
		@Override
		public LoadableEntity<FragenkatalogQuestionCatalog, CatalogEventRows> get(Integer id) {
			FragenkatalogQuestionCatalog c = FragenkatalogQuestionCatalog.cache.find(id);
			if (c == null)
				return null;
			else
				return c.exams;
		}
	}
