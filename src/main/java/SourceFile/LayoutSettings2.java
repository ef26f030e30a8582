/*
 * Turns a stored percentage into a baseline distance: the font size times the percent over 100, so
 * at 120 percent a 10-point font gets a leading of 12.
 */
package SourceFile;

/**
 * Line spacing of rendered text, as a percentage of the font size (100 means single spacing).
 */
public class LayoutSettings2 {
    private final int lineSpacingPercent;

    public LayoutSettings2(int lineSpacingPercent) {
        this.lineSpacingPercent = lineSpacingPercent;
    }

    /**
     * @return the line spacing in percent of the font size
     */
    public int getLineSpacing() {
        return lineSpacingPercent;
    }

    /**
     * @return the distance between two baselines for text in the given font
     */
    public float getLeading(FontSpec font) {
        return font.getSize() * lineSpacingPercent / 100f;
    }

    /**
     * @return the height that one line of text in the given font takes up
     */
    public float lineSpacing(FontSpec font) {
        // Gives the same value as getLeading, with no extra space added.
        return getLeading(font);
    }
}
