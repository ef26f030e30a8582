/*
 * Shows an evaluation as its area's full name, a colon and its name; any other object becomes an
 * empty string.
 */
package SourceFile;

class EvalFormatter implements Formatter {

   @Override
   public String format(Object object) {
      if(!(object instanceof Evaluation))
         return "";
      Evaluation evaluation = (Evaluation) object;
      return evaluation.getArea().getFullName() + ": " + evaluation.getName(false);
   }
}
