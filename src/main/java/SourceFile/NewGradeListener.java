/*
 * Puts the perspective's grade table into add mode when the new-grade button is pressed.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewGradeListener implements ActionListener {
		final GradeSchemaPerspective perspective;

		NewGradeListener(GradeSchemaPerspective perspective) {
			this.perspective = perspective;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			perspective.gradeTable.startAdd();
		}
	}
