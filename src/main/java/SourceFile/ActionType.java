/*
 * Enumerates action kinds, each with a display label and an icon key; isEvalWide groups the two
 * constants whose actions cover a whole evaluation or exam.
 */
package SourceFile;

public enum ActionType
{
   CHANGE("Ändern", "aktion_edit"),
   CHECK("Überprüfen","aktion_check"),
   CLEANUP("Aufräumen","aktion_clean_up"),
   CREATE("Erstellen","aktion_generate"),
   CREATE_BY_ONLINE_DATE("Mehrere nach Start- oder Endzeitpunkt erstellen", "aktion_create_multiple_automatically"),
   EXPORT("Exportieren","aktion_export"),
   EVALWIDE("Evaluationsweit","aktion_evaluationwide"),
   SUBAREAWIDE("Teilbereichsweit"),
   KLAUSURWIDE("Ganze Prüfung","aktion_entire_exam"),
   /**
    * Unlike the other labels, this one is looked up in Messages when the enum class is
    * initialized.
    */
   ORGANIZE(Messages.getString("actionsgrouptype.organize"),"aktion_organise"),
   PRINT("Drucken","aktion_print"),
   PROJECTWIDE("Projektweit","aktion_projectwide"),
   EMAIL("Versenden","aktion_send"),
   SPECIAL("Spezial","aktion_special"),
   REMIND("Säumige erinnern","aktion_remind"),
   RESULTS("Auswerten","aktion_analyse");

   private final String label;
   private final String iconKey;

   /**
    * Only SUBAREAWIDE uses this one-argument form, so it receives the icon key aktion_spezial
    * passed here.
    */
   ActionType(String label)
   {
      this(label, "aktion_spezial");
   }

   ActionType(String label, String iconKey)
   {
      this.label = label;
      this.iconKey = iconKey;
   }

   public String getLabel() { return label; }

   public String getIconKey()
   {
      return iconKey;
   }

   /** 
    * Ob die Aktion auf die ganze Evaluation bzw. die ganze Prüfung wirkt. 
    **/
   public boolean isEvalWide()
   {
      return this == EVALWIDE || this == KLAUSURWIDE;
   }
}
