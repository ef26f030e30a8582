/*
 * File source editor for result PDFs. The chooser filter offers .pdf names, and checkFile rejects
 * any file that MimeTypes.isPdf refuses before running the inherited checks.
 */
package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.jetbrains.annotations.Nullable;

public class ResultPdfChooser extends FileSourceEditor {

    @Override
    public String getTitle() {
        return "Ergebnis-PDF";
    }

    @Override
    FileNameExtensionFilter getFileFilter() {
        return new FileNameExtensionFilter("PDF-Dateien", "pdf");
    }

    @Override
    @Nullable
    protected String checkFile(File file) {
        if (!MimeTypes.isPdf(file)) {
            return "Die Datei " + file + " ist keine PDF-Datei";
        }
        return super.checkFile(file);
    }
}
