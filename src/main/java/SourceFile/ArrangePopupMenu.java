package SourceFile;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Popupmenü, das es ermöglicht, Fragen zu ordnen.
 *
 */
public class ArrangePopupMenu extends JPopupMenu {
   /**
    * Wählt zeilenweise aus.
    */
   JRadioButton leftRightButton;

   /**
    * Wählt spaltenweise aus.
    */
   JRadioButton upDownButton;

   /**
    * Leibbel, um die Erklärung anzuzeigen.
    */
   JLabel arrangeLabel;

   /**
    * Spinner, der die Anzahl der Spalten bzw. Zeilen bestimmt.
    */
   SpinnerField countSpinner;

   /**
    * Gibt an, wie genau angeordnet werden soll.
    */
   ArrangeOrder arrangeOrder;

   /**
    * Erzeugt das Popupmenü
    * @param page QuestionListItem, das angeordnet werden soll.
    * @param finishListener Listener, der nach der Anordnug eine Oberfläche reanimiert.
    * @param pageWidth Breite der Seite
    * @param pageHeigt Höhe der Seite
    */
   public ArrangePopupMenu (QuestionListItem page,
      RefreshListener finishListener, double pageWidth, double pageHeigt) {
      super ();
      leftRightButton = new JRadioButton (
         Messages.getString ("userqs.tb.arrange.leftright")); //$NON-NLS-1$
      upDownButton = new JRadioButton (
         Messages.getString ("userqs.tb.arrange.updown")); //$NON-NLS-1$
      arrangeLabel = new JLabel ();
      countSpinner = ComponentFactory.createNumberSpinner (1, 1, 100, null);
      arrangeOrder = ArrangeOrder.ROWS_FIRST;
      ScrollablePanel content =
         new ScrollablePanel (new LC ().wrapAfter (1).fill ());

      JLabel lab = new JLabel (Messages.getString ("userqs.tb.arrange.ti")); //$NON-NLS-1$
      content.add (lab);
      ArrangeItemListener listener = new ArrangeItemListener (this);
      ButtonGroup buttGr = new ButtonGroup ();
      leftRightButton.addItemListener (listener);
      buttGr.add (leftRightButton);

      content.add (leftRightButton);

      upDownButton.addItemListener (listener);
      buttGr.add (upDownButton);
      content.add (upDownButton);
      // Selecting this button after the listener is attached fires it, which sets COLS_FIRST and
      // the label text. This overrides the ROWS_FIRST default set above.
      upDownButton.setSelected (true);

      content.add (countSpinner.getSpinner (), new CC ().split (2));
      content.add (arrangeLabel);

      JButton ok = new JButton ("OK"); //$NON-NLS-1$
      ok.addActionListener (new ArrangeConfirmListener (this, page, pageWidth,
         pageHeigt, finishListener));

      content.add (ok);
      add (content);
   }

}
