/*
 * Writes a one-page temporary PDF with scanner setup instructions and the same test barcode the
 * scanner dialog shows, then opens it via Stuff.openFile. The document is closed in a finally
 * block before the file is opened, so the viewer receives a finished file. Failures while writing
 * are turned into a DataException with a fixed message.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

class BarcodeTestPdfAction extends ActionTask {

    /**
     * Set during execute and read afterwards to open the created file.
     */
    File file;

    
    BarcodeTestPdfAction(BarcodeScannerDialog dialog) {
    }


    @Override
    public String getName() {
        return "Barcode Test PDF";
    }


    @Override
    @SneakyThrows
    public void execute() {
        Document document = new Document();
        try {
            file = TempFiles.createTempFile("test", "pdf");
            PdfWriter writer = PdfWriter.getInstance(document, Stuff.openOutputStream(file));
            // Encryption settings are applied to the writer before the document is opened.
            PdfEncryptionSettings encryption = new PdfEncryptionSettings(PrintOption.NONE);
            encryption.apply(writer, document);
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            FontSpec fontspec = FontSpec.of(Application.getDatabase(), 11f, Font.NORMAL);
            UnitConverter.addFormattedText(document,
                        "Dies ist der Test-Barcode für die Einrichtung des Handscanners in QuestorPro.\n"
                                                            + "\n"
                                                            + "Wenn der Handscanner richtig konfiguriert ist, dann ist das Ergebnis beim Scannen die Zeichenkette "
                                                            + "[b]\"  &  \"[/b] (2 Leerzeichen, kaufmännisches Und und wieder 2 Leerzeichen) "
                                                            + "gefolgt von einem Zeilenumbruch.\n"
                                                            + "\n" + "Die richtige Konfiguration beinhaltet:\n" + "- Deutsch als Sprache\n"
                                                            + "- Leerzeichen zu Beginn und Ende bleiben erhalten\n" + "- zum Abschluss folgt ein Zeilenumbruch",
                    fontspec, fontspec);
            drawBarcode(BarcodeUtil.encode(41405), cb);
        } catch (DocumentException | IOException ex) {
            throw new DataException("Konnte Test PDF nicht erzeugen");
        } finally {
            // Only an opened document is closed, so a failure before open() skips the close.
            if (document.isOpen()) {
                document.close();
            }
        }
        // Reached only when writing succeeded, since the catch block always throws.
        Stuff.openFile(file.getAbsolutePath());
    }

    
    private void drawBarcode(String text, PdfContentByte cb) throws DocumentException {
        Barcode128 barcode = new Barcode128();
        barcode.setCode(text);
        barcode.setAltText("");
        barcode.setX(1.6f);
        Image barcodeImage = barcode.createImageWithBarcode(cb, null, null);
        // Places the barcode 8.7 cm from the left and 20 cm from the bottom edge, as PDF
        // coordinates start at the bottom left, and scales it to 3.5 cm by 0.8 cm.
        float barcodeLeft = UnitConverter.cmToPoints(8.7f);
        float barcodeTop = UnitConverter.cmToPoints(20f);
        float barcodeHeight = UnitConverter.cmToPoints(0.8f);
        float barcodeWidth = UnitConverter.cmToPoints(3.5f);
        barcodeImage.setAbsolutePosition(barcodeLeft, barcodeTop);
        barcodeImage.setWidthPercentage(barcodeImage.getWidth() / barcodeWidth);
        barcodeImage.scaleAbsoluteHeight(barcodeHeight);
        barcodeImage.scaleAbsoluteWidth(barcodeWidth);
        cb.addImage(barcodeImage);
    }

    
   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.NONE;
   }
}
