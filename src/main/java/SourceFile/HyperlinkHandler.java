/*
 * Handles hyperlink events in the popup: only an activated link, not a hovered one, makes the
 * owner show the topic named by the link's description.
 */
package SourceFile;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkHandler implements HyperlinkListener {
	final PopupDialog owner;

	HyperlinkHandler(final PopupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void hyperlinkUpdate(final HyperlinkEvent event) {
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			this.owner.showTopic(event.getDescription());
		}
	}
}
