/*
 * Saves the perspective's current table and settings before running the schema editor dialog, so
 * the editor starts from saved values. Submitting the dialog refills the schema box through
 * reloadSchemas.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditSchemasListener implements ActionListener {
		final GradeSchemaPerspective perspective;

		EditSchemasListener(GradeSchemaPerspective perspective) {
			this.perspective = perspective;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			perspective.saveSettings();
			ActionRunner.execute(perspective.schemaEditor);
		}
	}
