/*
 * Shrinks the math font by a factor of 1.2 on the question component and on each answer component,
 * skipping any at 8 or less, then relays out the dialog.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

class SmallerFontListener implements ActionListener {
	final MathMlDialog dialog;

	SmallerFontListener(MathMlDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(dialog.questionComponent.getFontSize() > 8f) {
			dialog.questionComponent.setFontSize(dialog.questionComponent.getFontSize() / 1.2f);
		}
		for(JMathComponent component : dialog.answerComponents) {
			if(component.getFontSize() > 8f) {
				// Because the check comes before scaling, 9 becomes 7.5. With no answer
				// components, dialog.fontSize is left unchanged even if the question shrinks.
				dialog.fontSize = component.getFontSize() / 1.2f;
				component.setFontSize(dialog.fontSize);
			}
		}
		dialog.invalidate();
		dialog.validate();
		dialog.repaint();
	}
}
