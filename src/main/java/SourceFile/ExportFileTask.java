package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * task to export the file of a stored resource into a target directory
 */
public class ExportFileTask extends ParameterizedAction<LocalizedResourceStore> {

    private File targetDir;
    private File outputFile;
    private final String displayName;

    public ExportFileTask(@NotNull final String fileName) {
        displayName = fileName;
    }

    @Override
    public String getDescription() {
        return displayName + " exportieren";
    }

    @Override
    public void execute() throws DetailedException {
        fireProgress(30, displayName + " holen", "Öffne Datei...");
        File exportFile = value.getFile(Language.CANONICAL_LANGUAGE);

        // Cleared first so a failed run never leaves the path from a previous export behind.
        outputFile = null;
        // The name is the resource base path plus an extension taken from the content type of the
        // canonical language.
        outputFile = new File(targetDir, value.getBasePath() + '.' + MimeTypes.getExtensionForMimeType(value.getContent(Language.CANONICAL_LANGUAGE)));

        try {
            fireProgress(80, displayName + " holen", "Kopiere Daten...");
            Stuff.copyFile(exportFile, outputFile);
        }
        catch (IOException e) {
            // Reset so that getOutputPath on a failed export throws rather than naming a partial
            // copy.
            outputFile = null;
            throw new DetailedException("Konnte die Datei nicht exportieren. Grund: " + e);
        }
    }

    @Override
    public String getName() {
        return displayName + " exportieren";
    }

    public String check(final LocalizedResourceStore resourceStore) {
        return null;
    }

    /**
     * Takes the resource to export and returns the name of the file that {@link #execute()}
     * writes for it: its base path with the extension of the canonical content type.
     */
    public String fileNameFor(final LocalizedResourceStore resourceStore) {
        apply(resourceStore);
        return resourceStore.getBasePath() + '.' + MimeTypes.getExtensionForMimeType(resourceStore.getContent(Language.CANONICAL_LANGUAGE));
    }

    public void setTargetDir(File zipDir) {
        this.targetDir = zipDir;
    }

    /**
     * Valid only after execute has succeeded; before that, outputFile is null.
     */
    public String getOutputPath() {
        return outputFile.getAbsolutePath();
    }

    @Override
    public final DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
