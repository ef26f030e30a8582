/*
 * Matches questions that have any score, or that have no columns but at least one row.
 */
package SourceFile;

class EqualityCheck extends CollectionPredicate<MultipleChoiceQuestion> {

    EqualityCheck(MultipleChoiceQuestion question) {
    }

    @Override
    public boolean matches(MultipleChoiceQuestion part) {
        return part.hasAnyScore()
                || part.getColumnCount() == 0 && part.getRowCount() > 0;
    }
}
