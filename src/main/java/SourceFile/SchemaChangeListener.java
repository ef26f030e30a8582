/*
 * Reacts to grade table edits. Unless the perspective is suppressing events, an edit made while
 * another schema is selected makes updateSchema copy the table into the custom schema and select
 * it.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaChangeListener implements ActionListener {
		final GradeSchemaPerspective perspective;

		SchemaChangeListener(GradeSchemaPerspective perspective) {
			this.perspective = perspective;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!perspective.listening) {
				return;
			}
			if (perspective.schemaBox.getSelectedItem() != perspective.currentGrading) {
				perspective.updateSchema();
			}
		}
	}
