/*
 * Supplies the cached document content for one area, name and language: a prepared query for
 * value, MIME type and last-modified time, the target file to write, and a maximum age of one
 * hour.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;

class DocumentFileCache extends FileContentCache<DocumentFileKey> {

    public AbstractQuery selectContent(DocumentFileKey key) {
        AbstractQuery stmt = DocumentEntry.db.prepareStatement("SELECT value,mimetype,lastmodified FROM " +
                "documents WHERE keyrep=? AND fachid=? AND lang=?");
        stmt.setString(1, key.name);
        stmt.setIntParam(2, key.area.getId());
        stmt.setString(3, key.language.getTwoLetterCode());
        return stmt;
    }

    /**
     * Fuer das Fach ROOT_ID liegen solche Dateien im Temp-Verzeichnis.
     */
    protected File fileFor(DocumentFileKey key, String mimeType, String extension) throws IOException {
        // Font files of the ROOT_ID area go to a fixed file in the temp directory, named with the
        // document name plus extension; all other content gets a temp file from the base class.
        if (MimeTypes.isFontMimeType(mimeType) && Area2.ROOT_ID.equals(key.area.getId())) {
            return new File(TempFiles.getTempDir(), key.name + extension);
        } else {
            return super.createTempFile(key, mimeType, extension);
        }
    }

    @Override
    public int getMaxAgeHours() {
        return 1;
    }

    @Override
    protected AbstractQuery createStatement(DocumentFileKey key) {
        return selectContent(key);
    }

    /**
     * Routed through fileFor, which calls the superclass method, so there is no recursion.
     */
    @Override
    protected File createTempFile(DocumentFileKey key, String mimeType, String extension) throws IOException {
        return fileFor(key, mimeType, extension);
    }
}
