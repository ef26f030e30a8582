/*
 * Swing action that copies the selected text of the wrapped text component. It reports itself
 * enabled only while that component is enabled and some text is selected.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class CopyAction extends AbstractAction {
	
	public CopyAction(JTextComponent component) {
		super(Messages.getString("generic.copy",new Object[0]));
		this.textComponent = component;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		textComponent.copy();
	}

	@Override
	public boolean isEnabled() {
		return textComponent.isEnabled() && textComponent.getSelectedText() != null;
	}

	JTextComponent textComponent;
}
