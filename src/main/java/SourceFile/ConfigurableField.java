/*
 * Describes an input field's label, content and accessory components, its text, selection and
 * reset; setEnabledState does nothing unless overridden.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Beschriftung und Komponenten eines konfigurierbaren Eingabefeldes.
 */
public interface ConfigurableField {

	void setSelected(boolean selected);

	JLabel getLabelComponent();

	JComponent getContentComponent();

	String getText();

	void reset();

	JComponent getAccessoryComponent();

	default void setEnabledState(boolean enabled) {
	}
}
