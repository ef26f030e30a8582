/*
 * A transparent radio button that can report selection changes to a ValueChangeListener and can
 * start out selected.
 */
package SourceFile;

import javax.swing.JRadioButton;

/******************************************************************************
*                                                                             *
*                               R A D I O   O P T I O N                       *
*                                                                             *
******************************************************************************/

public class RadioOption extends JRadioButton
{
public RadioOption(String label)
	{
	this(label,null);
	}

/***************************************/

public RadioOption(String label, ValueChangeListener listener)
	{
	this(label,listener,false);
	}

/***************************************/

public RadioOption(String label, ValueChangeListener listener, boolean selected)
	{
	if (listener != null) {
		// An ItemListener fires on both selection and deselection, so the listener is called for
		// each state change. This includes the change from setSelected below when selected is
		// true, because the listener is attached first.
		addItemListener(e -> listener.valueChanged());
		}

	setOpaque(false);
	setSelected(selected);
	setText(label);
	}
}
