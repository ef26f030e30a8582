/*
 * Declares a per-language store of files with titles or plain text, with content lookup, base
 * path, closure check and reset.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;

public interface LocalizedResourceStore {

    void saveFile(Language language, File f, String title);

    void saveText(Language language, String text);

    boolean isClosed();

    String getContent(Language language);

    String getTitle(Language language);

    String getBasePath();

    File getFile(Language language);

    void reset();

}
