/*
 * Scan preprocessing step that renders each page of a PDF into a separate binarized TIFF next to
 * the output path. The files are named from the output name without its extension, plus "_" and
 * the formatted page number. Landscape and square pages are rotated a quarter turn before writing,
 * so every file is portrait.
 */
package SourceFile;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.TransposeDescriptor;

import lombok.SneakyThrows;

public class PdfToTiffConverter implements ScanPreprocessStep{
    private static final Logger logger = Logger.getLogger(PdfToTiffConverter.class.getName());
    /**
     * Two target sizes, picked by the constructor flag.
     */
    private static final Dimension smallSize = UnitConverter.dimensionFor(300);
    private static final Dimension largeSize = UnitConverter.dimensionFor(450);
    private final Dimension size;

    public PdfToTiffConverter(boolean large) {
		this.size = large ? largeSize : smallSize;
	}

	@Override
	@SneakyThrows
    public void processFile(final String inputFile, final String outputFile) {


        if(inputFile==null) throw new IllegalArgumentException("Kein Input-Dateiname angegeben.");
        // The suffix check ignores case, so ".PDF" passes too.
        if(!inputFile.matches("(?i).*\\.pdf$"))throw new IllegalArgumentException("Input-Dateiname muss ein PDF sein: "+inputFile);

        ImageWriter imageWriter = null;
        Iterator imageWriters = ImageIO.getImageWritersByFormatName("TIFF");
        // Only the JDK's own TIFF writer class counts; if none is registered, DataException is
        // thrown before any file is read.
        while(imageWriters.hasNext()) {
        	ImageWriter writer = (ImageWriter) imageWriters.next();
            String writerClass = writer.getClass().getName();
            if(writerClass.equals("com.sun.imageio.plugins.tiff.TIFFImageWriter")) {
				imageWriter = writer;
			}
        }

        if(imageWriter == null)throw new DataException("No encoder found.");

        final String tiffPrefix = FileSelector.removeExtension(outputFile);

        try {
        	final ByteBuffer buf = ByteBuffer.wrap(Stuff.readFileBytes(new File(inputFile)));
        	final PDFFile pdf = new PDFFile(buf);

        	final int numpages = pdf.getNumPages();

        	// Pages are numbered from 1 in PDFFile.
        	for(int i = 1; i<=numpages; i++) {
        		final File f = Stuff.prepareTargetFile(new File(tiffPrefix+"_"+ Stuff.getFileNumberFormat().format(i)+".tif"));
        		convertPage(pdf,i, f);
        	}
        } catch (IOException e) {
            logger.log(Level.SEVERE, "while trying to convert PDF to TIFF", e);
        }
    }

    @Override
    public String getStepName() {
        return "PDF zu TIFF konvertieren";
    }

    @SneakyThrows
    private void convertPage(PDFFile pdf, int pageNum, final File f) {
        final PDFPage page = pdf.getPage(pageNum);
        try {
			// An interrupt is rethrown as IOException, so processFile's catch logs it and stops
			// the page loop.
			page.waitForFinish();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}

        final int origwidth = (int)page.getBBox().getWidth();
        final int origheight = (int)page.getBBox().getHeight();

        // The portrait target is used as is for tall pages and swapped for wide ones; with a
        // target of w by h, a landscape page renders h wide and w high.
        final int width = origwidth < origheight? size.width:size.height;
        final int height = origwidth < origheight? size.height:size.width;

        final Rectangle rect = new Rectangle(0,0, origwidth, origheight);
        // The clip is the page box moved to origin 0,0.
        page.getBBox().setRect(rect);
        final Image img = page.getImage(width, height,
                        rect, null, true, true);

        final BufferedImage bufImg = new BufferedImage(width, height,
                        BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g2 = bufImg.createGraphics();
        g2.drawImage(img, 0, 0, null);
        g2.dispose();

        final BufferedImage binarized = PixelBinarizer.binarize(bufImg);

        // Only strictly portrait renders are written directly; a square page falls through and is
        // rotated as well.
        if(width < height) {
        	TiffWriter.writeTiffWithMetadata((binarized), f, null);
        	return;
        }

        final ParameterBlock pb = new ParameterBlock();
        pb.addSource(binarized);
        pb.add(TransposeDescriptor.ROTATE_90); // This is the value of the transpose type.
        final RenderedOp transposedImage = JAI.create("transpose", pb);
        TiffWriter.writeTiffWithMetadata((transposedImage), f, null);
    }
}
