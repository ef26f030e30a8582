/*
 * Orders evaluations by their toString text, compared loosely; a non-Evaluation argument throws
 * ClassCastException.
 */
package SourceFile;

import java.util.Comparator;

class EvalNameComparator implements Comparator {

   public int compareByName(Evaluation eval1, Evaluation eval2) {
      return Messages.compareLoosely(eval1.toString(), eval2.toString());
   }

   @Override
   public int compare(Object arg0, Object arg1) {
      return compareByName((Evaluation)arg0, (Evaluation)arg1);
   }
}
