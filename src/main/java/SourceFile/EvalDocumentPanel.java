/*
 * A document slot for one PDF stored under a fixed key through the static helpers of
 * ReceiptPdfSettings. Choosing a file attaches it under that key. The delete button resets and
 * closes the stored document and clears the fields, and the view button passes the stored file to
 * Stuff.openFile. Both buttons are enabled only while a document is known.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.util.logging.Level;

import javax.swing.JPanel;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.NotNull;

class EvalDocumentPanel extends DocumentSetting
{
	private final String key;
	private IconButton deleteButton;
	private IconButton viewButton;


	EvalDocumentPanel(String key)
	{
		this.key = key;
	}


	@Override
	public String getTitle()
	{
		return "Dokument";
	}


	@Override
	public void setDocument(EvalImage document)
	{
		// A null document leaves the base fields unchanged and only disables both buttons; the
		// base class is updated only for an existing document.
		boolean documentExists = document != null;
		if (documentExists)
		{
			super.setDocument(document);
		}

		deleteButton.setEnabled(documentExists);
		viewButton.setEnabled(documentExists);
	}


	@Override
	public boolean isLanguageDependent()
	{
		return false;
	}


	@Override
	public boolean hasPreview()
	{
		return false;
	}


	@Override
	protected boolean showsNameField()
	{
		return true;
	}


	@Override
	protected boolean showsDeleteButton()
	{
		return false;
	}


	@Override
	protected void buildPanel(JPanel panel)
	{
		super.buildPanel(panel);
		deleteButton = GuiFactory.createButton("Löschen");
		deleteButton.addActionListener(
			event ->
			{
				// Deletes only what is stored under this panel's key; the buttons are disabled
				// afterwards even when nothing was stored.
				EvalImage data = ReceiptPdfSettings.loadDocument(key);
				if (data != null)
				{
					data.reset();
					data.close();
				}

				clearFields();

				deleteButton.setEnabled(false);
				viewButton.setEnabled(false);
			});

		// The delete button skips one column and shares its cell with the view button added next.
		panel.add(deleteButton, new CC().skip(1).split(2));

		viewButton = GuiFactory.createButton("Anzeigen");
		viewButton.addActionListener(
			event ->
			{
				EvalImage imodel = ReceiptPdfSettings.loadDocument(key);
				if (imodel == null)
				{
					// A missing document is only logged, and nothing is opened.
					ReceiptPdfSettings.logger.log(Level.SEVERE, "EvalDocument not found: " + key);
					return;
				}

				File addressFile = imodel.getFile(
					Language.CANONICAL_LANGUAGE);
				Stuff.openFile(addressFile.getAbsolutePath());
			});
		panel.add(viewButton);
	}


	@Override
	@NotNull
	protected String getNameLabel()
	{
		return "Dateiname";
	}


	@Override
	protected boolean acceptsImages()
	{
		return false;
	}


	/**
	 * Each chosen file replaces or creates the stored document, and the result updates the fields
	 * and buttons.
	 */
	@Override
	public void checkFile(@NotNull File file)
	{
		setDocument(ReceiptPdfSettings.attachDocument(key, file));
	}
}
