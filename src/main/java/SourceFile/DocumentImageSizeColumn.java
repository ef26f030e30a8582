/*
 * Column that shows the size of each document's preview in the canonical language as
 * width-by-height text.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.Dimension;

public class DocumentImageSizeColumn extends TableColumn2 {
    final DocumentsTableModel owner;

    protected DocumentImageSizeColumn(DocumentsTableModel owner) {
        this.owner = owner;
    }

    @Override
    public String getName3() {
        return "Bildgröße";
    }

    @Override
    protected Class<String> getType() {
        return String.class;
    }

    public String getText(int row) {
        Dimension previewSize = owner.documentAt(row).getPreviewSize(Language.CANONICAL_LANGUAGE);

        // Documents without a preview size show n/a; otherwise, for example, a preview 640 wide
        // and 480 high reads 640x480.
        if (previewSize == null) {
            return "n/a";
        } else {
            return previewSize.width + "x" + previewSize.height;
        }
    }

    @Override
    public Object getValue(int i) {
        return getText(i);
    }
}
