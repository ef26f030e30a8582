/*
 * The same JavaScript editor, but it uses a path and hides the order.
 */
package SourceFile;

public class JavascriptFileTypeOptions extends JavascriptFileType {
    @Override
    protected boolean usesPath() {
        return true;
    }

    @Override
    protected boolean showsOrder() {
        return false;
    }
}
