/*
 * Import settings for participant names, with keys under "import.participantnames".
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

public class ParticipantNameImportConfig extends ImportData<Course, ParticipantNameRecord> {
	@Override
	@NotNull
	protected String getKeyPrefix() {
		return "import.participantnames";
	}
}
