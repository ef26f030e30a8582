/*
 * Orders evaluations by their area's path and then by loosely compared name, so evaluations of one
 * area sit together.
 */
package SourceFile;

import java.util.Comparator;

class EvalAreaComparator implements Comparator {

   public int compareByArea(Evaluation eval1, Evaluation eval2) {
      Area2 fach1 = eval1.getArea();
      Area2 fach2 = eval2.getArea();
      int nameComp = Area2.PATH_COMPARATOR.compare(fach1, fach2);
      if (nameComp != 0)
         return nameComp;
      return Messages.compareLoosely(eval1.getName(false), eval2.getName(false));
   }

   @Override
   public int compare(Object arg0, Object arg1) {
      // Raw Comparator: a non-Evaluation argument throws ClassCastException on the cast.
      return compareByArea((Evaluation)arg0, (Evaluation)arg1);
   }
}
