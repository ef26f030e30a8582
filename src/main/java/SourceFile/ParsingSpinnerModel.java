/*
 * Spinner model that passes every double through parseValue before storing it, and falls back to
 * the raw value if the round trip fails to parse.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.ParseException;

public class ParsingSpinnerModel extends SpinnerField {
    public ParsingSpinnerModel(double min, double max, double value, double stepSize, ValueChangeListener l) {
        super(min, max, value, stepSize, l);
    }

    // rounds the value to the precision of the displayed format
    protected double parseValue(double value) throws ParseException {
        return Stuff.getNumberFormat().parse(Stuff.toDecimalString(value)).doubleValue();
    }

    @Override
    public void setValue(double newValue) {
        try {
            super.setValue(parseValue(newValue));
        } catch (ParseException e) {
            super.setValue(newValue);
        }
    }
}
