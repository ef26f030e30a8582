/*
 * Pushes the antialiasing checkbox state to the dialog's question component and to each answer
 * component, then relays out and repaints the dialog so the new rendering shows.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.swing.JMathComponent;

class AntialiasListener implements ItemListener {
	final JCheckBoxMenuItem checkbox;
	final MathMlDialog dialog;

	AntialiasListener(MathMlDialog dialog, JCheckBoxMenuItem checkbox) {
		this.dialog = dialog;
		this.checkbox = checkbox;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Reads the checkbox instead of the event, so the state after the toggle is what gets
		// applied.
		dialog.questionComponent.setParameter(Parameter.ANTIALIAS, checkbox.isSelected());
		for(JMathComponent component : dialog.answerComponents) {
			component.setParameter(Parameter.ANTIALIAS, checkbox.isSelected());
		}
		dialog.invalidate();
		dialog.validate();
		dialog.repaint();
	}
}
