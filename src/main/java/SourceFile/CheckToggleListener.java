/*
 * Mouse listener that flips the given check box on every click, but only while the box is enabled.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CheckToggleListener extends MouseAdapter
{
	final ListenedCheckBox _box;

	CheckToggleListener(MassChangeDialog dialog, ListenedCheckBox box)
	{
		_box = box;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (_box.isEnabled())
		{
			_box.setSelected(!_box.isSelected());
		}
	}
}
