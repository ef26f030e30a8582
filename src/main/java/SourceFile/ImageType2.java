/*
 * Lists the kinds of stored evaluation files. Each kind has the integer code kept in evalimage's
 * typ column, an optional label and an optional default mime type. fromCode maps a stored code
 * back to a kind and returns null for a code no kind uses.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public enum ImageType2 {
    RESULT_PDF(1, "Ergebnisdokument", "application/pdf"), PAPER_LOGO(2, null, null), PRE_PRINT_PDF(3, null, "application/pdf"), RECEIPT_PDF(4, null, "application/pdf"), JAVASCRIPT(5,"Javascript-Datei","text/javascript");

    private final int code;

    private final String label;

    private final String mimeType;

    ImageType2(int code,String label,String mimeType) {
        this.code = code;
        this.label = label;
        this.mimeType = mimeType;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public static ImageType2 fromCode(int code) {
        for (ImageType2 type : values()) {
            if (type.code == code)
                return type;
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public String getMimeType() {
        return mimeType;
    }
}
