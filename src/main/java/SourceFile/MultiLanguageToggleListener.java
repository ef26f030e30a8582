/*
 * Reruns refreshLanguageRows when the user toggles the multi-language box, and ignores toggles
 * made while the editor has changes disabled, such as during setStamp.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MultiLanguageToggleListener implements ActionListener {

	final MultiLanguageImageEditor			editor;

	MultiLanguageToggleListener(MultiLanguageImageEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!editor.changesEnabled)
			return;

		editor.refreshLanguageRows();
	}

}
