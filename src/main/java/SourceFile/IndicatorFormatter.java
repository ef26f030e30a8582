/*
 * Formats indicators for display as their canonical-language name, followed by the denormalized
 * reference value when one is set; any other value goes to the default formatter.
 */
package SourceFile;

import de.talvano.common.Language;

import java.text.NumberFormat;

/**
 * Formatiert Indikatoren mit ihrem Referenzwert (RW).
 */
class IndicatorFormatter implements Formatter {

    @Override
    public String format(Object value) {

        if (value instanceof Indicator) {
            Indicator i = (Indicator) value;

            String x = i.getName8(Language.CANONICAL_LANGUAGE);
            Double refValue = i.getRefValue();
            if (refValue != null) {
                Double referenceValue = Indicator.denormalize(refValue,
                        IndicatorOverview.getInstance().getBestValue(Application.getDatabase()),
                        IndicatorOverview.getInstance().getWorstValue(
                                Application.getDatabase()));
                // Uses the default locale's number format; for example name X with value 2.5 gives
                // "X (RW: 2,5)" under a German locale.
                x += " (RW: " + NumberFormat.getInstance().format(referenceValue) + ")";
            }
            return x;
        }
        return Formatter.DEFAULT_FORMATTER.format(value);
    }
}
