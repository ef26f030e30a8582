package SourceFile;

/**
 * Selects the chart kind and, in generateChart, which file chooser is used.
 */
public enum ChartType {

    /** Chart for summed up point values. */
    BY_POINT_SUM,

    /** Chart for exam gradings. */
    BY_GRADING_KEY,

    /** Chart for points per exam part. */
    BY_EXAM_PART;
}
