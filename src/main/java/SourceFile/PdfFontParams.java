/*
 * Group with a single grouped text setting for PDF fonts, empty by default, registered when the
 * class initializes.
 */
package SourceFile;

public class PdfFontParams extends ParamGroup2 {
    public static final GroupedTextSetting pdfFonts = new GroupedTextSetting("pdfFonts", "PDF-Schriften", "");


    private static final Setting2[] params = {
            pdfFonts
    };


    /**
     * Declared after params, so that registration sees a filled array.
     */
    private static final PdfFontParams instance = new PdfFontParams();

    @Override
    public Setting2[] getParams() {
        return params;
    }
    @Override
    public String shortTitle() {
        return "PDF-Schriften";
    }

    @Override
    public String getDescription() {
        return "Schriften für PDF-Dokumente";
    }
}
