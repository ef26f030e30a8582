/*
 * Pairs an indicator with the course it came from; both fields are final.
 */
package SourceFile;

class SourceIndicator {

    final Course source;
    final Indicator indicator;

    public SourceIndicator(Course source, Indicator indicator) {
        this.source = source;
        this.indicator = indicator;
    }
}
