package SourceFile;

import javax.swing.JComponent;

/**
 * Layout marker with no component; FormPanel turns it into a 30-pixel gap before the next field.
 */
class LargeGapField extends FormField {

	@Override
	public JComponent getComponent() {
		return null;
	}
}
