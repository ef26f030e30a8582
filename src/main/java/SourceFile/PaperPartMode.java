/*
 * Enumerates the choices for which paper parts get output, each pairing a lowercase identifier
 * returned by getDbId with a German label returned by getDisplayName, as DbEnum requires.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Selects for which parts of a paper output is rendered.
 */
public enum PaperPartMode implements DbEnum {
   /**
    * Declaration order fixes ordinal() and the order of values().
    */
   ALL("all", "Alle"),
   UNPRINTED("unprinted", "Nur für die bisher nicht erzeugt wurde"),
   UNANSWERED("unanswered", "Nur für die, die bisher nicht bewertet haben"),
   NONE("none", "Keine"),
   SELECTED("selected", "Alle ausgewählten");

   private String dbId;
   private String displayName;

   PaperPartMode(String dbId, String displayName) {
      this.dbId = dbId;
      this.displayName = displayName;
   }

   @Override
   public @NotNull  String getDbId() {
      return dbId;
   }

   @Override
   public @NotNull String getDisplayName() {
      return displayName;
   }
}
