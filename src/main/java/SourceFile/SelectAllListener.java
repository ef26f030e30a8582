/*
 * Flips the owner's allSelected flag, applies it to the checkbox of each item, then lets
 * updateButtonText recompute the flag and button label from the boxes.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectAllListener
		implements ActionListener
{

	final CheckboxList owner;

	SelectAllListener( CheckboxList owner )
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		owner.allSelected = !owner.allSelected;
		for ( int i = 0; i < owner.items.size(); i++ )
		{
			( (ListenedCheckBox) owner.checkBoxes.get( i ) ).setSelected( owner.allSelected );
		}
		owner.updateButtonText();
	}
}
