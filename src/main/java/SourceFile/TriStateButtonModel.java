package SourceFile;

import javax.swing.JToggleButton;

/**
 * Toggle button model holding a tri-state value; the armed and pressed
 * states are ignored.
 */
@SuppressWarnings("SerializableHasSerializationMethods")
class TriStateButtonModel extends JToggleButton.ToggleButtonModel {
   /**
    * Holds the real state; the inherited selected flag is not consulted.
    */
   private CheckState state;
   /**
    * False by default, so cycling skips NEUTRAL until it is enabled.
    */
   private boolean neutralAllowed;

   public TriStateButtonModel(CheckState initial) {
      this.state = initial;
   }
   
   /**
    * @param allowNeutral if true, allows enter neutral state through cycle function.
    */
   public void setNeutralAllowed(boolean allowNeutral) {
      this.neutralAllowed = allowNeutral;
      // Leaving a NEUTRAL state when it becomes disallowed moves it to DESELECTED and notifies
      // listeners.
      if (!allowNeutral && state == CheckState.NEUTRAL) {
         state = state.next(false);
         fireStateChanged();
      }
   }

   public CheckState getState() {
      return state;
   }

   /**
    * Sets any state, including NEUTRAL even when cycling would not allow it.
    */
   public void setState(CheckState state) {
      this.state = state;
      fireStateChanged();
   }

   /**
    * Advances the state of the box (s. CheckState.next) and fires an state chaged event.
    */
   public void cycle() {
      state = state.next(neutralAllowed);
      fireStateChanged();
   }

   // ignores arming; the state only changes through cycle() and setState()
   @Override
   public void setArmed(boolean b) {}

   // ignores pressing; the state only changes through cycle() and setState()
   @Override
   public void setPressed(boolean b) {}

}
