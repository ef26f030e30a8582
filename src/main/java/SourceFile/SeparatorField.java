package SourceFile;

import javax.swing.JComponent;

/**
 * Layout marker with no component; FormPanel adds a 12-pixel strut or a growing empty label for
 * it.
 */
class SeparatorField extends FormField {

	@Override
	public JComponent getComponent() {
		return null;
	}
}
