/*
 * Component listener on the main frame that, after each resize, raises any dimension that fell
 * below the default window size back to that minimum and leaves larger dimensions alone. For
 * example, with a default of 1000x700, a resize to 800x900 becomes 1000x900.
 */
package SourceFile;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class WindowSizeEnforcer extends ComponentAdapter {
  final Application frame;

  WindowSizeEnforcer(Application application) {
    this.frame = application;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    int required;
    int width = this.frame.getWidth();
    int height = this.frame.getHeight();
    boolean doResize = false;
    if (width < UiConstants.getDefaultWindowSize().width) {
      doResize = true;
      required = UiConstants.getDefaultWindowSize().width;
    } else {
      required = width;
    }
    int requiredHeight = height;
    if (height < UiConstants.getDefaultWindowSize().height) {
      doResize = true;
      requiredHeight = UiConstants.getDefaultWindowSize().height;
    }
    // setSize is called only when a dimension was too small, so ordinary resizes trigger no
    // further resize.
    if (doResize) {
      this.frame.setSize(required, requiredHeight);
    }
  }
}
