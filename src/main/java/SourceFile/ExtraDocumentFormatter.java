/*
 * Turns combo items into display text: null becomes an empty string, calibration positions show
 * their display name, and anything else shows its toString.
 */
package SourceFile;

class ExtraDocumentFormatter implements Formatter
{
	ExtraDocumentFormatter(ExtraDocumentSetting t) {
	}

	@Override
	public String format(Object in) {
		if (in == null) {
			return "";
		}
		else if (in instanceof CalibrationPosition) {
			return ((CalibrationPosition) in).getDisplayName();
		}
		// default return toString
		return in.toString();
	}
}
