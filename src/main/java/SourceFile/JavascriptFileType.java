/*
 * A file source editor for JavaScript: its title, and a chooser filter that accepts the js
 * extension.
 */
package SourceFile;

import javax.swing.filechooser.FileNameExtensionFilter;

public class JavascriptFileType extends FileSourceEditor {
    @Override
    public String getTitle() {
        return "Javascript-Datei";
    }

    @Override
    FileNameExtensionFilter getFileFilter() {
        return new FileNameExtensionFilter("Javascript-Dateien", "js");
    }
}
