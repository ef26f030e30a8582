/*
 * Renders the update preview as an HTML table that shows, for each imported row, how each column
 * differs from the participant stored under its pseudonym.
 */
package SourceFile;

import java.util.List;
import java.util.Objects;

public class UpdateSummaryPage extends ImportPreviewReport<ParticipantImportModel2, Participant, ActionKind> {

	public UpdateSummaryPage(UpdateParticipantsWizard wizard) {
		super();
	}

	@Override
	protected void appendTable(StringBuilder text, List<ImportColumn<Participant, ActionKind>> visibleCols,
			List<ActionKind> actions) {

		// With no rows, only the closing html tag is written.
		if (actions.isEmpty()) {
			text.append("</html>");
			return;
		}

		// Uses the model's columns, not the visible columns passed in.
		final List<ImportColumn<Participant, ActionKind>> columns = data.getColumns();

		text.append("<h3>");
		text.append("Aktualisiere:");
		text.append("</h3>");

		text.append("<table border=\"1\">");

		appendHeader(columns, text);

		for (ActionKind state : actions) {
			final Evaluation project = Application.getDatabase();
			final Participant participant = Participant.findByToken(state.getPseudonym(), project);
			// A pseudonym with no stored participant throws a NullPointerException naming it and
			// the project, which ends the preview.
			Objects.requireNonNull(participant, "Participant for update with pseudomym '" + state.getPseudonym()
					+ "' was not found in project '" + project.getName()
					+ "'");
			// The stored values are wrapped the same way as the row, so each column compares like
			// with like.
			final ActionKind existingData = new ActionKind(participant);
			appendRow(existingData, state, columns, text);
		}

		text.append("</table>");
		text.append("</html>");
	}

	private void appendRow(ActionKind temp, ActionKind state, List<ImportColumn<Participant, ActionKind>> allColumns,
			StringBuilder text) {

		text.append("<tr>");
		for (ImportColumn<Participant, ActionKind> col : allColumns) {
			text.append(col.renderDifference(temp, state));
		}
		text.append("</tr>");

	}
}
