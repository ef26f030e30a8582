package SourceFile;

import de.talvano.common.Language;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Dialog zum Ändern eines eigenen Fragebogens
 * in einer gewählten Sprache.
 *
 */
public class ChangeQuestionnaireFromPdfPanel extends DataDialog {
   /**
    * Controller
    */
   protected ActionWrapper<List<Course>> controller;

   /**
    * Die Liste des Durchgangs mit den Daten, die hier bearbeitet werden.
    */
   protected LanguageListPanel mainWindow;

   /**
    * Aktion, um die Daten zu bearbeiten.
    */
   private ChangeUserDesignedQuestionnaireAction changeAction;

   /**
    * Set once {@link #doAction()} has handed the data to the controller.
    */
   private boolean ready;

   /**
    * Erzeugt das Panel.
    * @param listPanel Container, der die Liste des Durchgangs enthält.
    */
   public ChangeQuestionnaireFromPdfPanel (
      LanguageListPanel listPanel) {
      this (listPanel,
         Messages.getString ("changeuserdesignedquestionnaire.ti"));
   }

   private ChangeQuestionnaireFromPdfPanel (
      LanguageListPanel listPanel, String title2) {
      super (title2);
      mainWindow = listPanel;
      changeAction = new ChangeUserDesignedQuestionnaireAction ();
      controller = new ActionWrapper<List<Course>> (changeAction);
      doAction ();
   }

   @Override
   public JComponent createContent () {
      return null;
   }

   @Override
   public String getDetails () {
      return Messages
         .getString ("changeuserdesignedquestionnaire.with.lang.tt");
   }

   @Override
   public String getErrorMessage () {
      return null;
   }

   /**
    * Intentionally empty, so this dialog is never shown itself.
    */
   @Override
   public void setVisible (boolean b) {
   }

   @Override
   public ActionTask getAction () {
      return controller.getAction ();
   }

   @Override
   public String getName () {
      return controller.getName ();
   }

   @Override
   public String getSubtitle () {
      return "tb_change_questionnaire_from_pdf";
   }

   @Override
   public void doAction () {
      ready = true;
      controller.setData (
            Arrays.asList (new Course[] { mainWindow.createTable () }));
      // Only the first language is used. validateLanguages rejects any other count.
      if (value != null && !((List<Language>)value).isEmpty ()) {
         changeAction.setLanguage (((List<Language>)value).get (0));
      }
   }

   @Override
   public String getActionText () {
      return getName ();
   }

   /**
    * Prüft die gewählten Sprachen.
    * @param languages gewählte Sprachen
    * @return Eine Fehlermeldung oder <code>null</code>, wenn genau eine
    * Sprache gewählt wurde, für die ein eigener Fragebogen erzeugt wurde.
    */
   public String validateLanguages (List<Language> languages) {
      Course q = mainWindow.createTable ();
      // A missing course is treated like an empty selection.
      if (languages == null || languages.isEmpty () || q == null) {
         return Messages.getString (
            "changeuserdesignedquestionnaire.with.lang.er.nothingselected");
      } else if (languages.size () > 1) {
         return Messages.getString (
            "changeuserdesignedquestionnaire.with.lang.er.notmany");
      } else {
         Language l = languages.get (0);
         if (!q.hasResultsFor (l)
            || !q.hasResultsFor (QuestionnaireMode.TYPE_CUSTOM, l)) {
            return Messages.getString (
               "changeuserdesignedquestionnaire.with.lang.er.notprinted.one",
               Course.getTermName (), l.getDisplayName ());
         }
         return null;
      }
   }

   @Override
   public String check (Object o) {
      return validateLanguages ((List<Language>)o);
   }

}
