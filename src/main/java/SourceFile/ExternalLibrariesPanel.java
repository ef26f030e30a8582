/*
 * Builds a transparent three-column grid of libraries. A bold header row holds the localized name,
 * link and licence captions. Each library then adds its name, a LinkLabel for its URL and a
 * LicenceLabel whose text is localized with the library's name. The grid is built once in the
 * constructor and returned by getPanel.
 */
package SourceFile;

import java.awt.Color;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.LC;

/**
 * tabelle mit den externen libs
 */
public class ExternalLibrariesPanel
{
	final static Color linkColor = new Color(27, 124, 233);
	/**
	 * die large gui-componente
	 */
	private ScrollablePanel panel;

	public ExternalLibrariesPanel(Collection<LibraryInfo> libraries)
	{
		panel = new ScrollablePanel(new LC().wrapAfter(3).insetsAll("0"));
		// Non-opaque, so the enclosing container's background shows through.
		panel.setOpaque(false);

		panel.add(createLabel(Messages.getString("aboutdiaexternallib.name")));
		panel.add(createLabel(Messages.getString("aboutdiaexternallib.link")));
		panel.add(createLabel(Messages.getString("aboutdiaexternallib.licence")));

		for (LibraryInfo library : libraries)
		{
			panel.add(new JLabel(library.getName()));
			final LinkLabel labelLink = new LinkLabel(this,library.getUrl());
			panel.add(labelLink);
			final LicenceLabel labelLicence = new LicenceLabel(this,Messages.getString("aboutdiaexternallib.tt.licencebutton",library.getName()), library);
			panel.add(labelLicence);
		}
	}

	/**
	 * Bold caption label for the header row.
	 */
	private JLabel createLabel(String key)
	{
		final JLabel ret = new JLabel(key);

		ret.setFont(SwingHelpers.BOLD_FONT);

		return ret;
	}

	public JComponent getPanel()
	{
		return panel;
	}
}
