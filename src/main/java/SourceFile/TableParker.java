/*
 * Holds at most one PdfPTable set aside so that it can be taken back later.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfPTable;

class TableParker {
    private PdfPTable parkedTable;

    TableParker(CoverPageBase coverPageBase) {

    }

    /**
     * Parking throws while a non-null table is parked, and unpark empties the slot, returning null
     * when nothing was parked.
     */
    void park(PdfPTable table) {
        if (parkedTable != null) {
            throw new IllegalArgumentException("Only one table can be parked.");
        }
        parkedTable = table;
    }

    PdfPTable unpark() {
        PdfPTable table = parkedTable;
        parkedTable = null;
        return table;
    }
}
