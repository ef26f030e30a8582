package SourceFile;

/**
 * State of a tri-state check box.
 */
public enum CheckState {
   SELECTED, NEUTRAL, DESELECTED;

   /**
    * Cycle order is DESELECTED to SELECTED to NEUTRAL (if allowed) to DESELECTED.
    */
   public CheckState next(boolean allowNeutral) {
      switch (this) {
         case SELECTED:   
            if (allowNeutral) return NEUTRAL;
            return DESELECTED;
         case NEUTRAL:    return DESELECTED;
      } 
      return SELECTED;   // from DESELECTED
   }

}
