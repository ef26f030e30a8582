package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaComboListener implements ActionListener {
		final GradeSchemaPerspective perspective;

		SchemaComboListener(GradeSchemaPerspective perspective) {
			this.perspective = perspective;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!perspective.listening) {
				return;
			}
			perspective.gradeTable.cancelMode();
			Object selected = perspective.schemaBox.getSelectedItem();
			int ind = perspective.schemaBox.getSelectedIndex();
			// Separator and empty entries cannot be selected: the selection moves on in the
			// direction the user was going. If such entries sit at the end of the list, the index
			// can run out of range.
			while ((selected == GradingSchema.SEPARATOR) || (selected == GradingSchema.EMPTY_GRADING)) {
				if (perspective.lastIndex > ind) {
					--ind;
				} else {
					++ind;
				}
				perspective.schemaBox.setSelectedIndex(ind);
				selected = perspective.schemaBox.getSelectedItem();
				perspective.lastIndex = ind;
			}
			perspective.lastIndex = ind;
			final GradingSchema grading = (GradingSchema) selected;
			final RoundMethod roundMethod;
			// When the round box is disabled, its shown value is not the user's choice, so the
			// application's rounding is used instead.
			if (perspective.roundMethodBox.isEnabled()) {
				roundMethod = (RoundMethod) perspective.roundMethodBox.getSelectedItem();
			} else {
				roundMethod = KlausApplication.getGradeRounding();
			}
			// A newly chosen schema reports all of its dropped keys again.
			grading.clearMarks();
			perspective.applySchemaState(grading, perspective.resolveRoundMethod(grading, roundMethod, true));
		}
	}
