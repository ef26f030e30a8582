/*
 * Editor for one portal-text setting whose hint offers hiding the text; after a change it writes a
 * fixed placeholder into the focused text field.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class HideWebMessageTextAction extends ParamEditorPanel {
    @Override
    protected boolean stopTimer() {
        return true;
    }

    @Override
    @Nullable
    protected String getHintText() {
        return "Diesen Portaltext nicht anzeigen";
    }

    @Override
    protected ValueChangeListener createChangeCallback() {
        return () -> {
            // update ui
            Object focusComponent = getFocusComponent();
            // Only a focused ClearableTextField gets the placeholder; any other focus owner is
            // left unchanged.
            if (focusComponent instanceof ClearableTextField) {
                ((ClearableTextField) focusComponent).setText("<nicht anzeigen>");
            }
        };
    }
}
