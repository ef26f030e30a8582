/*
 * Opens the question-position wizard for one selected course whose custom questionnaire has been
 * printed, and reports itself finished when that wizard is either submitted or cancelled.
 * validateSelection accepts exactly one course with stored results of the custom type.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.util.List;
import java.util.logging.Logger;

/**
 * Aktion, um eigene Fragen in die Fragebögen-PDF 
 * eines Durchgangs einzubinden.
 *
 */
public class ChangeUserDesignedQuestionnaireAction
   extends ParameterizedAction {

   private static final Logger LOGGER =
      Logger.getLogger (ChangeUserDesignedQuestionnaireAction.class.getName ());

   private Language language;

   @Override
   public String getDescription () {
      return Messages
         .getString ("changeuserdesignedquestionnaire.with.lang.tt");
   }

   @Override
   public void execute () {
      Course questionnaire = ((List<Course>)value).get (0);
      // An explicitly set language wins; otherwise the course's first language is used.
      Language lang = null;
      if (language != null) lang = language;
      else lang = questionnaire.getLanguages ().get (0);

      ChangeQuestionnaireWizard dialog =
            new ChangeQuestionnaireWizard (questionnaire, lang);
      dialog.setSubmitListener (new ChangeQuestionnaireSubmitListener (
            this));
      // Cancelling also fires the finished event, so the action ends on either exit from the
      // wizard.
      dialog.addActionCanceledListener ( (s) -> fireFinishedEvent ());
      ActionRunner.execute (dialog);
   }

   @Override
   public String getName () {
      return Messages
         .getString ("changeuserdesignedquestionnaire.ti");
   }

   @Override
   public DuplexMode progressDialogLevel () {
      return DuplexMode.NONE;
   }

   /**
    * Setzt die Sprache für die ausgewählten fragebögen.
    * @param l Sprache des Fragebogens
    */
   public void setLanguage (Language l) {
      language = l;
   }

   /**
    * An empty list and a list of two or more get different messages; null means the selection is
    * valid.
    */
   public String validateSelection (List<Course> questionnaires) {
      if (questionnaires.isEmpty ()) {
         return "Nichts gewählt.";
      } else if (questionnaires.size () > 1) {
         return Messages
            .getString ("changeuserdesignedquestionnaire.notmany.er");
      } else {
         Course q = questionnaires.get (0);
         // A course passes only if it has results at all and also results of the custom type; the
         // message names the course term.
         if (!q.hasResults ()
            || !q.hasResultsFor (QuestionnaireMode.TYPE_CUSTOM)) {
            return Messages
               .getString ("changeuserdesignedquestionnaire.notprinted.one.er",
                  Course.getTermName ());
         }
         return null;
      }
   }

   @Override
   public String check (Object o) {
      return validateSelection ((List<Course>)o);
   }

}
