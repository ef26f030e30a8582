/*
 * A fixed-size square that paints its current color with a black frame, plus a button that opens a
 * color chooser through ColorChooserListener, which writes the chosen color back here and calls
 * the listener given to the constructor.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ColorSwatchPanel extends JPanel
{
  /**
   * Returned as preferred, minimum and maximum size, so layouts neither stretch nor shrink the
   * swatch.
   */
  private final Dimension SIZE = new Dimension( 17, 17 );

  Color color;

  JButton button = new JButton( Messages.getString( "parameditor.bt.choose.color" ) );

  ActionListener listener;

  /*
	 * Constructor
	 */

  public ColorSwatchPanel( ActionListener listener )
  {
    super();
    if ( listener != null )
    {
      this.listener = listener;
    }
  }

  public void setColor( Color color )
  {
    this.color = color;
  }

  // fills the panel with the color and draws a black frame
  @Override
  protected void paintComponent( Graphics g2d )
  {
    super.paintComponent( g2d );
    Dimension d = this.getSize();
    g2d.setColor( color );
    g2d.fillRect( 0, 0, d.width, d.height );
    g2d.setColor( Color.black );
    // The frame is drawn one pixel inside width and height so its right and bottom edges stay
    // visible.
    g2d.drawRect( 0, 0, d.width - 1, d.height - 1 );
  }

  // the swatch always has the same fixed size
  @Override
  public Dimension getPreferredSize()
  {
    return SIZE;
  }

  @Override
  public Dimension getMinimumSize()
  {
    return SIZE;
  }

  @Override
  public Dimension getMaximumSize()
  {
    return SIZE;
  }

  public JButton getButton()
  {
    button.addActionListener( new ColorChooserListener( this ) );
    return button;
  }

  public Color getColor()
  {
    return color;
  }
}
