/*
 * Applies a rounding change from the perspective's rounding box. Events fired while listening is
 * false or the box is disabled are ignored. Otherwise the table's add or remove mode is ended, the
 * rounding is stored application-wide, and the selected schema is recomputed with it.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RoundMethodListener2 implements ActionListener {
		final GradeSchemaPerspective perspective;

		RoundMethodListener2(GradeSchemaPerspective perspective) {
			this.perspective = perspective;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!perspective.listening || !perspective.roundMethodBox.isEnabled()) {
				return;
			}
			perspective.gradeTable.cancelMode();
			final RoundMethod rm = (RoundMethod) perspective.roundMethodBox.getSelectedItem();
			KlausApplication.setGradeRounding(rm);
			perspective.applySchemaState((GradingSchema) perspective.schemaBox.getSelectedItem(), rm);
		}
	}
