package SourceFile;

import de.talvano.common.Stuff;

import java.text.ParseException;

public class LocalizedDoubleModel
        extends SpinnerField {

    public LocalizedDoubleModel(RectangleEditor editor) {
        super(RectangleEditor.minValue, RectangleEditor.maxValue, RectangleEditor.minOffset, RectangleEditor.stepSize,
                editor.changeListener);
    }

    private double parseLocalized(double value)
            throws ParseException {
        // The value round-trips through the shared formatter, which may round it to the precision
        // that format shows.
        return Stuff.getNumberFormat().parse(Stuff.toDecimalString(value)).doubleValue();
    }

    /**
     * Sets the value after passing it through the localized number format; sets it unchanged if that fails.
     * 
     * @param value the value to be set
     */
    @Override
    public void setValue(double value) {
        try {
            value = parseLocalized(value);
            super.setValue(value);
        } catch (ParseException ex) {
            // The unchanged value is used when parsing fails.
            super.setValue(value);
        }
    }
}
