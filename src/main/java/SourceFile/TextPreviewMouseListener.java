/*
 * Makes a licence label act like a link: a hand cursor while the mouse is over it, and a click
 * opens the library's licence text in a message dialog titled with the library name.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

class TextPreviewMouseListener extends MouseAdapter {
	final ExternalLibrariesPanel owner;
	final LibraryInfo library;
	final LicenceLabel label;


	TextPreviewMouseListener(LicenceLabel label, ExternalLibrariesPanel owner, LibraryInfo library) {
		this.label = label;
		this.owner = owner;
		this.library = library;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		label.setCursor(SwingHelpers.DEFAULT_CURSOR);
		label.repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		label.setCursor(SwingHelpers.HAND_CURSOR);
		label.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		String text = library.readLicenseText();
		Object preview = text;
		// Texts over 200 characters go into a scrollable 700 by 350 text area so a long licence
		// does not stretch the dialog; shorter ones are shown as the plain message.
		if (text.length() > 200) {
			JTextArea area = new JTextArea(text);
			JScrollPane sp = SwingHelpers.createScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			sp.setPreferredSize(new Dimension(700, 350));
			preview = sp;
		}
		JOptionPane.showMessageDialog(label, preview, library.getName(), JOptionPane.INFORMATION_MESSAGE);
	}
}
