/*
 * A points spinner whose parse errors set the editor's editable flag and show an error dialog;
 * ResultEditPanel.saveResult then clears that flag and skips one save.
 */
package SourceFile;

import java.text.ParseException;

class PointsSpinnerField extends SpinnerField {
    final ResultEditor context;
    final ResultEditPanel owner;

    PointsSpinnerField(ResultEditPanel owner, double step, double min, double value, double maxPoints, ValueChangeListener changeListener, ResultEditor context) {
        // The arguments reach SpinnerField in a different order: value, maximum, minimum, step.
        super(value, maxPoints, min, step, changeListener);
        this.owner = owner;
        this.context = context;
    }


    @Override
    protected void onParseError(ParseException e) {
        owner.context.editable = true;
        GuiFactory.showErrorDialog("Ungültige Punktzahl");
    }
}
