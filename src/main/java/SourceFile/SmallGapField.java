package SourceFile;

import javax.swing.JComponent;

/**
 * Layout marker with no component; FormPanel turns it into a 12-pixel gap before the next field.
 */
class SmallGapField extends FormField {

	@Override
	public JComponent getComponent() {
		return null;
	}
}
