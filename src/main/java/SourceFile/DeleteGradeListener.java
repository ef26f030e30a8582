/*
 * Puts the perspective's grade table into remove mode when the delete button is pressed.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteGradeListener implements ActionListener {
		final GradeSchemaPerspective perspective;

		DeleteGradeListener(GradeSchemaPerspective perspective) {
			this.perspective = perspective;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			perspective.gradeTable.startRemove();
		}
	}
