package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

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
    protected void onFileSelected(File file, String mimeType) {
        // The exam program keeps a local copy, which KlausMain stores into each new exam database;
        // a failure is logged and does not stop the upload.
        if (Initializer.isKlaus()) {
            try {
                Config.saveFile(getTitle(), file, mimeType);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "", e);
            }
        }
    }

    /**
     * Removes the local copy that the exam program keeps of the file (see
     * {@link #onFileSelected(File, String)}), so that no later exam database takes up a removed
     * file; a failure is logged.
     */
    public void resetFile() {
        if (Initializer.isKlaus()) {
            try {
                Config.saveFile(getTitle(), null, null);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "", e);
            }
        }
    }

    @Override
    protected LocalizedResourceStore createStore(File file, String mimeType, Language selectedLanguage) throws FileNotFoundException {
        // The file length is passed with the stream; a missing file raises FileNotFoundException
        // to the caller.
        return DocumentEntry.createFromStreamForLanguage(getTitle(), area, mimeType, new FileInputStream(file), file.length(), "", selectedLanguage);
    }

    @Override
    public LocalizedResourceStore loadStore() {
        if (DocumentEntry.exists(getTitle(), area)) {
            return DocumentEntry.loadDocument(getTitle(), area);
        } else {
            // Null means the area has no document with this title yet.
            return null;
        }
    }

    /**
     * Same as {@link #getImagePreview()}.
     */
    public ImagePreview getPreviewComponent() {
        return getImagePreview();
    }

    /**
     * Same as {@link #getPreviewLabel()}.
     */
    public JLabel getFileLabel() {
        return getPreviewLabel();
    }

    /**
     * Same as {@link #hasImage()}.
     */
    public boolean hasFile() {
        return hasImage();
    }

    /**
     * Told when a file has been loaded, see {@link #setSuccessListener(SuccessListener)}.
     */
    public void setChangeListener(SuccessListener listener) {
        setSuccessListener(listener);
    }

    /**
     * The stored document of the area, or null if there is none yet, see {@link #loadStore()}.
     */
    public LocalizedResourceStore getStore() {
        return loadStore();
    }

    public LocalizedResourceStore getLogoStore() {
        return loadStore();
    }
}
