package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads or creates the document with this loader's title for one area.
 */
public class ImportFileLoader extends LogoChooser {
    private static final Logger logger = Logger.getLogger(ImportFileLoader.class.getName());

    private final Area2 area;

    public ImportFileLoader(String station, Area2 area, Float height, Float width) {
        super(station, null, height, width);
        this.area = area;
        initView();
    }

    @Override
    protected void saveFile(File file, String language) {
        // A local copy is kept only when enabled; a failure is logged and does not stop the
        // upload.
        if (Initializer.isLocalCopyEnabled()) {
            try {
                Config.saveFile(getTitle(), file, language);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "", e);
            }
        }
    }

    @Override
    protected LocalizedResourceStore createDocument(File file, String caption, Language selectedLanguage) throws FileNotFoundException {
        // The file length is passed with the stream; a missing file raises FileNotFoundException
        // to the caller.
        return AreaDocument.createFromStreamForLanguage(getTitle(), area, caption, new FileInputStream(file), file.length(), "", selectedLanguage);
    }

    @Override
    public LocalizedResourceStore loadStore() {
        if (AreaDocument.exists(getTitle(), area)) {
            return AreaDocument.loadDocument(getTitle(), area);
        } else {
            // Null means the area has no document with this title yet.
            return null;
        }
    }
}
