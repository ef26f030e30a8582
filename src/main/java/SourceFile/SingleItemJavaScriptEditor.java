/*
 * JavaScript upload dialog whose isKeepOpen is true and whose selection check requires exactly one
 * item.
 */
package SourceFile;

import java.util.List;

public class SingleItemJavaScriptEditor extends JavaScriptEditorBase {
    @Override
    public boolean isKeepOpen() {
        return true;
    }

    @Override
    public String validateSelection(List<EvalImage> selection) {
        // Zero or two selected items give the error; a single item goes on to the inherited check.
        if (selection.size() != 1)
            return "Es muss genau 1 Element ausgewählt sein";
        return super.validateSelection(selection);
    }

    @Override
    public String check(Object value) {
        return validateSelection((List) value);
    }
}
