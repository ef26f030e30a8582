/*
 * Forwards each action on the merge-mode combo to the setting's onModeChanged with the currently
 * selected mode, which subclasses may extend.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MergeModeActionListener implements ActionListener
{
	final MergeModeSetting setting;
	MergeModeActionListener(MergeModeSetting setting) {
		this.setting=setting;
	}
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		setting.onModeChanged((PdfCompositionMode) setting.combo.getSelectedItem());
	}
}
