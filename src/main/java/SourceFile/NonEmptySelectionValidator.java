package SourceFile;

import java.util.List;

/**
 * Blocks the unarchive action when nothing is selected; a null list counts as empty.
 */
class NonEmptySelectionValidator extends UnarchiveAreaAction {

	/**
	 * Validiere, dass tatsächlich jemand ausgewählt wurde.
	 *
	 * @param areas ausgewählte Teilbereiche
	 * @return Fehlermeldung, falls es gar keine gibt
	 */
	@Override
	public String evaluate(List<Area2> areas) {
		if (areas == null || areas.isEmpty()) {
			return Messages.getString("actions.in.not.applicable.for.nothing");
		}
		return null;
	}

	@Override
	public String getDescriptionFor(Object selectedValue) {
		// The selected value is expected to be a list of areas; any other type fails at the cast.
		return this.evaluate((List<Area2>) selectedValue);
	}

	NonEmptySelectionValidator(ArchiveSubareasPanel sender) {
		super();
	}
}
