/*
 * Shows the address as both text and tooltip in the panel's link colour, and hands clicks to a
 * LinkMouseListener built from the panel and the address.
 */
package SourceFile;

import javax.swing.JLabel;

/**
 * Web link label; shows the address and opens it in the browser on a click.
 */
class LinkLabel extends JLabel
{
    final ExternalLibrariesPanel panel;

    public LinkLabel(ExternalLibrariesPanel panel, String url)
    {
        super(url);
        this.panel = panel;
        setToolTipText(url);
        setForeground(ExternalLibrariesPanel.linkColor);

        addMouseListener(new LinkMouseListener(this, panel, url));
    }
}
