/*
 * Makes a component behave like a link inside its dialog: the owner's cursor becomes a hand while
 * the pointer is over it, reverts on exit, and a click opens the url.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class UrlLinkListener extends MouseAdapter {
  final String url;
  final UpdateAvailableDialog2 owner;

  UrlLinkListener(UpdateAvailableDialog2 owner, String url) {
    this.owner = owner;
    this.url = url;
  }

  @Override
  public void mouseExited(MouseEvent e) {
    owner.setCursor(SwingHelpers.DEFAULT_CURSOR);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.setCursor(SwingHelpers.HAND_CURSOR);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    Stuff.openUrl(url);
  }
}
