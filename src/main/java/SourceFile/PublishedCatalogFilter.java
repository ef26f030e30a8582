/*
 * A collection predicate that keeps only catalogs that report themselves as published.
 */
package SourceFile;

class PublishedCatalogFilter extends CollectionPredicate<FragenkatalogQuestionCatalog> {
    @Override
    public boolean matches(FragenkatalogQuestionCatalog q) {
        return q.isPublished();
    }
}
