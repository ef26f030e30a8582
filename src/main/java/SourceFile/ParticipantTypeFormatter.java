/*
 * Shows participant types with their parent prefix; other values, null included, go through
 * String.valueOf.
 */
package SourceFile;

class ParticipantTypeFormatter implements Formatter {
	@Override
	public String format(Object o) {
		if(o instanceof ParticipantType) {
			return ((ParticipantType)o).getHierarchyLabel();
		} else {
			return String.valueOf(o);
		}
	}
}
