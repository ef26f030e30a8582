/*
 * Upload dialog fixed to the JAVASCRIPT image type with JavascriptFileTypeOptions.
 */
package SourceFile;

public class JavaScriptEditorBase extends AbstractDocumentUploadDialog<JavascriptFileType> {
    JavaScriptEditorBase() {
        super(ImageType2.JAVASCRIPT, new JavascriptFileTypeOptions());
    }
}
