/*
 * Base for page views: a scrollable single-column MigLayout without insets whose hidden components
 * take no space, bound to a RecoPanel.
 */
package SourceFile;

import net.miginfocom.layout.LC;

abstract class AbstractLayoutPanel extends ScrollablePanel implements RecognizedPageView
{
	AbstractLayoutPanel(RecoPanel p)
	{
		super(new LC().insetsAll("0").wrapAfter(1).hideMode(3));
		panel = p;
	}

	final RecoPanel panel;
}
