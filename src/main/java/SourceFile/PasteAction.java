/*
 * Menu action that pastes clipboard text into one text component.
 */
package SourceFile;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class PasteAction extends AbstractAction {
    
    JTextComponent textComponent;
    
    public PasteAction(JTextComponent textComponent) {
        super(Messages.getString("generic.paste", new Object[0]));
        this.textComponent = textComponent;
    }
    
    @Override
    public void actionPerformed(ActionEvent event) { this.textComponent.paste(); }
    
    /**
     * The result is recomputed on every call, so setEnabled on this action does not change it. It
     * is true only when the component is editable and enabled and the clipboard offers string
     * data.
     */
    @Override
    public boolean isEnabled() {
        if (this.textComponent.isEditable() && this.textComponent.isEnabled())
            return Toolkit.getDefaultToolkit().getSystemClipboard()
                    .isDataFlavorAvailable(DataFlavor.stringFlavor);
        return false;
    }
    
}
