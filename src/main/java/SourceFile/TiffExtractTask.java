/*
 * Renders selected pages of a PDF to TIFF files in an output directory and reports progress along
 * the way. Page numbers are 1-based, and an empty page list is filled with every page of the
 * document. Each file name is the pattern with its pageno variable replaced. Pages whose file
 * already exists are skipped, so getOutputFiles lists only the files written by this run.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TiffExtractTask extends ActionTask
{
	@NonNls
	private final String progressTitle = "Extrahiere Tiffs aus einem Fragebogen";
	@NonNls
	private final String pageFormat = "Seite %d von %d";
	private File pdfFile;
	private List<Integer> pageNumbers;
	private File outputDir;
	private String pageNamePattern;
	private List<File> outputFiles = new ArrayList<>();

	public TiffExtractTask(File pdfFile, List<Integer> pageNumbers, File outputDir, String pageNamePattern)
	{
		this.pdfFile = pdfFile;
		this.pageNumbers = pageNumbers;
		this.outputDir = outputDir;
		this.pageNamePattern = pageNamePattern;
	}


	@Override
	@SneakyThrows
	public void execute()
	{
		// An IOException inside the block becomes a DataException, and @SneakyThrows lets other
		// checked exceptions pass without being declared.
		try (PDDocument document = PDDocument.load(pdfFile))
		{
			if (pageNumbers.isEmpty())
			{
				for (int i = 1; i < document.getNumberOfPages() + 1; i++)
				{
					// Fills the caller's list in place, so the list must be mutable and keeps the
					// added numbers afterwards.
					pageNumbers.add(i);
				}
			}
			// Counts only pages written in this run, starting at 0, while the total is the full
			// list size: with 5 pages of which 2 already exist, the last report reads 2 of 5.
			int i = 0;
			for (Integer pageNumber: pageNumbers)
			{
				String pageName = Stuff.replaceVariable(pageNamePattern, "pageno", String.valueOf(pageNumber));
				File tiffFile = new File(outputDir, pageName);
				if (tiffFile.exists())
				{
					continue;
				}
				fireProgress(i, pageNumbers.size(), progressTitle, String.format(pageFormat, i, pageNumbers.size()));
				BufferedImage image = renderPage(document, pageNumber);
				TiffWriter.writeTiff(image, tiffFile);
				outputFiles.add(tiffFile); //only the tiffs written in this session, skip if already existing.
				i++;
			}
		} catch (IOException e)
		{
			throw new DataException("while loading PDF", e);
		}
	}

	@Override
	public String getName()
	{
		return "Extract tiff from PDF";
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.SINGLE;
	}


	public static BufferedImage renderPage(PDDocument document, int pageNumber) throws IOException
	{
		// Renders at 300 DPI as a one-bit black-and-white image.
		return renderPageWithDpi(document, pageNumber, 300, ImageType.BINARY);
	}

	public static BufferedImage renderPageWithDpi(PDDocument document, int pageNumber, int dpi, ImageType imageType) throws IOException
	{
		PDFRenderer pdfRenderer = new PDFRenderer(document);
		// Subsampling lets PDFBox downscale large embedded images to speed up rendering.
		pdfRenderer.setSubsamplingAllowed(true);
		// PDFBox counts pages from 0, so the 1-based number is shifted down by one.
		return pdfRenderer.renderImageWithDPI(pageNumber -1 , dpi, imageType);
	}

	@NotNull
	public List<File> getOutputFiles()
	{
		return outputFiles;
	}
}
