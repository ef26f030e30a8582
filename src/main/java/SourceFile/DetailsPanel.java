/*
 * Details tab of the error log that shows the selected entry's formatted text in a read-only
 * plain-text editor. On refresh it reads the selection from its ErrorLogView rather than using
 * setData, which does nothing.
 */
package SourceFile;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

class DetailsPanel
extends ObservableTab<InternalErrorEntry> {
    JEditorPane editor;
    JScrollPane scrollPane;
    final ErrorLogView owner;

    DetailsPanel(ErrorLogView owner) {
        this.owner = owner;
    }

    @Override
    public JComponent getComponent() {
        // The editor is created here, so getComponent must run before refresh, which writes into
        // it.
        this.editor = new JEditorPane("text/plain", "");
        this.editor.setEditable(false);
        this.editor.setMaximumSize(UiConstants.MAX_SIZE);
        this.scrollPane = GuiFactory.createScrollPane((Component)this.editor);
        MigPanel migPanel = new MigPanel();
        // Caps the scroll area at a height of 500 while letting it grow otherwise.
        migPanel.add(this.scrollPane, new CC().grow().push().maxHeight("500"));
        return migPanel;
    }

    @Override
    public void refresh() {
        InternalErrorEntry internalErrorEntry = (InternalErrorEntry)this.owner.getSelected();
        if (internalErrorEntry == null) {
            // With nothing selected the editor is cleared.
            this.editor.setText(null);
        } else {
            this.editor.setText(internalErrorEntry.format(false));
        }
    }

    @Override
    public void setData(@Nullable InternalErrorEntry internalErrorEntry) {
    }

    @Override
    public String getTooltip() {
        return null;
    }

    @Override
    public String getTabName() {
        return "Details";
    }
}
