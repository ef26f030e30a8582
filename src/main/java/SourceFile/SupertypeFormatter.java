/*
 * Tooltip formatter that gives a participant type's long description and null for any other value.
 */
package SourceFile;

class SupertypeFormatter implements Formatter {
	SupertypeFormatter(PresettingsPanel presettingsPanel) {
	}

	@Override
	public String format(Object rowValue) {
		return rowValue instanceof ParticipantType ? ((ParticipantType) rowValue).getLongDescription() : null;
	}
}
