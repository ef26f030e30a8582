/*
 * Swing action that cuts the selected text of one text component into the clipboard.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class CutAction extends AbstractAction
{

	JTextComponent component;

	public CutAction(JTextComponent component)
	{
		super(Messages.getString("generic.cut"));
		this.component = component;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		component.cut();
	}

	@Override
	public boolean isEnabled()
	{
		// A missing selection gives null, so the action disables itself; it also stays off for
		// read-only or disabled components.
		return component.isEditable() && component.isEnabled() && component.getSelectedText() != null;
	}
}
