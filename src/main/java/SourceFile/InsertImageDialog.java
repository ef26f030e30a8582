/*
 * Lets the user pick an image document and produces an HTML img tag for it. createContent builds
 * the panel once, with a preview, an empty-state label and a selectable list. onShow reloads the
 * list, switches between the empty label and the list, and refreshes the preview, while each
 * selection change updates the preview. validateInput requires a configured portal base URL before
 * getImageHtml is used.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Dimension;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class InsertImageDialog extends ZensusDialog implements SelectionListener5{
	private static final Logger LOGGER = Logger.getLogger(InsertImageDialog.class.getName());

	private JPanel panel;
	private ImagePreview imagePreview;
	private SimplePage simplePage;
	private JLabel emptyLabel;

	public InsertImageDialog() {
	}

	@Override
	public String createTitle() {
		return "Bild einfügen";
	}

	@Override
	public boolean validateInput() {
		// Any pending edit in the list is ended first, so the selection read later is final.
		simplePage.stopEditing();
		if (Stuff.isEmpty(PortalUrls.getBaseUrl(), true)) {
			GuiFactory.showErrorDialog(Messages.getString("portaloptions.portalurl.notconfigured.title"),
					Messages.getString("portaloptions.portalurl.notconfigured.hint"));
			return false;
		}
		return true;
	}

	public String getImageHtml() {
		final DocumentEntry doc = (DocumentEntry) simplePage.getSelected();
		if (doc == null) {
			// An empty string is returned when nothing is selected.
			return "";
		}

		String filename = doc.getBasePath();
		String title = doc.getTitle(Language.CANONICAL_LANGUAGE);
		if (Stuff.isEmpty(title, true)) {
			// A blank canonical-language title falls back to the base path. Double quotes are then
			// removed so the title cannot close the alt attribute early.
			title = filename;
		}
		title = Stuff.replaceAll(title, "\"", "");

		String url = PortalUrls.IMG_DOC.buildUrl(null, doc.getArea().getNumber(), StringParam.urlEncode(filename));

		// make somewhat relative if possible
		if (!Stuff.isNullOrEmpty(url)) {
			String portalUrl = PortalUrls.getBaseUrl();
			// When the built URL starts with the portal base URL, only the remainder is kept,
			// which makes the link relative to the portal.
			if (url.startsWith(portalUrl)) {
				url = url.substring(portalUrl.length());
			}
		}

		// Width and height are taken from the document's preview size in the canonical language.
		Dimension size = doc.getPreviewSize(Language.CANONICAL_LANGUAGE);
		return String.format("<img src=\"%s\" width=\"%d\" height=\"%d\" alt=\"%s\" />", url, size.width,
				size.height, title);
	}

	@Override
	public JComponent createContent() {
		// The content is built only once and reused each time the dialog is shown; onShow,
		// validateInput and selectionChanged all use simplePage as created here.
		if (panel == null) {
			panel = new ScrollablePanel(new LC().fill().hideMode(3));
			emptyLabel = GuiFactory.createLabel("Es sind keine Bilder vorhanden.", UiConstants.HEADING_FONT);
			emptyLabel.setVisible(false);
			panel.add(emptyLabel, new CC().dockNorth());
			imagePreview = new ImagePreview(new Dimension(150, 150));
			panel.add(imagePreview, new CC().dockWest());
			simplePage = new SimplePage();
			simplePage.setSelectionListener(this);
			simplePage.refresh();
			panel.add(simplePage, new CC().dockEast().push().grow());
		}
		return panel;
	}

	@Override
	public void onShow() {
		simplePage.reload();
		// An empty list hides both the preview and the list, and shows the empty label instead.
		boolean empty = simplePage.getRowCount2() == 0;
		emptyLabel.setVisible(empty);
		imagePreview.setVisible(!empty);
		simplePage.setVisible(!empty);
		selectionChanged();
	}

	@Override
	public void selectionChanged() {
		final DocumentEntry doc = (DocumentEntry) simplePage.getSelected();
		// A missing selection, or a document without a canonical-language image, clears the
		// preview.
		if (doc == null || !doc.hasImage(Language.CANONICAL_LANGUAGE)) {
			imagePreview.setFile((File) null);
		} else {
			imagePreview.setFile(doc.getImageFile(Language.CANONICAL_LANGUAGE));
		}
	}
}
