/*
 * Enlarges the math font by a factor of 1.2 on the question component and on each answer
 * component, skipping any already at 25 or more, then relays out the dialog.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.sourceforge.jeuclid.swing.JMathComponent;

class BiggerFontListener implements ActionListener {
	final MathMlDialog dialog;
	
	BiggerFontListener(MathMlDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(dialog.questionComponent.getFontSize() < 25f) {
			dialog.questionComponent.setFontSize(dialog.questionComponent.getFontSize() * 1.2f);
		}
		for(JMathComponent component : dialog.answerComponents) {
			if(component.getFontSize() < 25f) {
				// Because the check comes before scaling, 24 becomes 28.8. With no answer
				// components, dialog.fontSize is left unchanged even if the question grows.
				dialog.fontSize = component.getFontSize() * 1.2f;
				component.setFontSize(dialog.fontSize);
			}
		}
		dialog.invalidate();
		dialog.validate();
		dialog.repaint();
	}
}
