/*
 * Base for panels that show and edit a rectangle's left, upper, width and height values in four
 * spinners. addFields builds the spinner models, each with a listener that calls the matching
 * abstract change hook, and lays out only the fields whose visibility check passes. refresh copies
 * the subclass's current bounds into the spinners between beginUpdate and endUpdate. Those two
 * calls clear and restore the updating flag, so the listeners skip the hooks during the copy.
 * Registered FinishedListeners are called by fireChanged.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

abstract class MeasurementPanelBase {

    /**
     * True outside refresh; the change listeners call the hooks only while it is set.
     */
    boolean updating = true;

    protected SpinnerField leftModel;

    protected SpinnerField upperModel;

    protected SpinnerField heightModel;

    protected SpinnerField widthModel;

    private EventListenerList listeners = new EventListenerList();
    /**
     * Used by UpperSpinnerModel, which shows pageHeight minus y minus the current height.
     */
    protected float pageHeight;

    protected MeasurementPanelBase(float pageHeight) {
        this.pageHeight = pageHeight;
    }

    protected abstract void onLeftChanged();

    protected abstract void onUpperChanged();

    protected abstract void onWidthChanged();

    protected abstract void onHeightChanged();

    protected abstract String getTitle();

    public JComponent createPanel() {

        // Four columns per row, holding a label and a spinner for each of two fields.
        ScrollablePanel positionPanel = new ScrollablePanel(new LC().wrapAfter(4));

        positionPanel.setBorder(BorderFactory.createTitledBorder(getTitle()));
        addFields(positionPanel);

        return positionPanel;
    }

    public void addFields(ScrollablePanel positionPanel) {
        // All four models are created even for hidden fields, since refresh writes to every one.
        this.leftModel = new LeftSpinnerModel(this, 0D, 10000D, 0D, .01D, new LeftChangeListener(this));
        this.upperModel = new UpperSpinnerModel(this, 0D, 10000D, 0D, .01D, new UpperChangeListener(this));
        this.heightModel = new ParsingSpinnerModel(0D, 10000D, 0D, .01D, new HeightChangeListener(this));
        this.widthModel = new ParsingSpinnerModel(0D, 10000D, 0D, .01D, new WidthChangeListener(this));

        if (isLeftVisible()) {
            positionPanel.add(ComponentFactory.createLabel2(Messages.getString("userqs.label.distance.left") + " "));
            positionPanel.add(leftModel.getSpinner(), new CC().growX());
        }

        if (isWidthVisible()) {
            positionPanel.add(ComponentFactory.createLabel2(Messages.getString("userqs.label.width") + " "));
            positionPanel.add(widthModel.getSpinner(), new CC().growX().pushX());
        }

        if (isUpperVisible()) {
            // newline places the upper and height pair on a second row.
            positionPanel.add(ComponentFactory.createLabel2(Messages.getString("userqs.label.distance.upper") + " "), new CC().newline());
            positionPanel.add(upperModel.getSpinner(), new CC().growX());
        }

        if (isHeightVisible()) {
            positionPanel.add(ComponentFactory.createLabel2(Messages.getString("userqs.label.height") + " "));
            positionPanel.add(heightModel.getSpinner(), new CC().growX().pushX());
        }
    }

    /**
     * Registered listeners are called in fireChanged.
     */
    public void addListener(FinishedListener l) {
        listeners.add(FinishedListener.class, l);
    }

    protected void fireChanged() {
        FinishedListener[] listeners = this.listeners.getListeners(FinishedListener.class);

        for (FinishedListener l : listeners) {
            l.finished();
        }
    }

    /**
     * Null bounds, or a refresh before addFields has created the models, leaves the spinners
     * untouched.
     */
    public void refresh() {
        beginUpdate();
        final DoubleRectangle bounds = getCurrentBounds();

        if (bounds != null && leftModel != null) {
            this.leftModel.setValue(bounds.x);
            this.upperModel.setValue(bounds.y);
            this.widthModel.setValue(bounds.w);
            this.heightModel.setValue(bounds.h);
        }

        endUpdate();
    }

    protected boolean isLeftVisible() {
        return true;
    }

    protected boolean isUpperVisible() {
        return true;
    }

    protected boolean isHeightVisible() {
        return true;
    }

    protected boolean isWidthVisible() {
        return true;
    }

    protected abstract DoubleRectangle getCurrentBounds();

    /**
     * Must be paired with endUpdate, or the change hooks stay silenced.
     */
    protected void beginUpdate() {
        this.updating = false;
    }

    protected void endUpdate() {
        this.updating = true;
    }
}
