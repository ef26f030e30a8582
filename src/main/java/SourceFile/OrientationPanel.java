package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import net.miginfocom.layout.CC;

/**
 * Position panel whose width and height are fixed by the rectangle and can only be swapped by
 * choosing an orientation.
 */
class OrientationPanel extends MeasurementPanelBase {

    DoubleRectangle rectangle;

    private String title;

    AutoSizeComboBox orientationBox;

    public OrientationPanel(DoubleRectangle rect, String t, float ph) {
        super(ph);
        rectangle = rect;
        title = t;
    }

    protected boolean isFixedX() {
        return false;
    }

    protected boolean isFixedY() {
        return false;
    }

    /**
     * Toggles the orientation between horizontal and vertical.
     */
    public void toggleOrientation() {
        // Compares against the enum constant; the box holds Orientation values, not strings.
        if (orientationBox.getSelectedItem().equals(Orientation.HORIZONTAL)) {
            orientationBox.setSelectedItem(Orientation.VERTICAL);
        }
        else {
            orientationBox.setSelectedItem(Orientation.HORIZONTAL);
        }
    }

    @Override
    public void addFields(ScrollablePanel panel) {
        super.addFields(panel);

        orientationBox = GuiFactory.createActionBox(new OrientationChangeListener(this));
        // Read first: adding the first item selects HORIZONTAL and turns a tall rectangle wide.
        final boolean vertical = rectangle.h > rectangle.w;
        orientationBox.addItem(Orientation.HORIZONTAL);
        orientationBox.addItem(Orientation.VERTICAL);
        panel.add(GuiFactory.createLabel2("Ausrichtung:"), new CC().newline());
        panel.add(orientationBox, new CC().spanX().width("200!"));

        // initialize values
        leftModel.setValue(rectangle.x);
        upperModel.setValue(rectangle.y);
        widthModel.setValue(rectangle.w);
        heightModel.setValue(rectangle.h);

        // Passes the enum value, matching the items held by the box.
        if (vertical) {
            orientationBox.setSelectedItem(Orientation.VERTICAL);
        }
        // Size is only changed through applyOrientation, never typed in.
        widthModel.setEditable(false);
        heightModel.setEditable(false);
    }

    /**
     * Swaps sides so the longer one lies along the chosen axis; a 30 x 10 rectangle becomes 10 x
     * 30 for VERTICAL. Setting the models is expected to write back into the rectangle through
     * onWidthChanged and onHeightChanged.
     */
    protected void applyOrientation(Orientation o) {
        double w = 0;
        double h = 0;
        switch (o) {
            case HORIZONTAL:
                w = Math.max(rectangle.w, rectangle.h);
                h = Math.min(rectangle.w, rectangle.h);
                break;
            case VERTICAL:
                w = Math.min(rectangle.w, rectangle.h);
                h = Math.max(rectangle.w, rectangle.h);
                break;
            default:
        }
        widthModel.setValue(w);
        heightModel.setValue(h);
        fireChanged();
    }

    @Override
    protected DoubleRectangle getCurrentBounds() {
        return rectangle;
    }

    @Override
    protected void onLeftChanged() {
        rectangle.x = leftModel.getValue();
        fireChanged();
    }

    @Override
    protected void onUpperChanged() {
        rectangle.y = upperModel.getValue();
        fireChanged();
    }

    @Override
    protected void onWidthChanged() {
        rectangle.w = widthModel.getValue();
        fireChanged();
    }

    @Override
    protected void onHeightChanged() {
        rectangle.h = heightModel.getValue();
        fireChanged();
    }

    @Override
    protected String getTitle() {
        return title;
    }
}
