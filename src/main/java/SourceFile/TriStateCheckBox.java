package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * A Checkbox that can be put into tristate, i.e. also into an indeterminate state.
 */
public class TriStateCheckBox extends JCheckBox {


   /**
    * Starts deselected with no listener.
    */
   public TriStateCheckBox() {
      this(null, null, CheckState.DESELECTED, null);
   }
   
   public TriStateCheckBox(ValueChangeListener l) {
      this(null, null, CheckState.DESELECTED, l);
   }
   
   /**
    * Constructs a tri-state check box with the specified text, icon,
    * and initial state.
    *
    * @param text    the text of the check box.
    * @param icon    the initial icon setting.
    * @param initial the initial state, which must be one of the
    *                following: Selected, Deselected, or Neutral
    */
   public TriStateCheckBox(String text, Icon icon, CheckState initial, ValueChangeListener l) {
      // The plain selected flag is only a starting point; the tri-state model set next is the
      // source of truth.
      super(text, icon, initial == CheckState.SELECTED);
      setModel(new TriStateButtonModel(initial));
      // Mouse and key handlers drive cycling, since the model ignores arming and pressing.
      addMouseListener(new TriStateMouseHandler(this));
      addKeyListener(new TriStateKeyHandler(this));
      setChangeListener(l);
   }

   /**
    * Programatically toggle the checkbox state.
    * Also requests focus.
    */
   public void toggle() {
      // A disabled box neither takes focus nor changes state.
      if (!getModel().isEnabled()) {
         return;
      }
      
      grabFocus();
      triModel().cycle();

      // Both events fire on every cycle, so item listeners such as the change listener run once
      // per toggle.
      fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, ItemEvent.SELECTED));
      fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText()));
   }

   /**
    * This overrides JComponent's paint(), to ensure the state of the
    * superclass's model is synchronous with our model's state
    */
   @Override
   public void paint(Graphics g) {
      // Copies the tri-state into the base selected flag before painting so the look and feel
      // draws the tick only for SELECTED.
      super.setSelected(triModel().getState() == CheckState.SELECTED);
      super.paint(g);
      if (triModel().getState() == CheckState.NEUTRAL) {
         // paint an overlay if CheckBox is in "indeterminate" state.
         // This is JL&F dependent, so you'll need to make accomodations for your L&F of choice
         Dimension size = getSize();
         // Overlay position is fixed in pixels, centred vertically with an 8 pixel dot.
         int x = 6, y = size.height / 2 - 4;
         g.setColor(Color.GRAY);
         g.fillOval(x, y, 8, 8);
      }
   }

   @Override
   public void setSelected(boolean b) {
      // Boolean selection cannot express the neutral state; use setState instead.
      throw new UnsupportedOperationException();
   }

   private TriStateButtonModel triModel() {
      return (TriStateButtonModel) getModel();
   }

   public CheckState getState() {
      return triModel().getState();
   }

   /**
    * @param allowNeutral if true, cycling may enter the neutral state.
    */
   public void setNeutralEnabled(boolean allowNeutral) {
      triModel().setNeutralAllowed(allowNeutral);
   }

   public void setState(CheckState state) {
      triModel().setState(state);
   }
   
   /**
    * A null listener is ignored; each call adds another listener rather than replacing one.
    */
   public void setChangeListener(ValueChangeListener l) {
      if (l != null) {
         addItemListener(i -> l.valueChanged());
      }
   }
}
