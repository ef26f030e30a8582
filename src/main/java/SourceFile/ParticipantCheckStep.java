/*
 * Column-assignment step for participant imports whose row previews are passed to the installed
 * extensions.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.List;

import one.util.streamex.StreamEx;

public class ParticipantCheckStep extends ColumnAssignPanel<ParticipantImportModel2, Participant, ActionKind> {

	public ParticipantCheckStep(List<ImportColumn<Participant, ActionKind>> cols, ImportParticipantsTask context) {
		super(cols, context);
	}

	@Override
	public void onPreviewRow(List<ImportColumn<Participant, ActionKind>> cols, String[] row) {
		Initializer.getExtensions().applyPreviewRow(cols, row);
	}
	
	/**
	 * True only for anonymous-group projects where no selected column is a group-name column;
	 * other participant types never need one.
	 */
	protected boolean hasMissingGroupColumn() {
		final Evaluation project = Application.getDatabase();
		final ParticipantType type = project.getParticipantType();
		if(type != ParticipantType.ANONYMOUS_GROUPS) {
			return false;
		}
		return !StreamEx.of(getSelectedColumns())
				.select(GroupNameColumn2.class)
				.findAny().isPresent();
	}
}
