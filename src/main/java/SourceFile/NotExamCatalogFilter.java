/*
 * A collection predicate that keeps only catalogs for which isExam() is false, the complement of
 * ExamCatalogFilter.
 */
package SourceFile;

class NotExamCatalogFilter extends CollectionPredicate<FragenkatalogQuestionCatalog> {
    NotExamCatalogFilter() {
    }

    @Override
    public boolean matches(FragenkatalogQuestionCatalog q) {
        return !q.isExam();
    }
}
