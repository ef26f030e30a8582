/*
 * Public subclass that adds nothing to JavaScriptEditorBase, whose constructor is package-private.
 */
package SourceFile;

public class JavaScriptEditor extends JavaScriptEditorBase {
}
