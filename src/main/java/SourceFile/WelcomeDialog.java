/*
 * Welcome dialog titled with the product title that can't be resized or cancelled, always accepts
 * input and continues with a Weiter button. Its content is a single-column panel with a version
 * greeting, a button that opens the news URL, and a note that the same information is in the help
 * menu.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;

import net.miginfocom.layout.LC;

public class WelcomeDialog extends ZensusDialog {

	public WelcomeDialog() {
		super(welcomeTitle(), AppFrame.getFrame(), true);
		// Runs after the superclass received the title, so createTitle and getName can return it.
		build();
	}

	private static String welcomeTitle() {
		return String.format("Willkommen zu %s", ProductInfo.getProductTitle());
	}

	@Override
	public void onShow() {
		// Nothing
	}

	@Override
	public String createTitle() {
		return getTitle();
	}

	@Override
	public String getName() {
		return getTitle();
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public boolean validateInput() {
		return true;
	}

	@Override
	public String getOkText() {
		return "Weiter";
	}

	@Override
	public JComponent createContent() {
		MigPanel panel = new MigPanel(new LC().wrapAfter(1));
		panel.add(GuiFactory.createLabel2(String.format("Willkommen beim ersten Start der neuen Version %s!", ProductInfo.getVersionNumber())));
		panel.add(GuiFactory.createLabel2("Wir haben die Neuerungen in einem PDF zusammengestellt:"));
		IconButton newsLink = GuiFactory.createButton(String.format("Neues in %s", ProductInfo.getProductTitle()));
		newsLink.addActionListener(e -> Stuff.open(ProductInfo.getNewsUrl()));
		panel.add(newsLink);
		panel.add(GuiFactory.createLabel2("Sie können diese Informationen auch jederzeit im Hilfemenü abrufen."));
		return panel;
	}
}
