package SourceFile;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

/**
 * Row condition that matches when at least one of several features is not active.
 */
public class AnyFeatureCondition implements RowCondition {
   private final Feature[] features;

   public AnyFeatureCondition(Feature... features) {
      this.features = features;
   }

   @Override
   public boolean matches(@Nullable Evaluation evaluation) {
      // Empty features array yields false, since anyMatch on an empty stream finds nothing.
      return StreamEx.of(features).anyMatch(feature -> !OperatorCondition.isActive(feature, evaluation));
   }
}
