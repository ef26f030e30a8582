package SourceFile;

class UpperDistanceModel extends LocalizedDoubleModel {
    final RectangleEditor editor;

    UpperDistanceModel(RectangleEditor editor) {
        super(editor);
        this.editor = editor;
    }



    /**
     * Sets the rounded upper distance if the resulting position is valid.
     * 
     * @param value the upper distance to be set
     */
    @Override
    public void setValue(double value) {
        // Validation uses the unrounded value and the selection's current height, so a selection
        // must be set.
        double rounded = RectangleEditor.roundToHundredths(value);
        double y = this.editor.getPageHeight() - value - this.editor.getSelection().getBounds().h;
        if (this.editor.isValidUpper(y))
            super.setValue(rounded);
    }
}
