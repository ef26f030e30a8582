/*
 * Guides the user through bringing an own questionnaire PDF into a course for one language: choose
 * the PDF, identify the sheet, then position the questions. Work can be interrupted: the interrupt
 * action exports the current state, keeps it as a backup record with the PDF file, and closes the
 * wizard. When a backup exists for the language, the model is rebuilt from it by regenerating the
 * questionnaire and merging the saved description in, and the first step jumps past what is
 * already done. Finishing exports as the custom type; cancelling deletes the unfinished record.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;

public class CustomPdfImportWizard extends ListWizardDialog implements Refreshable2 {

   private static final Logger LOGGER =
      Logger.getLogger (CustomPdfImportWizard.class.getName ());
   private Course questionnaire;
   private Language language;
   private JButton  interruptButton;
   
   /**
    * Erzeugt einen neuen Wizard, um Fragebögen-PDFs einzulesen
    * @param q Fragebogen, in den der Fragebogen-PDF einsortiert werden soll
    * @param lang Sprache des Fragebogens.
    */
   public CustomPdfImportWizard (Course q, Language lang) {
      super ("Eigenes Fragebogen-PDF einbinden");
      questionnaire = q;
      language = lang;
   }

   @Override
   public List<WizardStep<QuestionnaireDocument>> onNext () {
      
      
      List<WizardStep<QuestionnaireDocument>> result =
         new ArrayList<WizardStep<QuestionnaireDocument>> (3);
      result.add (new PdfSelectionStep ());
      result.add (new SheetIdentificationStep ());
      result.add (new QuestionPositionPage ());
      return result;
   }

   @Override
   protected WizardStep<QuestionnaireDocument> firstStep () {
      // A backup record means an interrupted import is being resumed; without one the superclass
      // picks the first step.
      if (questionnaire.hasResultsFor (QuestionnaireMode.TYPE_BACKUP, language)) {
         boolean coded = false;
         for (QuestionListItem q : getModel ().pages.values ()) {
            if (q.isDisplayable ()) {
               coded = true;
               break;
            }
         }
         // With any displayable question the wizard opens on the position step, index 2, otherwise
         // on sheet identification, index 1; the skipped steps are pushed in order first.
         if (coded) {
            index = 2;
            pushStep (steps.get (0));
            pushStep (steps.get (1));
         } else {
            index = 1;
            pushStep (steps.get (0));
         }
         return steps.get (index);
      } else return super.firstStep ();
   }

   @Override
   public JComponent createButtonPanel () {
      interruptButton = new JButton ("Unterbrechen");
      // Swing ignores clicks that come within 1000 ms of the previous one, so a quick double click
      // does not enqueue two interrupts.
      interruptButton.setMultiClickThreshhold (1000);
      interruptButton.addActionListener (evt -> ActionRunner.enqueueAction (createInterruptAction ()));
      JComponent c = super.createButtonPanel ();
      // Needs interruptButton, created at the start of this method, to be non-null.
      bindInterruptKeys ();
      return c;
   }

   @Override
   protected String getCancelMessage () {
      // A warning text is returned only when some page already holds a displayable question;
      // otherwise the result is null.
      if (((QuestionnaireDocument) model).pages != null) {
         for (QuestionListItem q : ((QuestionnaireDocument) model).pages.values ()) {
            if (q.isDisplayable ()) {
               return "Durch das Abbrechen des Assistenten gehen alle vorgenommenen Positionierungen verloren.\n"
                  + "Falls Sie später fortsetzen wollen, wählen Sie bitte die Schaltfläche \"Unterbrechen\".\n"
                  + "Wollen Sie wirklich abbrechen?";
            }
         }
      }
      return null;
   }

   ActionTask createInterruptAction () {
      // getAction sets the store type to custom, so the type is switched to backup only after it;
      // the finished listener it installed is replaced here, while its error listener, which also
      // falls back to backup, stays.
      ActionTask a = getAction ();
      ((QuestionnaireDocument) model).renderThreshold = 0;
      ((QuestionnaireDocument) model).answerStore.setType (QuestionnaireMode.TYPE_BACKUP);
      a.setFinishedListener (() -> {
         // After the export, the PDF at the model's file path is stored with the record, which
         // stays a backup, and the wizard is hidden and refreshed without going through cancel, so
         // the record is not deleted.
         try {
            ((QuestionnaireDocument) model).answerStore
               .storePdf (new File (((QuestionnaireDocument) model).filePath));
            ((QuestionnaireDocument) model).answerStore.setType (QuestionnaireMode.TYPE_BACKUP);
            ((QuestionnaireDocument) model).answerStore.isClosed ();
            active = false;
            super.setVisible (false);
            refresh ();
         } catch (SQLException e) {
            // A failure to store the PDF is only logged; the hide and refresh steps after it are
            // skipped, so the wizard stays open.
            LOGGER.log (Level.SEVERE, "loading pdf file", e);
         }
      });
      return a;
   }

   private void bindInterruptKeys () {

      // Enter and Space are disabled on the interrupt, back, cancel and finish buttons in all
      // three focus conditions, and Ctrl+Enter on the interrupt button runs the action bound below
      // under "submitAction".
      int[] con = {
         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
         JComponent.WHEN_FOCUSED,
         JComponent.WHEN_IN_FOCUSED_WINDOW

         };
         for (int c : con) {
            interruptButton.getInputMap (c).put (UiConstants.KEY_CTRL_ENTER, "submitAction");
            interruptButton.getInputMap (c).put (UiConstants.KEY_ENTER, "none");
            interruptButton.getInputMap (c).put (UiConstants.KEY_SPACE, "none");
            backButton.getInputMap (c).put (UiConstants.KEY_ENTER, "none");
            backButton.getInputMap (c).put (UiConstants.KEY_SPACE, "none");
            cancelButton2.getInputMap (c).put (UiConstants.KEY_ENTER, "none");
            cancelButton2.getInputMap (c).put (UiConstants.KEY_SPACE, "none");
            finishButton.getInputMap (c).put (UiConstants.KEY_ENTER, "none");
            finishButton.getInputMap (c).put (UiConstants.KEY_SPACE, "none");
         }
         interruptButton.getActionMap ().put ("submitAction", new SubmitInterruptAction (this));
   }

   @Override
   protected LinkedHashMap<JButton, String> buttonTags () {
      // LinkedHashMap keeps the buttons in this insertion order; the interrupt button has no tag.
      LinkedHashMap<JButton, String> buttons =
         new LinkedHashMap<JButton, String> ();
      buttons.put (backButton, "back");
      buttons.put (nextButton, "next");
      buttons.put (interruptButton, null);
      buttons.put (finishButton, "finished");
      buttons.put (cancelButton2, "cancel");
      return buttons;
   }

   @Override
   public void updateButtons () {
      super.updateButtons ();
      // Interrupting needs a record to store into, so it is enabled only once the answer store
      // exists; back is enabled from the second step on.
      interruptButton.setEnabled (((QuestionnaireDocument) model).answerStore != null);
      backButton.setEnabled (index > 0);
   }

   @Override
   public ActionTask getAction () {
      // Finishing saves the record as the custom type; an export error sets it back to backup and
      // refreshes the wizard.
      ActionTask a = new ExportPdfTask ((QuestionnaireDocument) model, questionnaire, language, false, this, false);
      ((QuestionnaireDocument) model).answerStore.setType (QuestionnaireMode.TYPE_CUSTOM);
      a.setFinishedListener (() -> Participant.clearCache ());
      a.setErrorListener ( (m, t) -> {
         ((QuestionnaireDocument) model).answerStore.setType (QuestionnaireMode.TYPE_BACKUP);
         ((QuestionnaireDocument) model).answerStore.isClosed ();
         refresh ();
      });
      return a;
   }

   /**
    * {@inheritDoc}
    * Löscht den Eintrag des nicht fertiggestellten Dokuemnts,
    * falls es eins gibt.
    */
   @Override
   public void cancel () {
      super.cancel ();
      // If the superclass did not mark the wizard cancelled, nothing is deleted or closed.
      if (!cancelled) return;
      if (((QuestionnaireDocument) model).answerStore != null) {
         Connection conn = null;
         SQLException error = null;
         // The unfinished record is deleted and committed, the store is told it no longer exists,
         // and every question group of the course is invalidated.
         try {
            conn =
               Initializer.getDbmsConfig ().getConnection (getClass ());
            AnswerDao.deleteById (conn, ((QuestionnaireDocument) model).answerStore.getId ());
            conn.commit ();
            ((QuestionnaireDocument) model).answerStore.onNotFound ();

            for (FragenkatalogQuestionCatalog g : questionnaire.getAllGroups ()) {
               g.invalidate ();
            }
         } catch (SQLException e) {
            error = e;
            LOGGER.log (Level.SEVERE, "deleting paper xml", e);
         } finally {
            // The connection is released together with any SQL error, which is otherwise only
            // logged.
            Initializer.getDbmsConfig ().release (conn, error);
         }
      }
      refresh ();
   }

   @Override
   public void refresh () {
      ((QuestionnaireDocument) model).store.close ();
      if (getCallback () != null) getCallback ().canceled ();
   }

   protected QuestionnaireDocument getModel () {
      if (model == null) {
         model = new QuestionnaireDocument (questionnaire);
         getModel ().language = language;
         if (questionnaire.hasResultsFor (QuestionnaireMode.TYPE_BACKUP, language)) {
            createPdfModel ();
         }
      }
      return (QuestionnaireDocument)model;
   }

   protected void createPdfModel () {
      // Resumes from a backup: the backup's description and PDF file are read before the record is
      // deleted, and that old PDF is the one loaded at the end.
      AnswerDao pdfStore =
         AnswerDao.loadFromDB2 (questionnaire.getLanguageId (language));

      pdfStore.setType (QuestionnaireMode.TYPE_BACKUP);

      String is = pdfStore.getXml ();
      File documentFile = pdfStore.getPdf ();

      Connection conn = null;
      SQLException error = null;
      try {
         conn =
            Initializer.getDbmsConfig ().openConnection (UserDesignedPdfAction.class);
         AnswerDao.deleteById (conn, pdfStore.getId ());
         questionnaire.invalidate ();
      } catch (SQLException e) {
         error = e;
         LOGGER.log (Level.SEVERE, "deleting paper xml", e);
      } finally {
         Initializer.getDbmsConfig ().release (conn, error);
      }

      // regenerate the questionnaire, then merge the previous description into the new one
      PlaceholderFiller pf = new PlaceholderFiller ();
      pf.setOutputMode (OutputMode.NORMAL);
      pf.setLayout (new LayoutItem (1, false, false, 0, 0,
         DuplexAdjustment.NO_DUPLEX));
      // Regenerates the questionnaire for just this course and language into a fresh temporary
      // directory, without calibration; failing to create the directory or to generate is rethrown
      // unchecked.
      PdfGenerationTask p = new PdfGenerationTask (pf, null, new FixedLanguageProvider (Arrays.asList (getModel ().language)));
      p.setFileBase ("tmpquest", null, new PdfEncryptionSettings (PrintOption.NONE));
      p.setQuestionnaires (Collections.singletonList (questionnaire), null);
      p.setCalibrate (false);
      File of = null;
      try {
         of = TempFiles.createTempDir ("hidden_questionnaire");
      } catch (IOException e) {
         throw new RuntimeException ("Konnte Zwischenverzeichnis nicht erzeugen",
            e);
      }
      p.setOutputDir (of.getAbsolutePath ());

      p.preExecute ();
      try {
         p.execute ();
      } catch (DataException dex) {
         throw new RuntimeException (dex);
      }

      EvaluationXml builder = new EvaluationXml (language);
      // The record is loaded again to get the newly generated description; the saved description
      // is merged into it and the result stored as a backup.
      AnswerDao storePdf =
         AnswerDao.loadFromDB2 (questionnaire.getLanguageId (language));

      String newIs = builder.mergeXml (is, storePdf.getXml ());
      storePdf.setXml (newIs);
      storePdf.setType (QuestionnaireMode.TYPE_BACKUP);
      storePdf.isClosed ();
      getModel ().answerStore = storePdf;

      String xmlText = getModel ().answerStore.getXml ();
      getModel ().pages = builder.parseQuestions (xmlText);
      getModel ().buildIndex ();
      getModel ().bounds = builder.parseBarcodePosition (xmlText);
      getModel ().clipBounds = builder.parseIdPosition (xmlText);

      // The PDF loaded is the backup's file read before the deletion, not the regenerated one.
      getModel ().loadPdf (documentFile);
      // Fills position gaps with page breaks in key order. Example: items at positions 1 and 3;
      // the first matches pos 1, then pos is 2 and count 1, the second item is above pos, so
      // PageBreak(1, 2) is added, pos and count become 3 and 2, and the item matches. A second
      // item at position 1 would instead be moved up to pos 2.
      int pos = 1;
      int count = 0;
      for (Map.Entry<Integer, QuestionListItem> entry : getModel ().pages.entrySet ()) {
         QuestionListItem item = entry.getValue ();
         while (item.getPosition () != pos) {
            if (item.getPosition () > pos) {
               getModel ().items.add (new PageBreak (count, pos));
               pos++;
               count++;
            } else {
               item.setPosition (pos);
            }
         }
         pos++;
         count++;
      }

   }

   @Override
   public String getName () {
      return "Eigene Fragebogen-PDFs einlesen";
   }

   @Override
   protected WizardModel createModel () {
      return getModel ();
   }

}
