package SourceFile;

import de.talvano.zensus.model.Frage;

class RangeFilter extends CollectionPredicate<String> {
    final Frage question;

    RangeFilter(final BaseEvalData outer, final Frage q) {
        this.question = q;
    }

    @Override
    public boolean accept(final String answer) {
        // Ignore non-numbers
        if (BaseEvalData.NON_NUMERIC.accept(answer)) {
            return true;
        }
        // Only digit strings reach here; one beyond the int range is out of range.
        int value;
        try {
            value = Integer.parseInt(answer);
        } catch (NumberFormatException e) {
            return true;
        }
        // The bounds are inclusive: min and max themselves return false.
        return value < question.getMinValue() || value > question.getMaxValue();
    }

}
