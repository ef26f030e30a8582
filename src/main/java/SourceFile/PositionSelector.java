/*
 * Offers named preset rectangles in a combo box and applies the chosen one to a shared rectangle.
 * createPanel builds the panel and creates the box. Its listener, PositionChangeListener2, copies
 * the chosen preset into rectangle and calls fireChanged, which tells every FinishedListener.
 * selectNext uses the box, so createPanel must run first.
 */
package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PositionSelector {

    private static final Logger logger = Logger.getLogger(PositionSelector.class.getName());

    /**
     * A map of the known coordinates and the respective names.
     */
    final Map<String, DoubleRectangle> positions;
    private final String selectedPosition;
    private EventListenerList listeners = new EventListenerList();
    /**
     * The caller's rectangle object, overwritten in place whenever a preset is chosen.
     */
    DoubleRectangle rectangle;
    private String title;
    AutoSizeComboBox positionBox;

    public PositionSelector(Map<String, DoubleRectangle> p, String selectedPosition, DoubleRectangle rectangle, String title) {
        positions = p;
        this.selectedPosition = selectedPosition;
        this.rectangle = rectangle;
        this.title = title;
    }

    /**
     * Creates a panel that allows to select a position.
     *
     * @return the panel
     */
    public JComponent createPanel() {
        ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2));
        Border highlight = BorderFactory.createTitledBorder(title);
        panel.setBorder(highlight);
        buildPanel(panel);
        return panel;
    }


    private void buildPanel(ScrollablePanel panel) {
        // the box to select the position
        positionBox = GuiFactory.createActionBox(new PositionChangeListener2(this));
        // The box items are the map keys, in the map's own iteration order.
        positionBox.setItems(positions.keySet());
        positionBox.setSelectedItem(selectedPosition);

        // add the components to panel
        panel.add(GuiFactory.createLabel2("Position: "));
        panel.add(positionBox, new CC().growX().pushX());
    }


    public void addListener(FinishedListener l) {
        listeners.add(FinishedListener.class, l);
    }

    /**
     * Called by the box listener after each selection, including one that matched no preset.
     */
    protected void fireChanged() {
        FinishedListener[] l = listeners.getListeners(FinishedListener.class);
        for (FinishedListener listener : l) {
            listener.finished();
        }
    }

    public void selectNext() {
        int index = positionBox.getSelectedIndex();
        // Wraps around to the first item. With three positions, index 2 becomes 0, and no
        // selection (-1) becomes 0. An empty map makes the modulo divide by zero.
        index = (index + 1) % positions.size();
        positionBox.setSelectedIndex(index);
    }
}
