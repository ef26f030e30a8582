/*
 * Spinner model for the left distance that raises negative values to zero before the inherited
 * parsing and storing.
 */
package SourceFile;

class LeftSpinnerModel extends ParsingSpinnerModel {
    LeftSpinnerModel(MeasurementPanelBase owner, double min, double max, double value, double stepSize, ValueChangeListener l) {
        super(min, max, value, stepSize, l);
    }

    @Override
    public void setValue(int newValue) {
        super.setValue(Math.max(0, newValue));
    }

    @Override
    public void setValue(double newValue) {
        super.setValue(Math.max(0.0, newValue));
    }
}
