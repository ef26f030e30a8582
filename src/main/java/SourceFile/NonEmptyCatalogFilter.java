/*
 * A collection predicate that keeps only catalogs that have questions.
 */
package SourceFile;

class NonEmptyCatalogFilter extends CollectionPredicate<FragenkatalogQuestionCatalog> {
    @Override
    public boolean matches(FragenkatalogQuestionCatalog q) {
        return q.hasQuestions();
    }
}
