/*
 * Builds and post-processes PDF documents with the com.lowagie iText API, and assembles a set of
 * static help-text strings from message keys when the class is loaded. Merging runs from the
 * public mergePdfFiles overloads into the private one. That method moves or copies a lone file,
 * writes all inputs in one pass through writeMergedPdf, or in the pro edition merges batches of 50
 * via splitIntoBatches until one temporary file is left. writeMergedPdf feeds each input to
 * appendPdfFile, which pads with blank pages from getEmptyPage according to the DuplexAdjustment;
 * repeatPdfPages and createBrochure take their blank pages from getEmptyPage too, which keeps them
 * in a static map keyed by page size. The layout helpers write into an already opened Document and
 * read the writer's vertical position to decide where a page must break, while the QR and Data
 * Matrix helpers draw modules into PdfTemplates wrapped as scalable images.
 */
package SourceFile;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSmartCopy;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Einige hilfreiche Funktionen rund um PDF's und Itext.
 */
public class PdfDocumentUtils {

    static final Logger LOG = Logger.getLogger(PdfDocumentUtils.class.getName());

    /**
     * A4 width from PageSize.A4 passed through UnitConverter.pointsToUnits and multiplied by 10;
     * together with the height below it only serves to derive pageAspectRatio.
     */
    private static final float a4WidthUnits = UnitConverter.pointsToUnits(PageSize.A4.getWidth()) * 10;

    private static final float a4HeightUnits = UnitConverter.pointsToUnits(PageSize.A4.getHeight()) * 10;

    private static final float threeMmSpacing = UnitConverter.mmToUnits(3);

    /**
     * Both scaled dimensions lose the same 12.0 before the division, so the factor of 10 does not
     * cancel: the 12.0 is counted in the scaled units, which is 1.2 of the unscaled ones.
     */
    public static final double pageAspectRatio = (a4WidthUnits - 12.0) / (a4HeightUnits - 12.0);

    public static final String paragraphFormattingHelp = Messages.getString("pdfformatting.he.paragraph.formatting");

    public static final String lineBreakHelp = Messages.getString("pdfformatting.he.text.linebreak");

    /**
     * Joins three messages in fixed order: general paragraph formatting, the line-break help, then
     * the extra line rule, so it always contains all of paragraphFormattingHelp.
     */
    public static final String paragraphFormattingWithBreak = Messages.getString("pdfformatting.he.paragraph.formatting") + lineBreakHelp + Messages.getString("pdfformatting.he.paragraph.formatting.line");

    public static final String textFormattingHelp = Messages.getString("pdfformatting.he.text.formatting");

    /**
     * Paragraph rules including the line-break part, followed by the text formatting help;
     * paragraphAndTextFormatting below has the same two ends but no line-break part.
     */
    public static final String paragraphRulesHelp = paragraphFormattingWithBreak + textFormattingHelp;

    public static final String paragraphAndTextFormatting = paragraphFormattingHelp + textFormattingHelp;

    public static final String headingHelp = Messages.getString("pdfformatting.he.heading");

    /**
     * The text is German and goes into HTML, so the comparison operators are written as &lt; and
     * &gt; to keep them from being read as tags.
     */
    public static final String qrCodeHelpText = 
    		HtmlUtils.wrapListItem("m:AUSDRUCK - Mathematisch-logische Ausdr\u00fccke, z.B. \"m:$$variable$$&lt;2\" oder \"m:$$variable$$==6\". "
    				+ "Zur Verf\u00fcgung stehen alle Grundrechenarten (+,-,*,/) sowie Vergleiche (&lt;,&lt;=,&gt;,&gt;=,==,!=). "
    				+ "Das Ergebnis muss einen booleschen Wert ergeben, also \"wahr\" oder \"falsch\".");

    /**
     * Static initializers run once, in declaration order, so the RANKING check is taken when the
     * class loads and is not repeated later; fields that use this string, such as conditionsHtml,
     * must stay below it.
     */
    private static final String trueFalseConditionsHtml = 
    		"<li>" 
    				+ Messages.getString("pdfformatting.he.conditions.true.false")
    				+ "<ul>" 
    				+ Messages.getString("pdfformatting.he.condition.participantcount", new Object[]{ "tns" }) 
    				+ (Initializer.isFeatureAllowed(Feature.RANKING) ? 
    						Messages.getString(
    								"pdfformatting.he.condition.inranking", 
    								new Object[]{
    										"inrangliste"
    								}
    						) : "")
    				+ "</ul>" 
    				+ "</li>";

    /**
     * Built on every load, even when ranking is off, but conditionsHtml only appends it when
     * Feature.RANKING is allowed; the message gets five placeholder arguments in this exact order,
     * with "rankthirds" passed twice.
     */
    private static final String multiConditionsHtml = 
    		"<li>"
    				+ Messages.getString("pdfformatting.he.conditions.multi")
    				+ "<ul>" 
    				+ Messages.getString(
    						"pdfformatting.he.condition.rankthird", 
    						"rankthirds", 
    						"inrangliste", 
    						"rankscore", 
    						"rankthirds", 
    						Messages.getDdValue("compscope") 
    				) 
    				+ "</ul>" 
    				+ "</li>";

    /**
     * Uses the same class-load RANKING check as trueFalseConditionsHtml, so both conditional parts
     * either contain ranking text or neither does.
     */
    public static final String conditionsHtml = trueFalseConditionsHtml + (Initializer.isFeatureAllowed(Feature.RANKING) ? multiConditionsHtml : "");
    
    public static final String allRulesHtml = paragraphRulesHelp + conditionsHtml;

    /**
     * One message key with a single placeholder; this variant fills it with the full paragraph
     * rules, the next one with only the text formatting help.
     */
    public static final String followingRulesNoteWithParagraph = Messages.getString("pdfformatting.he.note.following.rules", new Object[]{ paragraphRulesHelp });

    public static final String followingRulesNoteWithText = Messages.getString("pdfformatting.he.note.following.rules", new Object[]{ textFormattingHelp });
    
    public static final String mathmlOrLatexHelp = Messages.getString("pdfformatting.he.mathml.or.latex.formatting");

    /** Same as {@link #paragraphAndTextFormatting}. */
    public static final String PARAGRAPH_AND_TEXT_FORMATTING = paragraphAndTextFormatting;

    /** Same as {@link #mathmlOrLatexHelp}. */
    public static final String MATHML_OR_LATEX_HELP = mathmlOrLatexHelp;

    /**
     * Builds a filler of the requested width: a one-pixel, one-component, 8-bit image stretched to
     * width by 1, wrapped in a Chunk with zero offsets so it adds no shift of its own.
     */
    public static Paragraph createSpacer(float width) {
        try {
            // 1x1-Pixel-Bild, auf die gewünschte Breite skaliert
            Image img = Image.getInstance(1, 1, 1, 8, new byte[] { (byte) 0xFF });
            img.scaleAbsolute(width, 1);
            return new Paragraph(new Chunk(img, 0, 0));
        } catch (BadElementException e) {
            // If iText rejects the image, a paragraph holding a single space is returned, so
            // callers always get a Paragraph, but then without the requested width.
            return new Paragraph(" ");
        }
    }

    /**
     * All size presets go through FontSpec.of with the evaluation and Font.NORMAL and differ only
     * in size: 5.6 tiny, 7 small, 10.009999 medium, 11.900001 large, 14 heading.
     */
    public static FontSpec getSmallFont(Evaluation evaluation) {
        return FontSpec.of(evaluation, 7, Font.NORMAL);
    }

    public static FontSpec getTinyFont(Evaluation evaluation) {
        return FontSpec.of(evaluation, 5.6f, Font.NORMAL);
    }

    public static FontSpec getMediumFont(Evaluation evaluation) {
        return FontSpec.of(evaluation, 10.009999f, Font.NORMAL);
    }

    public static FontSpec getLargeFont(Evaluation evaluation) {
        return FontSpec.of(evaluation, 11.900001f, Font.NORMAL);
    }

    public static FontSpec getHeadingFont(Evaluation evaluation) {
        return FontSpec.of(evaluation, 14, Font.NORMAL);
    }

    /**
     * Erzeugt eine Tabelle mit zwei Spalten, die nebeneinanderliegen.
     * @param left :String - Inhalt der linken Spalte
     * @param right :String - Inhalt der rechten Spalte
     * @param font - Font für beide Spalten
     * @return :PdfPTable
     */
    public static PdfPTable createTwoColumnTable(String left, String right, FontSpec font){
    	PdfPTable table = new PdfPTable(2);
    	
    	table.getDefaultCell().setPadding(3);
        table.setTotalWidth(100f);
        
        // Linke Spalte
        PdfPCell c1 = new PdfPCell();
        // Each cell is filled by UnitConverter.fillCell from text whose break tags MarkupFormatter
        // replaced, with the given font and its heading-size variant; left column left aligned,
        // right column right aligned.
        UnitConverter.fillCell(c1, MarkupFormatter.replaceBreakTags(left), font,font.withHeadingSize(), Element.ALIGN_LEFT);
        c1.setBorder(Rectangle.NO_BORDER);
        c1.setBorderWidth(0);
        table.addCell(c1);
        
        // Rechte Spalte
        PdfPCell c2 = new PdfPCell();
        UnitConverter.fillCell(c2, MarkupFormatter.replaceBreakTags(right), font,font.withHeadingSize(), Element.ALIGN_RIGHT);
        c2.setBorder(Rectangle.NO_BORDER);
        c2.setBorderWidth(0);
        table.addCell(c2);
        
        return table;
    }
    
    /**
     * Erzeugt eine Tabelle mit zwei Spalten, die nebeneinanderliegen.
     * @param left :String - Inhalt der linken Spalte
     * @param right :String - Inhalt der rechten Spalte
     * @param leftFont :FontSpec - erster Font für beide Spalten
     * @param rightFont :FontSpec - zweiter Font für beide Spalten
     * @return :PdfPTable
     */
    public static PdfPTable createTwoColumnTableWithFonts(String left, String right, FontSpec leftFont, FontSpec rightFont){
    	PdfPTable table = new PdfPTable(2);
    	
    	// Here the defaults go on the table's default cell, which also gets vertical middle
    	// alignment; unlike createTwoColumnTable, break tags are not replaced and borders are left
    	// as they are.
    	PdfPCell template = table.getDefaultCell();
    	template.setPadding(3);
    	template.setVerticalAlignment(Element.ALIGN_MIDDLE);
        
        // Linke Spalte
        PdfPCell c1 = new PdfPCell();
        // Both columns receive the same font pair, leftFont then rightFont, plus
        // UnitConverter.defaultLayout; only the text differs between them.
        UnitConverter.fillCell(c1, left, leftFont,rightFont, UnitConverter.defaultLayout);
        table.addCell(c1);
        
        // Rechte Spalte
        PdfPCell c2 = new PdfPCell();
        UnitConverter.fillCell(c2, right, leftFont,rightFont, UnitConverter.defaultLayout);
        table.addCell(c2);
        
        return table;
    }
    

    /**
     * Falls ein Text mit einem der bekannten Präfixe (::, >>, !!, **) anfängt, wird dieses Präfix zurückgegeben, ansonsten der leere String.
     */
    public static String getFormatPrefix(String s) {
        // The four prefixes start with different characters, so at most one check can match and
        // their order does not matter. Only the very start counts: "!!Titel" gives "!!", while "
        // !!Titel" and "!Titel" give the empty string; a null argument fails on startsWith.
        if(s.startsWith("::")) {
            return "::";
        }
        if(s.startsWith(">>")) {
            return ">>";
        }
        if(s.startsWith("!!")) {
            return "!!";
        }
        if(s.startsWith("**")) {
            return "**";
        }
        return "";
    }

    /**
     * Hängt eine PDF-Datei hinten an eine andere PDF an
     * @param fileName die PDF, die angehängt werden soll
     * @param copy die Datei, an die das andere PDF angehängt werden soll
     * @param duplex bestimmt die Anzahl der angehängten Leerseiten
     * @param ownerPassword Passwort zum Öffnen der PDF
     * @return Anzahl Seiten der angehängten Datei, -1 falls sie nicht existiert
     * @throws IOException
     * @throws DocumentException
     */  
    public static int appendPdfFile(String fileName, PdfCopy copy, DuplexAdjustment duplex, byte[] ownerPassword) 
    		throws IOException, DocumentException {            
            File f = new File(fileName);
            // A missing file is only logged; the copy stays unchanged and -1 is returned, which
            // writeMergedPdf treats like a file without pages.
            if (!f.exists()) {
                LOG.log(Level.SEVERE, "File not found: " + fileName);
                return -1;
            }
            // we create a reader for a certain document
            try (FileInputStream fis = new FileInputStream(fileName); PdfReader reader = new PdfReader(fis, ownerPassword)) {
                // Named destinations are resolved before importing, so links that point to them
                // still have a target in the copy; reader and stream are closed by
                // try-with-resources even when an import throws.
                reader.consolidateNamedDestinations();
                int n = reader.getNumberOfPages();
                //Add pages of the file to the result document.
                for (int i = 1; i <= n; i++) {
                    PdfImportedPage importedPage = copy.getImportedPage(reader, i);

                    copy.addPage(importedPage);
                }
                // duplex.pageOffset(n) decides how many blank pages follow this file; the returned
                // n does not include them.
                int extra = duplex.pageOffset(n);
                for (int i = 0; i < extra; i++) {
                    // Padding pages take the rotated size of the last page, so they match the
                    // orientation of the page they follow.
                    Rectangle pageSize = reader.getPageSizeWithRotation(n);
                    copy.addPage(getEmptyPage(pageSize));
                }
                return n;
            }
    }

    /**
     * Wiederholt alle Seiten einer PDF Datei
     */
    @SneakyThrows
    public static void repeatPdfPages(String fileName, int repetitions, String targetFile, DuplexAdjustment duplex, PdfEncryptionSettings encryptionSettings){
        PdfReader reader;
        Rectangle pageSize;
        Document document;
        PdfCopy copy;
        try {
            // Setup failures are logged and become a DataException whose text is the localized
            // message followed by the cause's message; other checked exceptions pass through via
            // @SneakyThrows.
            reader = new PdfReader(fileName, encryptionSettings.getOwnerPassword());
            // The whole output document takes the rotated size of the first page, and blank
            // padding pages use the same size.
            pageSize = reader.getPageSizeWithRotation(1); // rotated size and rectangle
            document = new Document(pageSize);
            copy = new PdfCopy(document, Stuff.newFileOutputStream(targetFile));
            // The encryption settings are applied while the document is still closed;
            // document.open() comes only after the page count and padding are known.
            encryptionSettings.apply(copy, document);
        } catch (DocumentException | IOException e) {
            LOG.log(Level.SEVERE, "Concatenation of pdf files failed", e);
            throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + e.getMessage());
        }
        int n = reader.getNumberOfPages();
        // Padding is computed once and added after every repetition: with three pages, a
        // pageOffset(3) of 1 and two repetitions, the output has 3 + 1 + 3 + 1 = 8 pages.
        int extra = duplex.pageOffset(n);
        // step 4: we open the document
        document.open();
        try {
            // step 5: we add the contents of all these pdfs
            // to the output
            for (int j = 0; j < repetitions; j++) {
                for(int i = 0; i < n;i++){
                    PdfImportedPage importedPage;
                    try{
                        // Readers count pages from 1, hence i + 1; any failure while importing is
                        // logged and rethrown as an IllegalArgumentException without a message.
                        importedPage = copy.getImportedPage(reader, i + 1);
                    }catch(Throwable t){
                        LOG.log(Level.SEVERE, "", t);
                        throw new IllegalArgumentException();
                    }
                    copy.addPage(importedPage);
                }
                for (int i = 0; i < extra; i++) {
                    copy.addPage(getEmptyPage(pageSize));
                }
                // The reader is reopened between repetitions, except after the last one, which the
                // finally block closes. The reopened reader is given the owner password.
                if (j < repetitions - 1) {
                    reader.close();
                    reader = new PdfReader(fileName, encryptionSettings.getOwnerPassword());
                }
            }
        } catch (IOException | DocumentException ioe) {
            LOG.log(Level.SEVERE, "Concatenation of pdf files failed", ioe);
            throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + ioe.getMessage());
        } finally {
            // The reader is closed on every path, and closeDocumentQuietly closes the document
            // without failing when it holds no pages.
            reader.close();
            closeDocumentQuietly(document);
        }
    }

    /**
     * Fügt die PDF-Dateien zu einer Zieldatei zusammen.
     * @return false, falls keine Dateien übergeben wurden oder kein Inhalt geschrieben wurde
     */
    public static boolean mergePdfFiles(File[] fileNames, File targetFile, PdfEncryptionSettings encryptionSettings, DuplexAdjustment duplex)
            throws DataException {
        // Only turns the target into its absolute path; the String overload does the rest.
        return mergePdfFiles(fileNames, targetFile.getAbsolutePath(), encryptionSettings, duplex);
    }

    /**
     * String-Variante
     */
    public static boolean mergePdfFiles(File[] fileNames, String targetFile, PdfEncryptionSettings encryptionSettings, DuplexAdjustment duplex)
            throws DataException {
        // This overload and the File overload pass deleteAfterUse = true, so inputs are consumed:
        // a single input is moved, several are deleted once appended.
        return mergePdfFiles(fileNames, targetFile, encryptionSettings, duplex, true);
    }

    public static boolean mergePdfFiles(File[] fileNames, String targetFile, PdfEncryptionSettings encryptionSettings, DuplexAdjustment duplex, boolean deleteAfterUse)
            throws DataException {
        // move = false selects a plain PdfCopy for a single-pass merge.
        return mergePdfFiles(fileNames, targetFile, encryptionSettings, duplex, deleteAfterUse, false);
    }

    /**
     * Wie mergePdfFiles, verwendet beim Zusammenfügen aber PdfSmartCopy.
     */
    public static boolean mergePdfFilesMove(File[] fileNames, String targetFile, PdfEncryptionSettings encryptionSettings, DuplexAdjustment duplex, boolean deleteAfterUse)
            throws DataException {
        // move = true selects PdfSmartCopy in writeMergedPdf; with a single input file the flag
        // has no effect.
        return mergePdfFiles(fileNames, targetFile, encryptionSettings, duplex, deleteAfterUse, true);
    }

    private static boolean mergePdfFiles(File[] fileNames, String targetFile, PdfEncryptionSettings encryptionSettings, DuplexAdjustment duplex, boolean deleteAfterUse, boolean move)
            throws DataException {
        // An empty array returns false without creating or touching the target file.
        if (fileNames.length == 0) {
            return false;
        }
        // A single input is moved or copied byte for byte without opening a PdfReader, so neither
        // duplex padding nor the encryption settings are applied to it.
        if (fileNames.length == 1) {
            try {
                if(deleteAfterUse) {
                    Stuff.moveFile(fileNames[0], new File(targetFile));
                } else {
                    Stuff.copyFile(fileNames[0], new File(targetFile));
                }
                return true;
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Concatenation of pdf files failed", e);
                throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + e.getMessage());
            }
        }
        List<File> toMerge = null;
        
        // Outside the pro edition the result is writeMergedPdf's, which is false when no input
        // contributed a page.
        if (!Initializer.isProEdition()) {
            // Ohne Pro-Edition in einem Schritt zusammenfügen
            return writeMergedPdf(fileNames, targetFile, encryptionSettings, duplex, deleteAfterUse, move);
        }
        
        // Pro: in Paketen von maximal 50 PDF-Dateien zusammenfügen, bis nur noch eine Datei übrig ist
        final int packageSize = 50;
        // Each pass merges the current list into batch files until one remains. With 120 inputs
        // the first pass yields three files (50, 50 and 20 inputs) and the second merges those
        // three into one. Since ceil(k / 50) is smaller than k for every k of 2 or more, the count
        // always reaches 1.
        do {
            if (toMerge != null) {
                fileNames = toMerge.toArray(new File[] {});
            }

            // toMerge != null is evaluated before the assignment, so only the first pass uses the
            // caller's deleteAfterUse and later passes delete the batch files they read. duplex
            // goes into every pass, so batch files are padded again by pageOffset of their own
            // page counts.
            toMerge = splitIntoBatches(packageSize, fileNames, encryptionSettings, duplex, deleteAfterUse || toMerge != null);
        } while (toMerge.size() != 1);

        try{
            // This path returns true once the last batch file has been moved; the results of the
            // individual batch merges are not checked.
            Stuff.moveFile(toMerge.get(0), new File(targetFile));
            return true;
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Concatenation of pdf files failed", e);
            throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + e.getMessage());
        }
    }

    private static List<File> splitIntoBatches(final int packageSize, File[] fileNames, PdfEncryptionSettings encryptionSettings, DuplexAdjustment duplex, boolean deleteAfterUse) throws DataException {
        final int length = fileNames.length;
        final List<File[]> packages = new LinkedList<File[]>();
        final List<File> toMergeTemp = new LinkedList<File>();
        // Paket mit Files erzeugen
        for (int n = 0; n < length; n += packageSize) {
            // Batches cover the index ranges [n, min(n + packageSize, length)); for 120 files and
            // size 50 that is 0–50, 50–100 and 100–120. One temporary file per batch is created
            // before any merging starts.
            packages.add(Arrays.copyOfRange(fileNames, n, Math.min(n + packageSize, length)));
            try {
                toMergeTemp.add(TempFiles.createTempFile("batch", ".pdf"));
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Concatenation of pdf files failed", e);
                throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + e.getMessage());
            }
        }

        int i = 0;
        // Jedes Paket in eine eigene temporäre Datei zusammenfügen
        for (File[] batch : packages) {
            // Batch files are filled in list order, so the returned list keeps the page order of
            // the inputs; batches are always written with PdfSmartCopy.
            writeMergedPdf(batch, toMergeTemp.get(i++).getAbsolutePath(), encryptionSettings, duplex, deleteAfterUse, true);

        }
        return toMergeTemp;
    }

    /**
     * Opens one output document, appends every input through appendPdfFile and finishes the
     * document only when at least one input had pages.
     */
    @SneakyThrows
    private static boolean writeMergedPdf(File[] fileNames, String targetFile, PdfEncryptionSettings encryptionSettings, DuplexAdjustment duplex, boolean deleteAfterUse, boolean move) {
        Document document;
        boolean foundDocument = false;
        FileOutputStream targetStream;
        PdfCopy copy;
        try {
            document = new Document(PageSize.A4);

            targetStream = Stuff.newFileOutputStream(targetFile);
            if (move) {
                copy = new PdfSmartCopy(document, targetStream);
            } else {
                copy = new PdfCopy(document, targetStream);
            }
            // Encryption settings are applied before document.open() below.
            encryptionSettings.apply(copy, document);
        } catch (DocumentException e) {
            LOG.log(Level.SEVERE, "Concatenation of pdf files failed", e);
            throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + e.getMessage());
        }
        // step 3: we open the document
        document.open();

        // step 4: we add the contents of all these pdfs
        // to the output
        for (File file : fileNames) {
            // Inputs are appended in array order; an IOException or DocumentException for any file
            // stops the merge with a DataException, and files deleted earlier in the loop stay
            // deleted.
            try {
                if (LOG.isLoggable(Level.FINE)){
                    LOG.log(Level.FINE, "Inserting: " + file.getAbsolutePath());
                }

                int appendedFiles = appendPdfFile(file.getAbsolutePath(), copy, duplex, encryptionSettings.getOwnerPassword());
                // Sobald dies mindestens einmal ungleich Null ist bleibt es so
                if (foundDocument == false) {
                    // For page counts -1, 3 and 0 the flag goes false, true, true; a later empty
                    // file cannot reset it.
                    foundDocument = appendedFiles > 0;
                }
                if (LOG.isLoggable(Level.FINE)){
                    LOG.log(Level.FINE, "Inserting: " + file.getAbsolutePath());
                }
                if (deleteAfterUse) {
                    // Deletion follows the append, also for a missing file, where delete simply
                    // does nothing.
                    file.delete();
                }

            } catch (IOException ioe) {
                LOG.log(Level.SEVERE, "Concatenation of pdf files failed", ioe);
                throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + ioe.getMessage());
            } catch (DocumentException e) {
                LOG.log(Level.SEVERE, "Concatenation of pdf files failed", e);
                throw new DataException(Messages.getString("genpdf.concatenation.of.pdf.files.failed.reason") + e.getMessage());
            }
        }
        // Ohne Seiten darf das Dokument nicht geschlossen werden
        if (foundDocument == false) {
            // Only the stream is closed and false returned; the document itself is left open.
            try {
                targetStream.close();
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "While closing file output stream", e);
            }
            return false;
        }

        // Closing the document finishes the copied PDF; the explicit stream close afterwards has
        // no effect if the stream is already closed.
        document.close();
        try {
            targetStream.close();
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "While closing file output stream", e);
        }
        return true;
    }

    /**
     * Maps the page size a blank page was made for to the one-page PDF on disk that holds it;
     * shared by every caller and never emptied.
     */
    private static final HashMap<Rectangle, File> emptyPageCache = new HashMap<Rectangle, File>();

    /**
     * Erzeugt eine leere PDF-Seite, die dann in fremden PDF importiert werden kann.
     *
     * Cacht nur nach Seitengröße.
     */
    @SneakyThrows
    public static PdfImportedPage getEmptyPage(Rectangle pageSize){

        File cachedFile = null;
        // Rectangle wird über Höhe und Breite verglichen, nicht über equals
        for (Map.Entry<Rectangle, File> entry : emptyPageCache.entrySet()) {
            Rectangle thisRectangle = entry.getKey();

            // Sizes are compared by exact float height and width; if several entries match, the
            // last one met in HashMap iteration order wins.
            if (thisRectangle.getHeight() == pageSize.getHeight() && thisRectangle.getWidth() == pageSize.getWidth()) {
                cachedFile = entry.getValue();
            }
        }

        // A cached file that has been removed from disk is rebuilt and stored under the caller's
        // Rectangle.
        if(cachedFile == null || !cachedFile.exists()){
            File tmpFile = TempFiles.createTempFile("emptyPage", "pdf");
            Document tmpDocument = new Document(pageSize);
            try (FileOutputStream fos = new FileOutputStream(tmpFile); PdfWriter tmpWriter = PdfWriter.getInstance(tmpDocument, fos)) {
                tmpDocument.open();
                // The newline chunk plus setPageEmpty(false) make iText treat the page as having
                // content, so newPage() writes it out; without it the file would hold no page to
                // import.
                tmpDocument.add(Chunk.NEWLINE);
                tmpWriter.setPageEmpty(false);
                tmpDocument.newPage();
                emptyPageCache.put(pageSize, tmpFile);
                cachedFile = tmpFile;
            }
        }

        PdfImportedPage newPage = null;

        try {
            // This second temporary file is only the target of the throwaway copy and is deleted
            // in the finally block whatever happens.
            File tempFile = TempFiles.createTempFile("emptyPage", "pdf");

            // Resources close in reverse order: reader, copy, document, stream; the document never
            // gets a page, so its close fails with the "no pages" message handled below.
            try (FileOutputStream fos = new FileOutputStream(tempFile); Document tmpDocument = new Document(pageSize); PdfCopy tmpWriter = new PdfCopy(tmpDocument, fos); PdfReader tmpReader = new PdfReader(cachedFile.getAbsolutePath())) {

                tmpDocument.open();

                newPage = tmpWriter.getImportedPage(tmpReader, 1);
            } finally {
                tempFile.delete();
            }
        } catch (Throwable t) {
            // Ein Dokument ohne Seiten darf beim Schließen scheitern
            if(!t.getMessage().equals("The document has no pages.")) {
                // Any other failure is rethrown unchanged; @SneakyThrows lets the Throwable pass
                // without a throws clause.
                throw t;
            }
        }
        return newPage;
    }
    
    /**
     * Erzeugt eine neue Seite, falls zwischen der von PdfWriter.getVerticalPosition(false)
     * gelieferten Position und dem unteren Rand weniger als C Platz ist.
     * @param C benötigter Platz
     * @param doc
     * @param writer
     * @return true, falls eine neue Seite erzeugt wurde
     */
    public static boolean needsNewPage(float C, Document doc, PdfWriter writer) {
        // getVerticalPosition(false) gives the current y without forcing a new line. Example: y
        // 120, bottom margin 36, C 100 gives 84 < 100, so a new page is started and true returned;
        // iText ignores newPage() on a page without content, yet true is still returned then.
        boolean ret = ((writer.getVerticalPosition(false)-doc.bottomMargin()) < C); 
        if(ret) doc.newPage();
        return ret;
    }
    
    /**
     * Siehe PdfDocumentUtils.needsNewPage(float, Document, PdfWriter)
     */
    public static boolean needsNewPage(float C, Document doc, PdfContentByte writer) {
        // Same check, reaching the PdfDocument through the content byte instead of the writer.
        boolean ret = ((writer.getPdfDocument().getVerticalPosition(false)-doc.bottomMargin()) < C); 
        if(ret) doc.newPage();
        return ret;
    }
    
    
    /** Setzt jeweils zwei Seiten verkleinert nebeneinander auf ein quer liegendes Blatt. */
    @SneakyThrows
    public static void combineTwoPagesPerSheet (String pdfFileName, String targetFileName) {
        PdfReader reader = null;
        try {
            reader = new PdfReader(pdfFileName);
            
            int n = reader.getNumberOfPages();

            //ITEXT-Version
            Rectangle orig, swaped;
            // The sheet is the first page with width and height swapped, so a portrait page gives
            // a landscape sheet; all later pages are placed with offsets derived from this first
            // size.
            orig = reader.getPageSize(1);
            float height = orig.getHeight();
            float width = orig.getWidth();
            swaped = new Rectangle(height, width);

            // step 1: creation of a document-object
            Document doc = new Document(swaped);

            PdfWriter writer = PdfWriter.getInstance(doc, Stuff.newFileOutputStream(targetFileName));
            // step 3: we open the document
            doc.open();

            PdfContentByte cb = writer.getDirectContent();

            // i is advanced inside the body: each sheet takes one page and, if one is left, a
            // second, so 3 pages give sheets (1, 2) and (3).
            for (int i = 0; i < n;) {
                doc.newPage();

                ++i;
                PdfImportedPage page = writer.getImportedPage(reader, i);

                // Scales by 0.7 and shifts by (3.59, 4.35). For an A4 input of 595 x 842 the sheet
                // is 842 x 595 and the left page becomes 416.5 x 589.4 at x 3.59.
                page.setMatrix(0.7f, 0, 0, 0.7f, 3.59f, 4.35f);
                cb.addTemplate(page, 0, 0);

                if(i<n) {
                    ++i;
                    page = writer.getImportedPage(reader, i);
                    // The original height is the sheet's width, so height / 2 is its middle; for
                    // A4 the right page starts at 421 + 3.59 = 424.59.
                    page.setMatrix(0.7f, 0, 0, 0.7f, height / 2 + 3.59f, 4.35f);
                    cb.addTemplate(page, 0, 0);
                }
            }

            doc.close();
            reader.close();
            writer.close();
        } catch (DocumentException e) {
            LOG.log(Level.SEVERE, "document exception", e);

            throw new DataException("Fehler beim Zwei Seiten auf eine kopieren");
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, its superclass; in the
            // other order the second clause would not compile.
            LOG.log(Level.SEVERE, "Datei nicht gefunden", e);

            throw new DataException(Messages.getString("generic.could.not.create.tempfile"));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "IOE", e);

            throw new DataException("Ein/Ausgabefehler");
        }
    }
    
    // Zelle oben links ausgerichtet
    public static PdfPCell createStyledCell(int border)
    {
    	PdfPCell c = new PdfPCell();
        // setPadding(3f) sets all four sides, so the left and right values of 10 must come after
        // it; in the other order they would be reset to 3.
        c.setVerticalAlignment(Element.ALIGN_TOP);
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setPadding(3f);
        c.setPaddingLeft(10f);
        c.setPaddingRight(10f);
        c.setBorder(border);
        return c;
    }

    /**
     * Ordnet die Seiten für den Broschürendruck an und füllt dabei mit Leerseiten auf ein Vielfaches von 4 auf.
     * @param pdfFile
     * @param targetFile
     */
    @SneakyThrows
    public static void createBrochure(String pdfFile, String targetFile) {
        
        LOG.log(Level.FINE, "Processing " + pdfFile);
        
        PdfReader r = null;
        PdfCopy copy = null;
        try {
            r = new PdfReader(pdfFile);
            int n = r.getNumberOfPages();

            //ITEXT-Version
            Rectangle firstSize = r.getPageSize(1);
            // step 1: creation of a document-object
            Document doc = new Document(firstSize);

            // step 2: Kopieren statt Adden
            copy = new PdfCopy(doc, Stuff.newFileOutputStream(targetFile));
            // step 3: we open the document
            doc.open();

            // Rounds the page count up to a multiple of 4: 5 gives 5 + 3 = 8, 8 gives 8 + 0 = 8;
            // the outer % 4 keeps an exact multiple from gaining four blank pages.
            int defPageNo = n + ((4 - (n % 4)) % 4);
            int left = defPageNo;
            int right = 1;
            int pageNo = 0;

            // Each pass writes one pair and moves inward. For 5 pages (8 slots) left/right run
            // 8/1, 2/7, 6/3, 4/5, giving the order 8, 1, 2, 7, 6, 3, 4, 5, where 8, 7 and 6 are
            // blank.
            do {
                LOG.log(Level.FINE, "left: " + left);
                LOG.log(Level.FINE, "right: " + right);

                doc.newPage();

                PdfImportedPage page;

                // Slots past the real page count get blank pages of the first page's size.
                if(left<=n) {
                    page = copy.getImportedPage(r, left);
                } else {
                    page = getEmptyPage(firstSize);
                }
                copy.addPage(page);

                doc.newPage();

                if(right<=n) {
                    page = copy.getImportedPage(r, right);
                } else {
                    page = getEmptyPage(firstSize);
                }
                copy.addPage(page);

                int nextLeft;
                // Swaps sides each pass: from 8/1 the next pair is 2/7, from 2/7 it is 6/3.
                if (left > right) {
                    nextLeft = right + 1;
                    right = left - 1;
                } else {
                    nextLeft = right - 1;
                    right = left + 1;
                }
                left = nextLeft;
                pageNo+=2;

            } while (pageNo != defPageNo);

        } catch (DocumentException e) {
            LOG.log(Level.SEVERE, "document exception", e);

            throw new DataException("Fehler beim Brosch\u00fcrendruck");
        } catch (FileNotFoundException e) {
            LOG.log(Level.SEVERE, "Datei nicht gefunden", e);

            throw new DataException(Messages.getString("generic.could.not.create.tempfile"));
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "IOE", e);

            throw new DataException("Ein/Ausgabefehler");
        } finally {
            // r and copy are closed on every path once they exist.
            if(r!=null)  {
                r.close();
            }
            if(copy!=null) {
                copy.close();
            }
        }

    }

    // Wird von createQrCodeImage(PdfWriter, String, int) verwendet
    private static Image createQrCodeImage(PdfContentByte cb, String textToCode, int qrSpace) {
        // The int is taken as millimetres and converted with UnitConverter.mmToUnits before the
        // float overload is called.
        return createQrCodeImage(cb, textToCode, UnitConverter.mmToUnits(qrSpace));
    }

    /**
     * Erzeugt eine QR-Code-Image-Objekt.
     * @param cb : PdfContentByte - cb muss vom richtigen Writer stammen, sonst schreibt man auf das falsche Layer
     * @param textToCode
     * @param qrSpace Platz, der für den QR-Code zur Verfügung steht (Breite und Höhe, in PDF units)
     * @return bei leerem Textinhalt null, sonst QR-Code
     */
    @SneakyThrows
    public static Image createQrCodeImage(PdfContentByte cb, String textToCode, float qrSpace) {
        // Empty text yields null, so callers must allow for a missing image.
        if(Stuff.isEmpty(textToCode)) {
            // Bei leeren Strings keinen QR-Code erzeugen
            return null;
        }
        try {
            // The available space is truncated to whole units, so 50.7 becomes 50, and the matrix
            // is encoded for that size.
            float desiredDimension = (int) qrSpace;

            BitMatrix matrix = CodeImages.encodeQr(textToCode, (int) desiredDimension);

            // A symbol wider than the space means the text is too long; the DataException2 names
            // the limit from CodeImages.maxCharsForWidth and passes via @SneakyThrows.
            if(matrix.getWidth()>desiredDimension) {
                throw new DataException2("Zu langer Text f\u00fcr QR-Code:\n" + textToCode + "\nEs k\u00f6nnen maximal "
                                + CodeImages.maxCharsForWidth(desiredDimension) + " Zeichen codiert werden.");
            }

            // Elements 2 and 3 of the bounds size the drawing area; the whole array goes to
            // paintMatrix.
            int[] size = CodeImages.getQuietZoneBounds(matrix);
            int width = size[2];
            int height = size[3];

            PdfTemplate t = cb.createTemplate(width, height);
            Graphics2D g2d = t.createGraphics(width, height);

            // Antialiasing is off so module edges are drawn sharp.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            CodeImages.paintMatrix(matrix, size, g2d);
            // dispose() must come before the template is wrapped in an Image, since the Graphics2D
            // writes its drawing into the template when disposed.
            g2d.dispose();


            Image qrImage = Image.getInstance(t);
            // scaleToFit keeps the aspect ratio and fits the image into the square of the
            // truncated size.
            qrImage.scaleToFit(desiredDimension, desiredDimension);
            return qrImage;
        } catch (WriterException e) {
            LOG.log(Level.SEVERE, "While creating QR Code", e);

            throw new DataException2("Konnte QR-Code f\u00fcr Datum " + "\"" + textToCode + "\"" + " nicht erzeugen.", e);
        }
    }

    public static Image createQrCodeImage(PdfWriter writer, String textToCode, int qrSpace) throws DataException2 {
        // Because qrSpace is an int, overload resolution picks the private int method, so this
        // size is in millimetres while the public float overload takes PDF units.
        return createQrCodeImage(writer.getDirectContent(), textToCode, qrSpace);
    }

    @SneakyThrows
    public static Image createBarcodeImage(PdfContentByte cb, String textToCode, int width, int height){

        if (Stuff.isEmpty(textToCode)) {
            return null;
        }

        BitMatrix matrix;

        // Matches when the text is "0" followed by exactly three more characters: "0abc" matches,
        // "10abc" and "0ab" do not; text shorter than three characters fails in substring.
        if(textToCode.substring(0, textToCode.length()-3).equals("0")){
            // Für den Wert 0 wird ein festes Muster gezeichnet
            matrix = new BitMatrix(18,8);
            for (int i = 0; i < 18; i++) {
                matrix.set(i, 7);
                if(i%2 == 0){
                    matrix.set(i, 0);
                }
            }
            for (int i = 0; i < 8; i++) {
                matrix.set(0, i);
                if(i%2 == 1){
                    matrix.set(17, i);
                }
            }

        } else {
            matrix = CodeImages.encodeDataMatrix(textToCode, 18, 8);
        }

        // Both branches draw into a fixed 18 x 8 template; scaleToFit keeps the ratio, so 90 x 40
        // is filled exactly while 90 x 90 also gives 90 x 40.
        PdfTemplate t = cb.createTemplate(18, 8);
        Graphics2D g2d = t.createGraphics(18, 8);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        CodeImages.paintMatrix(matrix, CodeImages.getQuietZoneBounds(matrix), g2d);
        g2d.dispose();
        com.lowagie.text.Image barcodeImage = Image.getInstance(t);
        barcodeImage.scaleToFit(width, height);
        return barcodeImage;
    }

    /**
     * Schreibt den formatierten Text; enthält er eine grafische Legende, werden Text und Bild gemeinsam gesetzt.
     * @param doc :Document
     * @param text :String formatierter Text
     */
    public static void addFormattedText(final Document doc, PdfWriter writer, final ChartRenderer cr, String text, final ReportLayout reportLayout, Evaluation ev, Language lang){

        if(text == null) {
            return;
        }

        // The legend route needs an evaluation; with ev null, even text containing
        // "graphicallegend" is written as ordinary text.
        if(ev!=null && Stuff.contains(text, "graphicallegend")){
            addGraphicLegend(writer, cr, reportLayout, EvalMode.splitGraphicalLegend(text, -1), doc, ev, lang);
            return;
        }
        UnitConverter.writeText(doc, text, reportLayout.getTextStyle(), reportLayout.getBodyStyle(), reportLayout.getRenderer());

    }

    @SneakyThrows
    private static void addGraphicLegend(PdfWriter writer, ChartRenderer cr, ReportLayout reportLayout, String[] splitText, Document doc, Evaluation ev, Language lang) {
        boolean first = true;
        float cpadding = UnitConverter.spacingUnits(0.2f);
        LayoutSettings2 l = reportLayout.getRenderer();
        FontSpec b = reportLayout.getBodyStyle();
        FontSpec t = reportLayout.getTextStyle();

        for (String s : splitText){
            Image img = null;
            if(first && cr!=null) {
                img = cr.createImage(writer.getDirectContent(), ev, lang);
            }

            if(!s.isEmpty()){

                // Prüfen, ob Text und Bild noch gemeinsam auf die Seite passen
                if(first && img!= null){
                    int h = 0;
                    // Limit -1 keeps trailing empty lines, so each still counts one line of
                    // height.
                    String[] lines = s.split("\\n", -1);
                    for (String tmp : lines) {
                        // Lines starting with "!!" are measured with the body style, others with
                        // the text style; h is an int, so each += truncates: three lines of 12.5
                        // sum to 12, 24, 36 rather than 37.5.
                        if(tmp.startsWith("!!")) {
                            h += l.lineSpacing(b);
                        } else {
                            h += l.lineSpacing(t);
                        }
                    }
                    // Adds the image height, padding above and below and 10 more; if the total
                    // would reach below the bottom margin, the page is broken first so text and
                    // image stay together.
                    h+=img.getHeight()+cpadding*2 + 10;
                    if(writer.getVerticalPosition(true)-h < doc.bottom()) {
                        doc.newPage();
                    }
                }

                UnitConverter.writeText(doc, s, t, b, l);
            }

            if(img != null) {
                doc.add(createImageRow(img, cpadding, cr.getAlignment(ev)));
            }

            first = false;
        }


    }

    private static PdfPTable createImageRow(Image img, float cpadding, AlignmentEnum cs){


        // Passing true makes the cell scale the image to fit it.
        PdfPCell c = new PdfPCell(img, true);
        c.setHorizontalAlignment(Element.ALIGN_CENTER);
        c.setPadding(cpadding);
        c.setBorder(Rectangle.NO_BORDER);

        float[] widths;
        // The image column gets 60 of 100 relative width, three times each side column; any
        // alignment other than LEFT or CENTER uses the right-heavy widths.
        if (cs == AlignmentEnum.LEFT) {
            widths = new float[]{60,20,20};
        } else if (cs == AlignmentEnum.CENTER) {
            widths = new float[]{20,60,20};
        } else {
            widths = new float[]{20,20,60};
        }

        PdfPTable r = TableFactory.createTable(widths, 0);
        r.setHorizontalAlignment(Element.ALIGN_CENTER);
        r.setSpacingBefore(2.0f);
        r.setSpacingAfter(0.0f);

        PdfPCell emptyCell = UnitConverter.styleCell(new PdfPCell(),Rectangle.NO_BORDER);
        // Each position gets the image cell only where the alignment matches, otherwise the shared
        // empty cell.
        r.addCell(cs==AlignmentEnum.LEFT?c:emptyCell);
        r.addCell(cs==AlignmentEnum.CENTER?c:emptyCell);
        r.addCell(cs==AlignmentEnum.RIGHT?c:emptyCell);

        return r;
    }

    /**
     * Schließt ein geöffnetes Dokument; ein Fehler, weil es keine Seiten hat, wird ignoriert.
     * @param doc Dokument, das geschlossen werden soll
     */
    @SneakyThrows
    public static void closeDocumentQuietly(Document doc){
        // Does nothing for null or an unopened document.
        if(doc != null && doc.isOpen()) {
            try {
                doc.close();
            } catch (ExceptionConverter e) {
                // Only a close error whose message contains "no pages" is swallowed; any other is
                // logged and rethrown as a DetailedException with the localized creation-error
                // text.
                if (!e.getMessage().contains("no pages")) {
                    LOG.log(Level.SEVERE, "Fehler bei der PDF-Erzeugung", e);
                    throw new DetailedException(Messages.getString("generic.er.pdf.creation"), e);
                }
            }
        }
    }

    public static HeaderFooter createHeaderFooter(String text, FontSpec font){

        // [br] wird zu einem Zeilenumbruch
        Phrase pre = new Phrase();
        // replaceAll takes a regex, so Pattern.quote is needed: unquoted, "[br]" would be a
        // character class replacing every single b and r.
        pre.addAll(UnitConverter.toPhrases(text.replaceAll(Pattern.quote("[br]"), "\n"), font));
        pre.setLeading(UnitConverter.defaultLayout.lineSpacing(font));

        // Text zentriert Drucken
        HeaderFooter footer = new HeaderFooter(pre, false);
        footer.setAlignment(Element.ALIGN_CENTER);
        footer.setBorder(Rectangle.NO_BORDER);

        return footer;
    }

    /**
     * Verteilt die restliche Tabellenbreite gleichmäßig auf die Spalten ohne positive Breite.
     * @param pre Breiten; 0 oder kleiner bedeutet Einheitsbreite
     * @param tableWidth Tabellenbreite
     * @return tableSettings Für jede Tabellenspalte eine Breite
     */
    public static float[] distributeWidths(List<Float> pre, float tableWidth) {
        // Example: [30, 0, -1, 20] with width 100 gives taken 50 and two undefined columns, each
        // 25, so [30, 25, 25, 20]. If the positive widths exceed tableWidth the share comes out
        // negative and is returned as is; an empty list gives an empty array.
        float taken = 0;
        int undefined = 0;
        for (Float f : pre) {
            if (f > 0) {
                taken += f;
            } else {
                undefined++;
            }
        }

        float einheitsbreite = 0;
        if (undefined > 0) {
            einheitsbreite = ((tableWidth - taken) / (float) undefined);
        }

        float[] tableSettings = new float[pre.size()];
        for (int i = 0; i < pre.size(); i++) {
            float width = pre.get(i);
            if (width > 0) {
                tableSettings[i] = width;
            } else {
                tableSettings[i] = einheitsbreite;
            }
        }
        return tableSettings;
    }
    
    /**
     * Erzeugt einen Block mit bis zu zwei Bildern und dem Text darunter.
     * Gibt es keine Bilder, wird der Text zentriert.
     * @param doc : Document
     * @param str : String
     * @param images : PageImagePair
     * @param eval : Evaluation
     */
    public static void addHeaderBlock(Document doc, PdfWriter writer, String str, PageImagePair images, Evaluation eval) {
    	// Text is centered only when neither image exists, otherwise left aligned; the second text
    	// is empty, with the small and medium fonts handed to it.
    	boolean ph1bMiddleAlign = !images.hasFirstImage() && !images.hasSecondImage();
        addHeaderBlockLayout(str, ph1bMiddleAlign?Element.ALIGN_CENTER:Element.ALIGN_LEFT, getHeadingFont(eval), "", getSmallFont(eval), getMediumFont(eval), doc, writer, images);
    }
    
    /**
     * Places the optional images, then the texts, then measures how far the texts moved the
     * writer's position so the block can end below the taller image.
     */
    @SneakyThrows
    public static void addHeaderBlockLayout(String str, int alignment, FontSpec font, String str2, FontSpec font2, FontSpec fontb, Document doc, PdfWriter writer, PageImagePair images)
    {
        final float cpadding = UnitConverter.spacingUnits(0.2f);
        // Leerer Absatz ohne Abstand vor den Bildern
        Paragraph para2 = new Paragraph();        
    	para2.setSpacingBefore(0);
    	para2.setSpacingAfter(0f);
        para2.setLeading(0);
        doc.add(para2);
    	
    	// Bilder zeichnen
    	float maxHeight = 0;
        if(images.hasFirstImage())
        {
            Image refimg = Image.getInstance( images.getFirstImage() );
            // TEXTWRAP lets following text flow beside the image; the first image sits left with a
            // gap on its right, the second right with a gap on its left.
            refimg.setAlignment(Image.TEXTWRAP);
            refimg.setIndentationRight(cpadding);
            refimg.setSpacingAfter(cpadding);
            doc.add(refimg);
            // Keeps the unscaled plain height of the tallest image; 0 when there is none.
            maxHeight = Math.max(maxHeight, refimg.getPlainHeight()); 
        }    
        	
        if(images.hasSecondImage())
        {
            Image refimg = Image.getInstance( images.getSecondImage() );
            refimg.setAlignment(Image.RIGHT | Image.TEXTWRAP);
            refimg.setIndentationLeft(cpadding);
            refimg.setSpacingAfter(cpadding);
            doc.add(refimg);
            maxHeight = Math.max(maxHeight, refimg.getPlainHeight());
        }
        
        // Text
        
        Paragraph para1 = new Paragraph();
        para1.setSpacingBefore(0);
        para1.setSpacingAfter(1.5f);
        para1.setAlignment(alignment);
        
        // Taken after the images and before the text, so the difference below is the height both
        // texts used; true makes iText move to a new line first.
        float y1 = writer.getVerticalPosition(true);
        
        UnitConverter.addText( str, font, para1);
        doc.add(para1);
        
        UnitConverter.writeText(doc, str2, font2, fontb, Element.ALIGN_LEFT, UnitConverter.defaultLayout);
        
        final float h = y1 - writer.getVerticalPosition(true);
        
        // Ist der Text niedriger als die Bilder, wird Abstand bis unter die Bilder eingefügt.
        if(h < maxHeight + 0.001f) {
        	final Paragraph para = new Paragraph();
        	para.setSpacingBefore(0);
            para.setSpacingAfter(maxHeight - h + 0.001f);
            doc.add(para);
        }
    }

}
