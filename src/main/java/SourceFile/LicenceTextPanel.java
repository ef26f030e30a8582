/*
 * Tab that edits a licence as a website line plus a free text stored in a document for the
 * canonical language. Subclasses supply the current licence document and its file name. refresh
 * loads title and file text into the two fields; setData and saveLicence write them back,
 * resetting the stored entry when the text is blank. getComponent must run before refresh or
 * saveLicence, since it creates the fields they use.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenceTextPanel
		extends ObservableTab {

	/**
	 * private fields
	 */
	private static final Logger LOGGER = Logger.getLogger(LicenceTextPanel.class.getName());

	private ScrollablePanel panel;
	private ExpandableTextPanel licenceEditor;
	private GenericTextField websiteField;

	/**
	 * public methods
	 */
	@Override
	public JComponent getComponent() {

		if(panel == null) {
			// Two columns with labels right-aligned and fields left-aligned and growing;
			// wrapAfter(2) starts a new row after each pair. The editor spans two rows, so the
			// enlarge button lands in the first column of the next row, under its label.
			panel = new ScrollablePanel(new LC().wrapAfter(2),
					new AC().align("right").gap().align("left").grow().fill());
			panel.add(GuiFactory.createLabel2("Webseite:"));
			websiteField = new GenericTextField(50, 300, null);
			panel.add(websiteField);

			panel.add(GuiFactory.createLabel2("Lizenztext:"));
			licenceEditor = new ExpandableTextPanel(UiConstants.MONOSPACED_FONT, null, 8, 120);
			panel.add(licenceEditor.getComponent(), new CC().spanY(2));
			panel.add(licenceEditor.getEnlargeButton(), new CC().alignY("top"));
		}

		return panel;
	}

	@Override
	public String getTabName() {
		return "Lizenz";
	}

	@Override
	public String getTooltip() {
		return "Lizenztext für das gewählte Dokument";
	}

	@Nullable
	public abstract DocumentEntry getLicence();

	@Nullable
	public abstract String getLicenceFileName(@NotNull DocumentEntry prop);

	@Override
	public final void refresh() {

		// These empty values are shown when there is no document, no file name, no stored entry,
		// no file, or a read error.
		String website = "";
		String licence = "";

		DocumentEntry licenceDocument = getLicence();
		if(licenceDocument != null) {
			// load existing licence

			String fileName = getLicenceFileName(licenceDocument);
			if(fileName != null) {
				Area2 area = licenceDocument.getArea();
				if(DocumentEntry.exists(fileName, area)) {
					// The entry is loaded again by name and area, replacing the passed object, so
					// the fields show what is stored under that name.
					licenceDocument = DocumentEntry.loadDocument(fileName, area);
					// The website is kept as the document's title in the canonical language.
					website = licenceDocument.getTitle(Language.CANONICAL_LANGUAGE);
					File file = licenceDocument.getFile(Language.CANONICAL_LANGUAGE);
					if(file != null) {
						try {
							licence = Stuff.readFileToString(file, true);
						} catch(IOException e) {
							LOGGER.log(Level.SEVERE, "while reading licence file", e);
						}
					}
				}
			}
		}
		websiteField.setText(website);
		licenceEditor.setText(licence);
	}

	@Override
	public void setData(@Nullable Object data) {
		// data must be a DocumentEntry or null; any other type makes this cast throw
		// ClassCastException.
		saveLicence((DocumentEntry) data);
	}

	/*******************************************************************************
	 ********************************* Helper Methods ******************************
	 *******************************************************************************/

	public final void saveLicence(@Nullable DocumentEntry licenceDocument) {
		if(licenceDocument == null) {
			return;
		}

		// save existing licence

		String fileName = getLicenceFileName(licenceDocument);
		if(fileName == null) {
			return;
		}
		Area2 area = licenceDocument.getArea();
		String licenceText = licenceEditor.getText();
		String webSite = websiteField.getText();
		// Blank text resets an existing entry and creates none, so a website entered without text
		// is not saved.
		if(Stuff.isBlank(licenceText, true)) {
			// delete existing licence
			if(DocumentEntry.exists(fileName, area)) {
				licenceDocument = DocumentEntry.loadDocument(fileName, area);
				licenceDocument.reset();
			}
		}

		// new licence defined
		// write licence text to tmp file
		else {
			File file = null;
			try {

				// Both save paths take a file, so the text goes through a temporary file that the
				// finally block deletes whether saving worked or not.
				file = TempFiles.createTempFile("lic", "txt");
				Stuff.writeStringToFile(licenceText, file);

				// save document
				if(DocumentEntry.exists(fileName, area)) {
					licenceDocument = DocumentEntry.loadDocument(fileName, area);
					licenceDocument.saveFile(Language.CANONICAL_LANGUAGE, file, "text/plain");
					licenceDocument.saveText(Language.CANONICAL_LANGUAGE, webSite);
					licenceDocument.isClosed();
				} else {
					DocumentEntry.createFromFile(fileName, area, "text/plain", file, webSite);
				}
			} catch(IOException e) {
				LOGGER.log(Level.SEVERE, "while saving licence text", e);
			} finally {
				if(file != null) {
					try {
						FileUtils.forceDelete(file);
					} catch(IOException e) {
						LOGGER.log(Level.SEVERE, "while deleting tmp file", e);
					}
				}
			}
		}
	}

}
