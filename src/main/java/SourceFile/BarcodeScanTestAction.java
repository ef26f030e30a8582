/*
 * Background check of one scan from the scanner test dialog: it compares the scanned text's length
 * with the barcode code length, decodes the text, compares the value with the expected one and
 * reports exactly one status back to the dialog.
 */
package SourceFile;

class BarcodeScanTestAction extends ActionTask {

    private int expectedValue;
    private String scannedText;
    final BarcodeScannerDialog dialog;
    
    
    BarcodeScanTestAction(BarcodeScannerDialog dialog, int expectedValue, String scannedText) {
        this.dialog = dialog;
        this.expectedValue = expectedValue;
        this.scannedText = scannedText;
    }


    @Override
    public void execute() {
        // A length mismatch is reported before decoding; whether the text starts with a space
        // decides which hint about the scanner's prefix or suffix setting is shown.
        if (scannedText.length() != BarcodeUtil.CODE_LENGTH) {
            if (!scannedText.startsWith(" ")) {
                dialog.showStatus(BarcodeStatus.ERROR, "Führende Leerzeichen sind abgeschnitten.<br/>Prüfen Sie die Prefix-Einstellung des Handscanners.");
            } else {
                dialog.showStatus(BarcodeStatus.ERROR, "Leerzeichen am Ende sind abgeschnitten.<br/>Prüfen Sie die Suffix-Einstellung des Handscanners.");
            }
            return;
        }
        int realValue;
        try {
            realValue = BarcodeUtil.decode(scannedText);
        } catch (IllegalArgumentException e) {
            dialog.showStatus(BarcodeStatus.WARNING, "Der Barcode konnte nicht gelesen werden.");
            return;
        }
        if (realValue != expectedValue) {
            dialog.showStatus(BarcodeStatus.ERROR, "Der dekodierte Wert des Barcodes ist falsch.<br/>Prüfen Sie die Spracheinstellung des Handscanners.");
            return;
        }
        dialog.showStatus(BarcodeStatus.OK, "Alles OK");
    }
    
    
    @Override
    public String getName() {
        return "BarcodeScanTestAction";
    }


    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }
}
