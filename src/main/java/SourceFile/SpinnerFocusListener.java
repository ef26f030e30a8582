package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/******************************************************************************
*                                                                             *
*                           S P I N N E R   F O C U S   L I S T E N E R       *
*                                                                             *
******************************************************************************/

class SpinnerFocusListener extends FocusAdapter
{
final NumberField2 owner;

/**
 * Passes focus loss to the owner so typed text is committed and any change is reported.
 */
SpinnerFocusListener(NumberField2 owner) { this.owner = owner;}

@Override public void focusLost(FocusEvent e) { owner.commitChange(); }
}
