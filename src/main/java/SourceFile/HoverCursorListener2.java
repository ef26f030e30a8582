/*
 * Shows the hand cursor while the pointer is over the ImageButton this listener was built for, and
 * restores the default cursor when it leaves; every ImageButton installs one on itself.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverCursorListener2 extends MouseAdapter {
  final ImageButton button;

  HoverCursorListener2(ImageButton button) {
    this.button = button;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    button.setCursor(SwingHelpers.HAND_CURSOR);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    button.setCursor(SwingHelpers.DEFAULT_CURSOR);
  }
}
