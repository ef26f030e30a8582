/*
 * Names print settings, each with an attribute id, a German label and a flag telling whether its
 * value is text; HEADER_TEXT is the only textual one.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum PrintSetting {
    BARCODE128_HORIZONTAL("bc128horizontal", "Position des Pseudonym-Barcodes", false),
    HEADER_TEXT("headertxt", "Text der Kopfzeile", true),
    HEADER_FONT_SIZE("headerfontsize", "Schriftgröße der Kopfzeile", false),
    PSEUDONYM_QRCODE_POSITION("pseudonymQrCodePos", "Position des Pseudonym-QR-Codes", false);

    private final String attId;
    private final String label;
    private final boolean textual;

    PrintSetting(@NonNls String attid, String label, boolean textual) {
        // Ids over 20 characters make enum initialization fail. The longest current id,
        // "pseudonymQrCodePos", has 18.
        if (attid.length() > 20) {
            throw new IllegalArgumentException("attid too long (>20 chars): " + attid);
        }
        this.attId = attid;
        this.label = label;
        this.textual = textual;
    }

    public String getAttId() {
        return this.attId;
    }
}
