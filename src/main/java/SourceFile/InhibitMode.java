package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * Mode to determine if an item should be printed.
 */
public enum InhibitMode {
   INHIBIT_IF_NOT_ACTIVE(false),
   INHIBIT_IF_ACTIVE(false),
   INHIBIT_IF_FIRST_NOT_ACTIVE_OR_SECOND_ACTIVE(true),
   INHIBIT_IF_ANY_NOT_ACTIVE(true),
   INHIBIT_IF_BOTH_NOT_ACTIVE(true);

   private final boolean defaultValue;

   InhibitMode(boolean defaultValue) {
      this.defaultValue = defaultValue;
   }

   /**
    * Check if one feature matches this mode.
    *
    * @param feature feature to check
    * @param evaluation evaluation or {@code null}
    * @return whether the item is inhibited; {@code false} for modes that need two features
    */
   public boolean matchesOne(Feature feature, @Nullable Evaluation evaluation) {
      // Only the two single-feature modes give a result here; all others fall through to false.
      if (this == INHIBIT_IF_NOT_ACTIVE) {
         return !OperatorCondition.isActive(feature, evaluation);
      } else if (this == INHIBIT_IF_ACTIVE) {
         return OperatorCondition.isActive(feature, evaluation);
      }
      return false;
   }

   /**
    * Check if two features match this mode.
    *
    * @param feature first feature
    * @param feature2 second feature
    * @param evaluation evaluation or {@code null}
    * @return whether the item is inhibited; {@code false} for other modes
    */
   public boolean matchesPair(Feature feature, Feature feature2, @Nullable Evaluation evaluation) {
      // Only these pair modes decide here. INHIBIT_IF_ACTIVE falls through to false.
      if (this == INHIBIT_IF_FIRST_NOT_ACTIVE_OR_SECOND_ACTIVE) {
         return !OperatorCondition.isActive(feature, evaluation) || OperatorCondition.isActive(feature2, evaluation);
      } else if (this == INHIBIT_IF_ANY_NOT_ACTIVE) {
         return !OperatorCondition.isActive(feature, evaluation) || !OperatorCondition.isActive(feature2, evaluation);
      } else if (this == INHIBIT_IF_NOT_ACTIVE) {
         // For two features, INHIBIT_IF_NOT_ACTIVE inhibits only when both are inactive, the same
         // test as INHIBIT_IF_BOTH_NOT_ACTIVE.
         return !OperatorCondition.isActive(feature, evaluation) && !OperatorCondition.isActive(feature2, evaluation);
      } else if (this == INHIBIT_IF_BOTH_NOT_ACTIVE) {
         return !OperatorCondition.isActive(feature, evaluation) && !OperatorCondition.isActive(feature2, evaluation);
      }
      return false;
   }

   /**
    * The pair modes carry true, the single-feature modes false.
    */
   public boolean getDefaultValue() {
      return defaultValue;
   }
}
