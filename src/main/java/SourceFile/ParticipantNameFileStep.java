/*
 * File-selection page for participant names; it passes the base page a localized label, the
 * columns to assign and a localized error text.
 */
package SourceFile;

import java.util.List;

/**
 * File selection step of the participant name import
 */
class ParticipantNameFileStep
		extends FileImportPage<ParticipantNameImportConfig>
{
	ParticipantNameFileStep(List<? extends ImportColumn<?, ?>> columns)
	{
		super(Messages.getString("importpartnames.it.name.plural"), columns, Messages.getString("importpartnames.er.idnumber.required"));
	}

	@Override
	protected String getDialogTitle()
	{
		return "import.participantnames.file";
	}
}
