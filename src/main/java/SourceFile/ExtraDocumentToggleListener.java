/*
 * On every item change of the position combo, asks the extra-document setting to recompute whether
 * its file-name field is enabled.
 */
package SourceFile;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ExtraDocumentToggleListener implements ItemListener
{
	final ExtraDocumentSetting setting;
	ExtraDocumentToggleListener(ExtraDocumentSetting setting) {
		this.setting = setting;
	}
  @Override
  public void itemStateChanged(ItemEvent arg0)
  {
    setting.updateFieldEnabled();
  }
}
