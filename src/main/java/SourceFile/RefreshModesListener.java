/*
 * Rebuilds the extra-document position list whenever an item of the observed merge-mode combo
 * changes state.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RefreshModesListener implements ItemListener
{
	final ExtraDocumentSetting setting;
	RefreshModesListener(ExtraDocumentSetting setting) {
		this.setting = setting;
	}
	@Override
	public void itemStateChanged(ItemEvent arg0)
	{
		setting.refreshModes();
	}
}
