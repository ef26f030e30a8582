/*
 * Condition that holds only when OperatorCondition.isActive is true for every given feature. With
 * no features at all, allMatch makes it hold for any evaluation.
 */
package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

/**
 * Row condition that matches when all of several features are active.
 */
public class MultiFeatureCondition implements RowCondition {
   private final Feature[] features;

   public MultiFeatureCondition(Feature... features) {
      this.features = features;
   }

   @Override
   public boolean matches(@Nullable Evaluation evaluation) {
      return StreamEx.of(features).allMatch(feature -> OperatorCondition.isActive(feature, evaluation));
   }
}
