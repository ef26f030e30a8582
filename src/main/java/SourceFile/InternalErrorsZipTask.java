/*
 * Writes the formatted text of the selected internal error entries as one UTF-8 entry inside a ZIP
 * file and publishes that file as the task result. If no output file was given, execute creates a
 * temporary one.
 */
package SourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

class InternalErrorsZipTask extends ParameterizedAction<List<InternalErrorEntry>> {
    File outputFile;

    InternalErrorsZipTask(List<InternalErrorEntry> selection, @Nullable File outputFile) {
        apply(selection);
        this.outputFile = outputFile;
    }

    @Override
    public void execute() throws DataException {
        try {
            if (outputFile == null) {
                outputFile = TempFiles.createTempFile("internalerrors", "zip");
            }
            // The resources close in reverse order, so the writer is closed first and the whole
            // chain down to the file stream is finished.
            try (FileOutputStream fos = new FileOutputStream(outputFile);
                 ZipOutputStream stream = new ZipOutputStream(fos);
                 OutputStreamWriter out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
                 PrintWriter writer = new PrintWriter(out);) {

                // The entry must be opened before any text is written, because writing to the ZIP
                // stream without an open entry fails.
                stream.putNextEntry(new ZipEntry("internalerrors.txt"));
                writer.write(InternalErrorEntry.formatAll(value, false));
                // Flushing pushes the buffered characters into the entry before the streams close.
                writer.flush();
            }
        } catch (IOException ioe) {
            throw new DataException("while creating internal errors ZIP", ioe);
        }

        // An output file that does not exist yields an empty result list.
        if (outputFile != null && outputFile.exists()) {
            setResultFiles(List.of(new ResultFile("internalerrors.zip", outputFile)));
        } else {
            setResultFiles(List.of());
        }
    }

    @Override
    public String getName() {
        return "Interne Fehler exportieren";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.INDETERM;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public String check(final List<InternalErrorEntry> selection) {
        return null;
    }
}
