/*
 * Swing action, labelled with the localized select-all text, that selects the whole content of one
 * text component.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class SelectAllAction extends AbstractAction {
    JTextComponent component;

    public SelectAllAction(JTextComponent component) {
        super(Messages.getString("generic.select.all"));
        this.component = component;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        component.selectAll();
    }

    @Override
    public boolean isEnabled() {
        // isEnabled is computed on every call. For example, an enabled component with empty text
        // has length 0, so the action is disabled.
        return component.isEnabled() && component.getText().length() > 0;
    }
}
