/*
 * Spinner model that shows pageHeight minus the stored y minus the current height, while commit
 * and getDouble undo that conversion. Example: with pageHeight 100 and height 20, setValue(30.0)
 * shows 50, and commit returns 100 - 50 - 20 = 30.
 */
package SourceFile;

// converts between the stored position and the distance from the upper page edge
class UpperSpinnerModel extends ParsingSpinnerModel {
    final MeasurementPanelBase owner;

    UpperSpinnerModel(MeasurementPanelBase owner, double min, double max, double value, double stepSize, ValueChangeListener l) {
        super(min, max, value, stepSize, l);

        this.owner = owner;
    }

    @Override
    public void setValue(int newValue) {
        // Integer values below 1 show 0 directly; other values are converted, truncated to int and
        // raised to at least 0.
        if (newValue < 1)
            super.setValue(0);
        else
            super.setValue(Math.max(0, (int) (this.owner.pageHeight - newValue - this.owner.heightModel.getDouble())));
    }

    @Override
    public void setValue(double newValue) {
        super.setValue(Math.max(0.0, this.owner.pageHeight - newValue - this.owner.heightModel.getDouble()));
    }

    @Override
    public double getDouble() {
        // Goes through commit, so it returns the stored y, not the displayed distance.
        return (Double) this.commit();
    }

    @Override
    public Object commit() {
        double upper = ((Number) super.commit()).doubleValue();

        return this.owner.pageHeight - upper - this.owner.heightModel.getDouble();
    }
}
