/*
 * Spinner model for the left offset. Each value is rounded to hundredths and set only if the
 * editor accepts it as a left position.
 */
package SourceFile;

class LeftDistanceModel extends LocalizedDoubleModel {
    final RectangleEditor editor;

    LeftDistanceModel(RectangleEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void setValue(double value) {
        value = RectangleEditor.roundToHundredths(value);
        if (this.editor.isValidLeft(value))
            super.setValue(value);
    }
}
