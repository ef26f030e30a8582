package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Represents a localized image info.
 */
public class LogoEntry implements Layoutable, LocalizedResourceStore {

    private File file;
    private String name;
    private String description;
    private Language language;
    final PaperSettings2 owner;
    private boolean fromTemplate;

    /**
     * Creates a new LogoEntry.
     *
     * @param owner        the calling settings object
     * @param file         the embedded image
     * @param name         the file name
     * @param description  the logo description
     * @param language     the logo language
     * @param fromTemplate denotes whether this is the template's logo or the back logo
     */
    LogoEntry(PaperSettings2 owner, File file, String name, String description, Language language, boolean fromTemplate) {
        this.owner = owner;
        this.file = file;
        this.name = name;
        this.description = description;
        this.language = language;
        this.fromTemplate = fromTemplate;
    }

    /**
     * Saves the logo.
     *
     * @param lang the language
     * @param fil  the logo file
     * @param fn   the file name
     */
    @Override
    public void saveFile(Language lang, File fil, String fn) {
        // Only the file is kept. The language and file name arguments are ignored.
        file = fil;
    }

    /**
     * Saves the logo description.
     *
     * @param lang the language
     * @param text the description
     */
    @Override
    public void saveText(Language lang, String text) {
        description = text;
    }

    /**
     * Writes the logo back to the owner and returns the owner's state.
     *
     * @return the owner's state
     */
    @Override
    public boolean isClosed() {
        // Template logos are written back through setLogo, all others through setBackLogo.
        if (fromTemplate) {
            owner.setLogo(language, file, name, description);
        } else {
            owner.setBackLogo(language, file, name, description);
        }
        return owner.isClosed();
    }

    @Override
    public String getContent(Language lang) {
        return name;
    }

    @Override
    public String getTitle(Language lang) {
        return description;
    }

    @Override
    public String getBasePath() {
        // This entry has no base path, so callers must not ask for one.
        throw new UnsupportedOperationException();
    }

    @Override
    public File getFile(Language lang) {
        return file;
    }

    /**
     * Reverts changes.
     */
    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    /**
     * Names and descriptions are compared with collation, and files are compared by content, not
     * by path. A read error counts as not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LogoEntry)) {
            return false;
        }
        LogoEntry le = (LogoEntry) obj;
        if (!Messages.equalsCollated(name, le.name)) {
            return false;
        }
        if (!Messages.equalsCollated(description, le.description)) {
            return false;
        }
        try {
            // Equal only if both files are null or both are set.
            if ((file == null) != (le.file == null)) {
                return false;
            } else if (file != null && !FileUtils.contentEquals(file, le.file)) {
                return false;
            }
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isVisible() {
        // Visible only when a file is set and it still exists on disk.
        return file != null && file.exists();
    }

    @Override
    public String getWidthSpec() {
        // The width spec returns the description text.
        return description;
    }

    @Override
    public String getHeightSpec() {
        // The absolute path is returned only while the file exists, otherwise null.
        return isVisible() ? file.getAbsolutePath() : null;
    }
}
