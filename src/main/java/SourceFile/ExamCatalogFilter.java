/*
 * A collection predicate that keeps only catalogs for which isExam() is true.
 */
package SourceFile;

class ExamCatalogFilter extends CollectionPredicate<FragenkatalogQuestionCatalog> {
    ExamCatalogFilter() {
    }

    @Override
    public boolean matches(FragenkatalogQuestionCatalog q) {
        return q.isExam();
    }
}
