package SourceFile;

/**
 * Upload dialog fixed to the JAVASCRIPT document kind and its file type options.
 */
public class JavaScriptEditorBase extends AbstractDocumentUploadDialog<JavascriptFileType> {
    JavaScriptEditorBase() {
        super(DocumentKind.JAVASCRIPT, new JavascriptFileTypeOptions());
    }
}
