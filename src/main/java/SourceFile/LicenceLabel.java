/*
 * Label showing the localized licence text in the link colour with a tooltip; a
 * TextPreviewMouseListener built with the panel and library handles its mouse events.
 */
package SourceFile;

import javax.swing.JLabel;

class LicenceLabel extends JLabel
{
    final ExternalLibrariesPanel panel;

    public LicenceLabel(ExternalLibrariesPanel panel, String tooltip, LibraryInfo library)
    {
        super(Messages.getString("aboutdiaexternallib.bt.licence"));
        this.panel = panel;
        setToolTipText(tooltip);
        setForeground(ExternalLibrariesPanel.linkColor);

        addMouseListener(new TextPreviewMouseListener(this, panel, library));
    }
}
