package SourceFile;

class EvaluationCacheReset implements Clearable {

   @Override
   public void clear() {
      // Setting the cache to null makes the next access rebuild the evaluation list.
      Evaluation.cachedEvaluations = null;
   }
}
