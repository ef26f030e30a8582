/*
 * Spinner model for the rectangle width. Each value is rounded to hundredths and dropped when the
 * editor rejects it.
 */
package SourceFile;

class WidthModel extends LocalizedDoubleModel {
    final RectangleEditor editor;

    WidthModel(RectangleEditor editor) {
        super(editor);
        this.editor = editor;
    }

    @Override
    public void setValue(double value) {
        value = RectangleEditor.roundToHundredths(value);
        if (this.editor.isValidWidth(value))
            super.setValue(value);
    }
}
