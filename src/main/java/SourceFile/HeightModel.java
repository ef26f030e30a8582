/*
 * Spinner model for the rectangle height. Each value is rounded to hundredths and dropped when the
 * editor rejects it.
 */
package SourceFile;

class HeightModel extends LocalizedDoubleModel {
    final RectangleEditor editor;

    HeightModel(RectangleEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void setValue(double value) {
        value = RectangleEditor.roundToHundredths(value);
        if (this.editor.isValidHeight(value))
            super.setValue(value);
    }
}
