/*
 * Bundles one calibration sample: the mark drawn into a box (null for an empty box), its stroke
 * width and opacity, and the recognition state that box is expected to yield.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoState;

public class CalibrationMarker {

    private float strokeWidth;
    private float opacity;

    PaperMark mark;
    RecoState recoState;

    public CalibrationMarker(PaperMark mark, float strokeWidth, float opacity, RecoState recoState) {

        this.mark = mark;
        this.strokeWidth = strokeWidth;
        this.opacity = opacity;
        this.recoState = recoState;
    }

    public float getOpacity() {

        return opacity;
    }

    public float getStrokeWidth() {

        return strokeWidth;
    }

    public PaperMark getMark() {

        return mark;
    }

}
