/*
 * Opens a color chooser for a swatch panel and, when the user confirms a color, stores it,
 * repaints the swatch and notifies the panel's listener.
 */
package SourceFile;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

class ColorChooserListener implements ActionListener
{

  final ColorSwatchPanel owner;

  ColorChooserListener( ColorSwatchPanel owner )
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    Color newColor = JColorChooser.showDialog( owner.button, Messages.getString( "parameditor.bt.choose.color" ),
                                               owner.color );
    // A cancelled dialog returns null and leaves the color unchanged, with no notification.
    if ( newColor != null )
    {
      owner.setColor( newColor );
      owner.repaint();

      if ( owner.listener != null )
      {
        owner.listener.actionPerformed( null );
      }
    }
  }
}
