/*
 * Holds the encryption level for a generated PDF and applies it to an iText writer, setting the
 * product name as the document's creator. The restricting levels use a random 12-character owner
 * password and no user password. USER_PASSWORD requires a password to open the file.
 */
package SourceFile;

import lombok.SneakyThrows;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Access permissions
 */
public class PdfEncryptionSettings {

    public static final PdfEncryptionSettings DEFAULT = new PdfEncryptionSettings(PrintOption.NONE);
    private byte[] ownerPassword;
    private byte[] userPassword;
    private PrintOption level;

    public PdfEncryptionSettings(PrintOption level) {
        // A null level is treated as NONE. USER_PASSWORD must come through the String constructor,
        // which supplies the password.
        this.level = level == null ? PrintOption.NONE : level;
        if(level == PrintOption.USER_PASSWORD) {
            throw new IllegalArgumentException("use constructor PdfInitializer(String userPassword)");
        }

        if(level != PrintOption.NONE) {
            ownerPassword = RandomUtil.randomText(12).getBytes();
        }
    }

    public PdfEncryptionSettings(String password) {
        this.level = PrintOption.USER_PASSWORD;
        this.userPassword = password.getBytes();
    }

    @SneakyThrows
    private void applyEncryption(PdfWriter writer) {
        // NO_EDITING allows printing and screen readers, and NO_PRINTING allows only screen
        // readers. USER_PASSWORD allows copying, printing and screen readers. All three use
        // 128-bit standard encryption.
        switch(level) {
            case NO_EDITING:
                writer.setEncryption(null, ownerPassword,
                        PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_SCREENREADERS,
                        PdfWriter.STANDARD_ENCRYPTION_128);
                break;
            case NO_PRINTING:
                writer.setEncryption(null, ownerPassword,
                        PdfWriter.ALLOW_SCREENREADERS,
                        PdfWriter.STANDARD_ENCRYPTION_128);
                break;
            case USER_PASSWORD:
                writer.setEncryption(userPassword, null,
                        PdfWriter.AllowCopy | PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_SCREENREADERS | PdfWriter.ALLOW_DEGRADED_PRINTING,
                        PdfWriter.STANDARD_ENCRYPTION_128);
                break;
            case NONE:
                break;
            default:
                throw new IllegalStateException("unknown level " + level);
        }
    }

    private void addCreator(Document document) {
        String productName = ProductInfo.getProductName();
        if(productName != null) {
            document.addCreator(productName);
        }
    }

    /**
     * iText accepts encryption only before the document is opened, so apply must run before that.
     */
    public void apply(PdfWriter writer, Document document) {
        addCreator(document);
        applyEncryption(writer);
    }

    public byte[] getOwnerPassword() {
        // Returns the array itself, which is null for NONE and USER_PASSWORD.
        return ownerPassword;
    }
}
