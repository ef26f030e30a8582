/*
 * Repositions the questions of a custom questionnaire for one language in a single position step.
 * The model is built from the stored answer record: its description XML gives the pages, barcode
 * and ID positions, and its PDF is loaded for display. Submitting runs an export task; the
 * description held before the export is kept so that a failure can restore it, while success
 * clears the participant cache. Closing goes through refresh, which closes the document store and
 * reports cancellation to the callback.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Dlalog, um die Position der Fragen
 * eines eigenen Fragebogens zu ändern.
 *
 */
public class ChangeQuestionnaireWizard extends ListWizardDialog
   implements
      Refreshable2 {
   private static final Logger LOGGER =
      Logger.getLogger (ChangeQuestionnaireWizard.class.getName ());
   private Course questionnaire;
   private Language language;

   public ChangeQuestionnaireWizard (Course q, Language lang) {
      super (Messages.getString ("changeuserdesignedquestionnaire.wizard.ti"));
      questionnaire = q;
      language = lang;

   }

   @Override
   public List<WizardStep<QuestionnaireDocument>> onNext () {

      List<WizardStep<QuestionnaireDocument>> result =
         new ArrayList<WizardStep<QuestionnaireDocument>> (1);
      result.add (new QuestionPositionPage ());
      return result;
   }

   @Override
   public ActionTask getAction () {
      ActionTask a =
         new ExportPdfTask ((QuestionnaireDocument) model, questionnaire, language, true, this, false);

      // Read before the task runs, so the error listener can put this text back if the export
      // fails.
      String originalName = ((QuestionnaireDocument) model).answerStore.getXml ();
      a.setFinishedListener (new ChangeQuestionnaireFinishListener (this));
      a.setErrorListener (new ChangeQuestionnaireErrorListener (this, originalName));
      return a;
   }

   @Override
   public void refresh () {
      ((QuestionnaireDocument) model).store.close ();
      if (getCallback () != null) getCallback ().canceled ();
   }

   @Override
   public boolean confirmSubmit () {
      String info = "";
      // The explanatory text mentions languages only when questionnaire translation is enabled.
      if (Initializer.isFeatureAllowed (Feature.QUESTIONNAIRE_I18N)) {
         info = Messages
            .getString ("changeuserdesignedquestionnaire.wizard.submitinfowithlang");

      } else {
         info = Messages
            .getString ("changeuserdesignedquestionnaire.wizard.submitinfo");
      }
      ComponentFactory.openDialog (
         Messages.getString (
            "changeuserdesignedquestionnaire.wizard.submitinfo.title"),
         info, true, this);
      // The info dialog is shown first; the returned answer comes from the superclass.
      return super.confirmSubmit ();
   }

   protected QuestionnaireDocument getModel () {
      // The document is built only on the first call, while the page-break pass below runs on
      // every call.
      if (model == null) {
         model = new QuestionnaireDocument (questionnaire);
         ((QuestionnaireDocument) model).language = language;

         AnswerDao pdfStore =
            AnswerDao.loadFromDB2 (questionnaire.getLanguageId (language));

         EvaluationXml builder = new EvaluationXml (language);

         ((QuestionnaireDocument) model).answerStore = pdfStore;

         String xmlText = ((QuestionnaireDocument) model).answerStore.getXml ();
         ((QuestionnaireDocument) model).pages = builder.parseQuestions (xmlText);
         ((QuestionnaireDocument) model).buildIndex ();
         ((QuestionnaireDocument) model).bounds = builder.parseBarcodePosition (xmlText);
         ((QuestionnaireDocument) model).clipBounds = builder.parseIdPosition (xmlText);

         ((QuestionnaireDocument) model).loadPdf (pdfStore.getPdf ());
      }
      // Walks the pages in key order; while an item's position is above pos, a page break is added
      // for pos and pos moves on, and an item below pos is moved up to pos. Here pos advances only
      // when breaks are inserted, while count advances for breaks and items alike.
      int pos = 1;
      int count = 0;
      for (Integer key : ((QuestionnaireDocument) model).pages.keySet ()) {
         QuestionListItem item = ((QuestionnaireDocument) model).pages.get (key);
         while (item.getPosition () != pos) {
            if (item.getPosition () > pos) {
               ((QuestionnaireDocument) model).items.add (new PageBreak (count, pos));
               pos++;
               count++;
            } else {
               item.setPosition (pos);
            }
         }
         count++;
      }
      return (QuestionnaireDocument)model;
   }

   @Override
   public String getName () {
      return Messages.getString ("changeuserdesignedquestionnaire.wizard.name");
   }

   @Override
   protected WizardModel createModel () {
      return getModel ();
   }
}
