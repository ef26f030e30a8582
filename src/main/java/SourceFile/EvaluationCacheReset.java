/*
 * Lets a generic clear call empty the Evaluation cache.
 */
package SourceFile;

class EvaluationCacheReset implements Clearable {

   @Override
   public void clear() {
      Evaluation.clearCache();
   }
}
