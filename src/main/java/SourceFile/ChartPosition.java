package SourceFile;

/**
 * Position of a text relative to the chart (above or below).
 *
 */
public enum ChartPosition implements Identifiable {
    /**
     * The German label doubles as the stored database id, so changing a label breaks values
     * already saved.
     */
    ABOVE("Über dem Diagramm"),
    BELOW("Unter dem Diagramm");

    private String label;

    ChartPosition(String label) {
        this.label = label;
    }

    @Override
    public String getDbId() {
        return label;
    }

    @Override
    public String getDisplayName() {
        return label;
    }

}
