/*
 * Settings page for two optional PDF documents, a prefix and a suffix, stored as receipt PDFs of
 * the current database evaluation under the keys pdfReceiptPrefix and pdfReceiptSuffix. Whether
 * the page is allowed is taken from the PDF receipt feature flag. onHandle reloads both panels
 * from storage, and onProcess writes the edited file names back. EvalDocumentPanel also uses the
 * static loadDocument and attachDocument.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.logging.Logger;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReceiptPdfSettings extends FlaggedHandler
{
	static final Logger logger = Logger.getLogger(ReceiptPdfSettings.class.getName());

	private EvalDocumentPanel prefixField;
	private EvalDocumentPanel suffixField;


	public ReceiptPdfSettings()
	{
		super(Initializer.isFeatureAllowed(Feature.PDF_RECEIPT));
	}


	@Override
	protected void beforeInit()
	{
		prefixField = new EvalDocumentPanel("pdfReceiptPrefix");
		suffixField = new EvalDocumentPanel("pdfReceiptSuffix");
	}


	@Override
	protected void onInit(ScrollablePanel content)
	{
		// Each column fills horizontally, holds one component per row and has 16-pixel insets;
		// split(2) puts the prefix and suffix columns on one row.
		LC lc = new LC().fillX().wrapAfter(1).insets("16px");
		ScrollablePanel subPanel1 = new ScrollablePanel();
		ScrollablePanel panel = new ScrollablePanel(lc);
		addLabel(panel, "Vorspann");
		panel.add(prefixField.getContent());
		subPanel1.add(panel, new CC().split(2));

		panel = new ScrollablePanel(lc);
		addLabel(panel, "Nachspann");
		panel.add(suffixField.getContent());
		subPanel1.add(panel);

		content.add(subPanel1);
	}


	private static void addLabel(ScrollablePanel panel, @NonNls String name)
	{
		// The section name is shown in bold and centred above its panel.
		panel.add(GuiFactory.createLabel3(HtmlTags.wrapBold(name)), new CC().alignX("center"));
	}


	protected void refreshDocuments(Void dummy)
	{
		EvalImage prefix = loadDocument("pdfReceiptPrefix");
		prefixField.setDocument(prefix);
		EvalImage suffix = loadDocument("pdfReceiptSuffix");
		suffixField.setDocument(suffix);
	}


	@Nullable
	static EvalImage loadDocument(String keyString)
	{
		// Returns null when nothing is stored under the key for the current database.
		return EvalImage.getIfExists(keyString,
			Application.getDatabase(), ImageType2.RECEIPT_PDF);
	}


	/**
	 * For an existing entry, overwrites its file and sets the file name as its text; otherwise
	 * creates a new entry with the file name as text. Returns the entry.
	 */
	static EvalImage attachDocument(String keyString, @NotNull File pdfFile)
	{
		EvalImage imgData = loadDocument(keyString);
		final Evaluation ev = Application.getDatabase();
		final String mimeType = "application/pdf";
		String filename = pdfFile.getName();
		if (imgData != null)
		{
			imgData.saveFile(Language.CANONICAL_LANGUAGE, pdfFile, mimeType);
			imgData.saveText(Language.CANONICAL_LANGUAGE, filename);
			imgData.isClosed();
		}
		else
		{
			imgData = EvalImage.create(keyString, ev, mimeType, ImageType2.RECEIPT_PDF, filename, pdfFile);
		}

		return imgData;
	}


	/**
	 * Only existing documents get their name text updated; a missing prefix or suffix is skipped.
	 */
	protected void saveTexts(Void dummy)
	{
		EvalImage imgData = loadDocument("pdfReceiptPrefix");
		if (imgData != null)
		{
			imgData.saveText(Language.CANONICAL_LANGUAGE, prefixField.getNameText());
			imgData.isClosed();
		}

		imgData = loadDocument("pdfReceiptSuffix");
		if (imgData != null)
		{
			imgData.saveText(Language.CANONICAL_LANGUAGE, suffixField.getNameText());
			imgData.isClosed();
		}
	}


	@Override
	protected void onProcess(Object arg)
	{
		saveTexts((Void) arg);
	}


	@Override
	protected void onHandle(Object arg)
	{
		refreshDocuments((Void) arg);
	}
}
