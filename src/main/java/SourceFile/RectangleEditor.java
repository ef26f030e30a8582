package SourceFile;

import de.talvano.zensus.paper.DoubleRectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

/**
 * Edits a selection's bounds through four spinners. The user sees and types the upper distance
 * measured from the top, while the stored y is measured from the bottom of the page.
 */
abstract class RectangleEditor<T extends BoundsHolder> {

  static double minValue = 0.0;
  static double maxValue = 100.0;
  static double minOffset = 0.0;

  /**
   * Spinner values are kept to two decimals, matching roundToHundredths.
   */
  static double stepSize = 0.01;
  boolean listenersEnabled = true;

  protected RectangleEditor(float pageWidth, float pageHeight) {
    this.pageWidth = pageWidth;
    this.pageHeight = pageHeight;
  }


  protected abstract String getTitle();

  /**
   * Tests the new left offset for validity.
   * 
   * @param value the new length of the left offset
   * @return true if the new offset is ok, false otherwise
   */
  abstract boolean isValidLeft(double value);

  /**
   * Tests the new upper position for validity.
   * 
   * @param value the new upper position
   * @return true if the new offset is ok, false otherwise
   */
  abstract boolean isValidUpper(double value);

  abstract boolean isValidWidth(double value);

  abstract boolean isValidHeight(double value);

  public JComponent createPanel() {
    final ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(4));
    panel.setBorder(BorderFactory.createTitledBorder(getTitle()));

    buildControls(panel);
    return panel;
  }
  
  public void buildControls(final ScrollablePanel panel) {
    leftModel = createLeftModel();
    upperModel = createUpperModel();
    heightModel = createHeightModel();
    widthModel = createWidthModel();

    if (showLeft()) {
      panel.add(GuiFactory.createLabel2(Messages.getString("userqs.label.distance.left") + " "));
      panel.add(leftModel.getSpinner(), new CC().growX());
    }
    if (showWidth()) {
      panel.add(GuiFactory.createLabel2(Messages.getString("userqs.label.width")
          + " "));
      panel.add(widthModel.getSpinner(), new CC().growX().pushX());
    }

    if (showUpper()) {
      panel.add(GuiFactory.createLabel2(Messages.getString("userqs.label.distance.upper")
          + " "), new CC().newline());
      panel.add(upperModel.getSpinner(), new CC().growX());
    }
    if (showHeight()) {
      panel.add(GuiFactory.createLabel2(Messages.getString("userqs.label.height")
          + " "));
      panel.add(heightModel.getSpinner(), new CC().growX().pushX());
    }

  }

  /**
   * Reads the values of the four spinners into the Rectangle of the current selection. Used when the user modifies the
   * bounds
   */
  public void commitValues() {
    if (selection != null) {
      final double w = widthModel.getDouble();
      final double h = heightModel.getDouble();
      double x = leftModel.getDouble();
      double upper = upperModel.getDouble();
      // The upper distance entered is converted back to a bottom-based y; e.g. page 297, upper 10,
      // height 20 gives y 267.
      double y = roundToHundredths(pageHeight - upper - h);

      // Invalid input is discarded by restoring the spinners from the unchanged selection.
      if (!isValidLeft(x) || !isValidUpper(upper) || !isValidWidth(w) || !isValidHeight(h)) {
        syncModels();
        return;
      }

      final DoubleRectangle newBounds = new DoubleRectangle(x, y, w, h);
      final DoubleRectangle oldBounds = selection.getBounds();
      selection.setBounds(newBounds);
      onSelectionChanged(getSelection(), oldBounds, newBounds);
    }
  }

  protected void onSelectionChanged(T selection, DoubleRectangle oldBounds, DoubleRectangle newBounds) {
  }

  /**
   * reads the values of the rectangle of the current selection into the spinner models. Used when the selection-bounds
   * were changed externally.
   */
  
  public void syncModels() {
    // The spinner writes below must not fire EditorChangeListener, or they would commit
    // half-updated values.
    beginUpdate();
    if (selection != null) {
      DoubleRectangle r = selection.getBounds();
      if (r != null) {
        widthModel.setValue(r.w);
        heightModel.setValue(r.h);
        leftModel.setValue(r.x);
        double y = pageHeight - r.y - r.h;
        upperModel.setValue(y);
      }
    } else {
      clearSelection();
    }
    endUpdate();
  }

  /**
   * Adjusts the bounds of the current selection by each value of the given rectangle, each rounded to hundredths.
   * For offsets, lengthening the rectangle means positive values, whereas shortening the rectangle means negative
   * values.
   * 
   * @param r the adjustments
   */
  public void adjustRectangle(DoubleRectangle r) {
    // Components that are zero after rounding are not validated, and nothing is applied unless
    // every changed component is valid.
    boolean isValid = true;
    DoubleRectangle bounds = selection.getBounds();
    double x = roundToHundredths(r.x);
    double newX = bounds.x;
    if (Math.abs(x) > Double.MIN_VALUE) {
      newX += x;
      isValid &= isValidLeft(newX);
    }

    double y = roundToHundredths(r.y);
    double newY = bounds.y;
    if (Math.abs(y) > Double.MIN_VALUE) {
      // y and h are subtracted, so a positive adjustment moves the top edge up or shortens the
      // height.
      newY -= y;
      isValid &= isValidUpper(newY);
    }

    double w = roundToHundredths(r.w);
    double newW = bounds.w;
    if (Math.abs(w) > Double.MIN_VALUE) {
      newW += w;
      isValid &= isValidWidth(newW);
    }

    double h = roundToHundredths(r.h);
    double newH = bounds.h;
    if (Math.abs(h) > Double.MIN_VALUE) {
      newH -= h;
      isValid &= isValidHeight(newH);
    }
    if (isValid) {
      selection.setBounds(new DoubleRectangle(newX, newY, newW, newH));
      syncModels();
    }
  }

  public void clearSelection() {
    // The selection must be null before the spinners are reset, since UpperDistanceModel reads the
    // selection's bounds.
    selection = null;
    leftModel.setIntValue(0);
    upperModel.setIntValue(0);
    widthModel.setIntValue(0);
    heightModel.setIntValue(0);
    setLeftAndUpperEnabled(false);
    setHeightAndWidthEnabled(false);
  }

  /**
   * Enables or disables the left and upper controls
   * 
   * @param value true to enable
   */
  protected void setLeftAndUpperEnabled(boolean value) {
    leftModel.setEnabled(value);
    upperModel.setEnabled(value);
  }

  /**
   * Enables or disables the height and width controls
   * 
   * @param value true to enable
   */
  protected void setHeightAndWidthEnabled(boolean value) {
    heightModel.setEnabled(value);
    widthModel.setEnabled(value);
  }

  /**
   * Enables or disables all controls
   * 
   * @param value true to enable
   */
  protected void setAllEnabled(boolean value) {
    leftModel.setEnabled(value);
    upperModel.setEnabled(value);
    heightModel.setEnabled(value);
    widthModel.setEnabled(value);
  }

  /**
   * Registers a listener for change notifications
   * 
   * @param listener the listener
   */
  public void addChangeListener(FinishedListener listener) {
    listeners.add(FinishedListener.class, listener);
  }

  /**
   * Notifies all registered listeners
   */
  protected void fireChanged() {
    FinishedListener[] allListeners = (listeners.getListeners(FinishedListener.class));
    for (FinishedListener listener : allListeners) {
      listener.finished();
    }
  }

  /**
   * By default, the left offset spinner will be shown. Derived classes can override this method to return false,
   * omitting the component
   */
  protected boolean showLeft() {
    return true;
  }

  /**
   * By default, the upper offset spinner will be shown. Derived classes can override this method to return false,
   * omitting the component
   */
  protected boolean showUpper() {
    return true;
  }

  /**
   * By default, the height spinner will be shown. Derived classes can override this method to return false, omitting
   * the component
   */
  protected boolean showHeight() {
    return true;
  }

  /**
   * By default, the width spinner will be shown. Derived classes can override this method to return false, omitting
   * the component
   */
  protected boolean showWidth() {
    return true;
  }

  protected void beginUpdate() {
    listenersEnabled = false;
  }

  protected void endUpdate() {
    listenersEnabled = true;
  }

  /**
   * Returns true while listeners are enabled, which means no update is running.
   */
  protected boolean isUpdating() {
    return listenersEnabled;
  }

  public T getSelection() {
    return selection;
  }

  public void setSelection(T selection) {
    if (selection == null) {
      clearSelection();
      return;
    }
    this.selection = selection;
    syncModels();
  }
  
  /**
   * Rounds half up to two decimals; e.g. 12.345 gives 12.35.
   */
  public static double roundToHundredths(double value) {
    return Math.round(value * 100) / 100.0;
  }

  @NotNull
  private LocalizedDoubleModel createLeftModel() {
    return new LeftDistanceModel(this);
  }

  @NotNull
  private LocalizedDoubleModel createUpperModel() {
    return new UpperDistanceModel(this);
  }

  @NotNull
  private LocalizedDoubleModel createWidthModel() {
    return new WidthModel(this);
  }

  @NotNull
  private LocalizedDoubleModel createHeightModel() {
    return new HeightModel(this);
  }

  private EventListenerList listeners = new EventListenerList();
  private SpinnerField leftModel, upperModel, heightModel, widthModel;
  private T selection;
  private float pageWidth;
  private float pageHeight;

  /**
   * Shared by all four spinner models; it commits and notifies only while listenersEnabled is
   * true.
   */
  ValueChangeListener changeListener = new EditorChangeListener(this);



  public float getPageWidth() {
    return pageWidth;
  }

  public float getPageHeight() {
    return pageHeight;
  }


}
