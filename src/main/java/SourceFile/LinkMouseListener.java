/*
 * Makes a LinkLabel behave like a hyperlink. The hand cursor shows while the pointer is over it,
 * and the default cursor returns once it leaves. A click opens the stored url through
 * Stuff.openUrl.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkMouseListener extends MouseAdapter {
	final ExternalLibrariesPanel target;
	final String url;
	final LinkLabel owner;

	LinkMouseListener(LinkLabel linkLabel, ExternalLibrariesPanel panel, String link) {
		super();
		owner = linkLabel;
		target = panel;
		url = link;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		owner.setCursor(SwingHelpers.DEFAULT_CURSOR);
		owner.repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		owner.setCursor(SwingHelpers.HAND_CURSOR);
		owner.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Stuff.openUrl(url);
	}
}
