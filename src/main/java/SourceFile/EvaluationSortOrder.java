/*
 * Defines the two ways evaluations can be sorted. Each has an id for storage, a display name and a
 * comparator, and compare() delegates to that comparator.
 */
package SourceFile;

import java.util.Comparator;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public enum EvaluationSortOrder implements Identifiable, Comparator {
   NAME("name", "Name", (e1, e2) -> ComparatorUtil.INSTANCE.compareNatural(e1.getName(false), e2.getName(false))),
   /**
    * A later finish date sorts first, and an evaluation with a date sorts before one without. When
    * both dates are missing, plain String order of the names decides, not the natural order that
    * NAME uses.
    */
   DATE("date", "Datum", (e1, e2) -> {
         Date t1 = e1.getFinishDate();
         Date t2 = e2.getFinishDate();

         if(t1 != null && t2 != null) {
            return e2.getFinishDate().compareTo(e1.getFinishDate()); //neueste zuerst
         } else if( t1 != null) {
            return -1;
         } else if(t2 != null) {
            return 1;
         } else {
            //both null, fallback to name
            return e1.getName(false).compareTo(e2.getName(false));
         }
      });

   private final String dbId;
   private final String displayName;
   private final Comparator<Evaluation> comparator;

   EvaluationSortOrder(String dbId, String displayName, Comparator<Evaluation> comparator) {
      this.dbId = dbId;
      this.displayName = displayName;
      this.comparator = comparator;
   }

   @Override
   public @NotNull String getDbId() {
      return dbId;
   }

   @Override
   public @NotNull String getDisplayName() {
      return displayName;
   }

   public static EvaluationSortOrder defaultOrder() {
      return NAME;
   }

   public int compareEvaluations(Evaluation o1, Evaluation o2) {
      return comparator.compare(o1, o2);
   }

   @Override
   public int compare(Object o1, Object o2) {
      // Both arguments must be Evaluations, otherwise the cast throws ClassCastException.
      return compareEvaluations((Evaluation) o1, (Evaluation) o2);
   }
}
