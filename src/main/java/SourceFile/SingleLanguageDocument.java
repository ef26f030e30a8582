/*
 * Presents an EvalImage as a one-language store: every read and write ignores the requested
 * language and uses the canonical one. While evaluation is non-null, the document does not yet
 * belong to that evaluation. The first saveFile creates a new image for it under the same base
 * path and clears evaluation; later files go to the created image.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.logging.Logger;

public class SingleLanguageDocument implements LocalizedResourceStore{
    private final static Logger logger = Logger.getLogger(SingleLanguageDocument.class.getName());

    private Evaluation evaluation;
    private final ImageType2 type;
    private EvalImage document;

    public SingleLanguageDocument(EvalImage document, Evaluation evaluation, ImageType2 type) {
        this.document = document;
        this.evaluation = evaluation;
        this.type = type;
    }

    @Override
    public boolean isClosed() {
        return evaluation != null || document.isClosed();
    }

    @Override
    public String getContent(Language language) {
        return document.getContent(Language.CANONICAL_LANGUAGE);
    }

    @Override
    public void saveFile(Language language,File file, String mimeType) {
        if (evaluation != null) {
            // The mime type is detected from the file instead of taken from the argument, and the
            // description starts empty.
            document = EvalImage.create(document.getBasePath(), evaluation, MimeTypes.getMimeType(file), type, "", file);
            evaluation = null;
        } else {
            document.saveFile(Language.CANONICAL_LANGUAGE,file, mimeType);
        }
    }

    @Override
    public File getFile(Language language) {
        return document.getFile(Language.CANONICAL_LANGUAGE);
    }

    @Override
    public void saveText(Language language,String text) {
        document.saveText(Language.CANONICAL_LANGUAGE, text);
    }

    @Override
    public String getTitle(Language language) {
        return document.getTitle(Language.CANONICAL_LANGUAGE);
    }

    @Override
    public String getBasePath() {
        return document.getBasePath();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }
}
