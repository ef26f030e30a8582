package SourceFile;

import de.talvano.common.Language;

/**
 * Table model of the image documents for an area: the documents of {@link DocumentsTableModel}
 * whose content is a web image.
 */
public class ImageDocumentsTableModel extends DocumentsTableModel {

    ImageDocumentsTableModel(Area2 group, boolean includeCoordination) {
        super(group, includeCoordination);
    }

    /**
     * Fills the rows like the documents model and keeps only the documents whose content type is
     * one of the web image types that the image import accepts.
     */
    @Override
    protected void fillDocuments() {
        super.fillDocuments();
        documents.removeIf(document -> !MimeTypes.isWebImageMimeType(document.getContentType(Language.CANONICAL_LANGUAGE)));
    }
}
