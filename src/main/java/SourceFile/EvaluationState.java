/*
 * Lists the lifecycle states of an evaluation, each with a title, an HTML description and a
 * numeric code used for storage and lookup.
 */
package SourceFile;

public enum EvaluationState {

   PREPARE("Vorschau", HtmlTags.wrapHtml(HtmlTags.wrapBold("Vorbereitung der Evaluation") + "<br/>Im Online-Portal kann auf die Vorschau der Fragebögen zugegriffen werden."), 0),
   RUN("Durchführen", HtmlTags.wrapHtml(HtmlTags.wrapBold("Durchführung der Evaluation") + "<br/>Im Online-Portal sind die Fragebögen veröffentlicht.<br/>Es können keine Änderungen an den Fragen mehr gemacht werden."), 1),
   /**
    * Declaration order differs from the codes: OFFLINE has 3 and FINISHED 2, so ordinal() cannot
    * stand in for the stored value.
    */
   OFFLINE("Nicht im Portal", HtmlTags.wrapHtml(HtmlTags.wrapBold("Nicht im Portal") + "<br/>Die Evaluation ist nicht im Online-Portal verfügbar."), 3),
   FINISHED("Ergebnisse veröffentlichen", HtmlTags.wrapHtml(HtmlTags.wrapBold("Publikation der Ergebnisse") + "<br/>Im Online-Portal sind die Auswertungen zu dieser Evaluation verfügbar."), 2);

   private final String title;
   private final String description;
   private final int order;

   EvaluationState(String title, String description, int order) {
      this.title = title;
      this.description = description;
      this.order = order;
   }

   public String getTitle() {
      return title;
   }

   public int getOrder() {
      return order;
   }

   /**
    * Same as {@link #getOrder()}: the number stored in the database.
    */
   public int getCode() {
      return order;
   }

   /**
    * Scans every state for the matching code; an unknown code such as 4 throws
    * IllegalArgumentException.
    */
   public static EvaluationState forOrder(int ord) {
      for(EvaluationState es: EvaluationState.values()) {
         if(es.getOrder() == ord) {
            return es;
         }
      }
      throw new IllegalArgumentException();
   }

   /**
    * Returns the title, so lists and combo boxes show the German label.
    */
   @Override
   public String toString() {
      return title;
   }
}
