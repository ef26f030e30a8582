package SourceFile;

import java.util.Arrays;
import java.util.Collection;

/**
 * Rounding method of the number format.
 * The subclasses implement the actual rounding.
 */

public abstract class RoundMethod {

   public static final RoundMethod NORMAL = new WeightedScore(0, Messages.getString("roundmethod.normal")); //$NON-NLS-1$

   public static final RoundMethod CEILING = new ScaledNumberRule(1, Messages.getString("roundmethod.ceiling")); //$NON-NLS-1$

   public static final RoundMethod FLOOR = new ScaledValueFormat(2, Messages.getString("roundmethod.floor")); //$NON-NLS-1$

   /**
    * Lookup order for fromValue; each value must be unique so the first match is the only match.
    */
   private static final RoundMethod[] WERTE = {NORMAL, CEILING, FLOOR};

   private int wert;
   private String label;

   protected RoundMethod(int wert, String label) {
	  this.wert = wert;
	  this.label = label;
   }

   public int getValue(){
	  return this.wert;
   }

   /**
    * Unknown values fall back to NORMAL rather than failing, so a stored value outside 0 to 2
    * reads as normal rounding.
    */
   public static RoundMethod fromValue(int w) {
	  for (RoundMethod method : WERTE){
		 if (method.getValue() == w) {
			return method;
		 }
	  }

	  return NORMAL; // Fallback
   }

   /**
    * Returned as a fixed-size list view of the array; adding or removing entries throws.
    */
   public static Collection<RoundMethod> values(){
	  return Arrays.asList(WERTE);
   }

   /**
    * The methods for a choice box, in lookup order; a copy, so the box may keep it.
    */
   public static RoundMethod[] getChoices(){
	  return WERTE.clone();
   }

   /**
    * Same as {@link #getChoices()}.
    */
   public static RoundMethod[] getSelectableValues(){
	  return getChoices();
   }



   @Override
   public String toString() {
	  return this.label;
   }

   public abstract int round(double number, ExamCourse interval);
}
