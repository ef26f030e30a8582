/*
 * Saves edited survey catalogs to the database as a background action task. For each catalog it
 * writes the indicators, the catalog record, its block tree (recursively, through nested blocks,
 * exam parts and vignettes) and its scoring settings, then deletes the queued elements and the
 * catalogs marked for deletion. Progress runs in bands: 0–90 for saving, 90–95 for deleting
 * elements and 95–100 for deleting catalogs. The static helpers and the running task share static
 * state: pending elements, IDs for formula recalculation, item counters and currentInstance.
 * setCatalogsToSave sets currentInstance, so it must be called before execute for progress to
 * show; execute clears it at the end.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SaveQcAction
   extends ActionTask
{
   private static final Logger log = Logger.getLogger(SaveQcAction.class.getName());

   /**
    * Progress title used by execute and by every static helper when they fire progress through
    * currentInstance.
    */
   private static final String title = Messages.getString("saveqc.pr.title");

   /**
    * Items to delete once all catalogs are saved. execute fills it with each catalog's elements,
    * and saveElements adds each block's detached items. It is static, so it is shared by every
    * save run and cleared at the start of execute.
    */
   private static List<Item<?>> pendingElements = new ArrayList<Item<?>>();
   /**
    * Filled only by setCatalogsToSave, which copies the given collection's contents into this
    * list.
    */
   private List<Survey> catalogsToSave = new ArrayList<Survey>();
   /**
    * May stay null, in which case execute deletes no catalogs. It holds the caller's list itself,
    * not a copy.
    */
   private List<Survey> catalogsToDelete;
   private ErrorHandler listener;
   /**
    * SQL exceptions shown in the final error message. Only when every non-null entry has an
    * SQLState in class 08 (and no other error was collected) is the failure reported as a dropped
    * connection.
    */
   List<SQLException> sqlErrors = new ArrayList<SQLException>();
   /**
    * Non-SQL exceptions caught while saving or deleting. Any entry here makes the run end with a
    * DataException.
    */
   private List<Exception> errors = new ArrayList<Exception>();
   /**
    * DB IDs of the owners of locked formula questions met while saving. A non-empty set is handed
    * to a RecalculateFormulaTask when the run ends.
    */
   private final static Set<Integer> elementIdsToDelete = new HashSet<Integer>();

   /**
    * The task whose run is in progress, or null. The static helpers fire progress only through
    * this field, so a direct saveCatalog call outside a run reports no progress.
    */
   private static SaveQcAction currentInstance;
   public SaveQcAction()
   {
      // The handler is registered with ErrorReporter only for the length of execute.
      listener = new SqlErrorHandler(this);
   }

   /**
    * True from setCatalogsToSave until execute finishes. The field is static, so this answers for
    * any instance, not only this one.
    */
   public boolean isRunning()
   {
      return currentInstance != null;
   }

   /**
    * Saves every catalog in catalogsToSave in list order, deletes the pending elements and then
    * the catalogs to delete. Failures of one catalog or item are collected so the rest still run.
    * At the end it refreshes the database, queues formula recalculation, clears currentInstance
    * and, if any error was collected, reports them all and throws DataException.
    */
   @Override
   public void execute() throws DataException
   {
      // All four collections are cleared first. The static ones would otherwise still hold
      // entries from an earlier run.
      elementIdsToDelete.clear();
      sqlErrors.clear();
      errors.clear();
      pendingElements.clear();

      // Unregistered again on both exit paths, the normal one and the catch below.
      ErrorReporter.register(listener);
      try
      {
         // i starts at -1 and is incremented before each save, so a catalog's place equals its
         // index in catalogsToSave: 0, 1, 2, ...
         int i = -1;
         int j = 0;
         // Each catalog gets an equal slice of the 0–90 band. Example: k=3 gives d1=30, so the
         // catalogs report 0–30, 30–60 and 60–90.
         int k = catalogsToSave.size();
         double d1 = 90.0D / k;
         for (Survey qc : catalogsToSave)
         {
            double pos = j++ * 90.0 / k;
            fireProgress((int) pos, title, Messages.getString("saveqc.pr.savingqc", qc.getName()));
            // Called before saving, so the catalog is made ready before its indicators and tree
            // are written.
            qc.prepareForSave();
            i++;
            try
            {
               // Only IllegalStateException and NullPointerException are caught here, so the
               // remaining catalogs are still saved. Any other throwable leaves the loop and
               // reaches the outer catch.
               saveCatalogRanged(qc, null, (int) pos, (int) (pos + d1), i);
            }
            catch (IllegalStateException ex)
            {
               log.log(Level.SEVERE, "While saving: ", ex);
               errors.add(ex);
            }
            catch (NullPointerException ex)
            {
               log.log(Level.SEVERE, "While saving: ", ex);
               errors.add(ex);
            }
            // Every element of the catalog is queued for deletion after saving, whether or not its
            // save failed. Items that have no DB ID are skipped in the loop below, and items still
            // in their block keep their record (see Item.delete).
            pendingElements.addAll(qc.getElements());
            // saveCatalogRanged sets the DB ID of a new catalog. If the save failed before that
            // point, intValue throws here and the outer catch takes over.
            AnswerRange.loadSharedRanges(qc.getDbId().intValue());
         }

         // The deletion loop covers the 90–95 band. Example: n=10 puts element 4 at 90 + 4*0.5 =
         // 92.
         int n = pendingElements.size();
         int j1 = 0;
         for (Item<?> element : pendingElements)
         {
            fireProgress((int)(90 + j1++ * 5.0 / n), title, Messages.getString("saveqc.pr.deleteelements"));
            // Items that were never stored have no row to delete.
            if (element.getDbId() == null)
               continue;

            if (log.isLoggable(Level.FINE))
            {
               log.log(Level.FINE, "Deleting element " + element + "; ID: " + element.getDbId());
            }
            try
            {
               // A failed deletion is logged and collected, and the loop goes on with the next
               // element.
               element.delete();
            }
            catch (IllegalStateException ex)
            {
               log.log(Level.SEVERE, "While deleting element " + element, ex);
               errors.add(ex);
            }
            catch (NullPointerException ex)
            {
               log.log(Level.SEVERE, "While deleting element " + element, ex);
               errors.add(ex);
            }
         }

         // A null list means no catalog is deleted in this run.
         if (catalogsToDelete != null)
         {
            k = catalogsToDelete.size();
            int m = 0;
            for (Survey code : catalogsToDelete)
            {
               // Catalog deletion covers the 95–100 band, in steps of 5/k.
               fireProgress((int)(95 + m++ * 5.0 / k), title, Messages.getString("saveqc.pr.deletecatalogs"));
               if (code.getDbId() == null)
                  continue;

               if (log.isLoggable(Level.FINE))
               {
                  log.log(Level.FINE, "Deleting catalog " + code + "; ID: " + code.getDbId());
               }
               try
               {
                  code.delete();
               }
               catch (IllegalStateException ex)
               {
                  log.log(Level.SEVERE, "While deleting catalog " + code, ex);
                  errors.add(ex);
               }
               catch (NullPointerException ex)
               {
                  log.log(Level.SEVERE, "While deleting catalog " + code, ex);
                  errors.add(ex);
               }
            }
         }
      }
      catch (Throwable e)
      {
         // Refreshes the database after writing, so its cached state matches the new records.
         if (Application.hasDatabase())
            Application.getDatabase().refresh();

         if (!elementIdsToDelete.isEmpty())
         {
            // The recalculation runs as a separate queued action after this task.
            ActionRunner.enqueueAction(new RecalculateFormulaTask(elementIdsToDelete));
         }
         // Cleared here, so isRunning returns false and the static helpers stop firing progress.
         currentInstance = null;
         ErrorReporter.unregister(listener);
         if (!sqlErrors.isEmpty() || !errors.isEmpty())
         {
            StringBuilder sb = new StringBuilder(Messages.getString("saveqc.er.erroroccured"));
            sb.append("\n");
            // Starts true and falls to false on any SQL error outside SQLState class 08 (SQL
            // connection exceptions) or on any other exception. Example: a single SQLException
            // with state 08S01 keeps it true; adding one IllegalStateException makes it false.
            // Null entries are skipped and do not change it.
            boolean connectionDropped = true;
            for (SQLException ex : sqlErrors)
            {
               if (ex == null)
                  continue;

               if ((ex.getSQLState() == null) || (!ex.getSQLState().startsWith("08")))
               {
                  connectionDropped = false;
               }
               sb.append(Messages.getString("saveqc.er.sqlstate", ex.getSQLState()));
               sb.append(Stuff.getStackTrace(ex));
               sb.append("\n");
            }
            for (Exception ex : errors)
            {
               if (ex == null)
                  continue;
               connectionDropped = false;
               sb.append(Stuff.getStackTrace(ex));
               sb.append("\n");
            }

            String title = Messages.getString("saveqc.er.titlemailbox");

            // The fixed note about a briefly interrupted database connection is added only for a
            // pure connection failure and only outside special mode.
            if ((connectionDropped) && (!Application.isSpecialModeActive()))
            {
               title = title + "\n\nDies liegt daran, dass die Datenbankverbindung kurzzeitig unterbrochen war.\n\nDies wird meist durch eine instabile Verbindung zwischen Ihrem Rechner und dem Datenbankserver verursacht, wie sie z.B. leicht zustande kommen kann, wenn Sie über ein WLAN oder eine DSL-Verbindung mit der Datenbank kommunizieren.";
            }
            // All collected traces go into one report, together with the connection flag.
            ErrorReporter.report(title, new LoadTestException(this, sb.toString()), connectionDropped, null, getClass());

            throw new DataException(Messages.getString("saveqc.er.qconlypartiallysaved"));
         }
         // Precise rethrow lets this compile against the declared DataException, since e can only
         // be an exception the try body can throw.
         throw e;
      }

      // Same cleanup as in the catch path: refresh, queue formula recalculation, end the run and
      // unregister the handler.
      if (Application.hasDatabase())
         Application.getDatabase().refresh();

      if (!elementIdsToDelete.isEmpty())
      {
         ActionRunner.enqueueAction(new RecalculateFormulaTask(elementIdsToDelete));
      }
      currentInstance = null;
      ErrorReporter.unregister(listener);
      // Same report as in the catch path. Any collected error, even one caught per item, turns the
      // run into a DataException.
      if (!sqlErrors.isEmpty() || !errors.isEmpty())
      {
         StringBuilder sb = new StringBuilder(Messages.getString("saveqc.er.erroroccured"));
         sb.append("\n");
         boolean connectionDropped = true;
         for (SQLException ex : sqlErrors)
         {
            if (ex == null)
               continue;

            if ((ex.getSQLState() == null) || (!ex.getSQLState().startsWith("08")))
            {
               connectionDropped = false;
            }
            sb.append(Messages.getString("saveqc.er.sqlstate", ex.getSQLState()));
            sb.append(Stuff.getStackTrace(ex));
            sb.append("\n");
         }
         for (Exception ex : errors)
         {
            if (ex == null)
               continue;
            connectionDropped = false;
            sb.append(Stuff.getStackTrace(ex));
            sb.append("\n");
         }

         String title = Messages.getString("saveqc.er.titlemailbox");

         if ((connectionDropped) && (!Application.isSpecialModeActive()))
         {
            title = title + "\n\nDies liegt daran, dass die Datenbankverbindung kurzzeitig unterbrochen war.\n\nDies wird meist durch eine instabile Verbindung zwischen Ihrem Rechner und dem Datenbankserver verursacht, wie sie z.B. leicht zustande kommen kann, wenn Sie über ein WLAN oder eine DSL-Verbindung mit der Datenbank kommunizieren.";
         }
         ErrorReporter.report(title, new LoadTestException(this, sb.toString()), connectionDropped, null, getClass());

         throw new DataException(Messages.getString("saveqc.er.qconlypartiallysaved"));
      }
   }

   /**
    * Save all indicators and all question blocks with their elements of a single catalog.
    */
   public static FragenkatalogQuestionCatalog saveCatalog(Survey qc, Evaluation ev)
   {
      // Uses the full 0–100 progress range and place 0. A null evaluation means the application
      // database.
      return saveCatalogRanged(qc, ev, 0, 100, 0);
   }

   /**
    * Save a single catalog with its indicators and question blocks.
    * @return The updated or created catalog
    */
   public static FragenkatalogQuestionCatalog saveCatalogRanged(Survey qc, Evaluation ev, int progressStart, int progressEnd, int place)
   {
      // A null evaluation falls back to the application database, which must then exist.
      if (ev == null)
         ev = Application.getDatabase();

      Integer dbId = qc.getDbId();
      FragenkatalogQuestionCatalog fb;
      // A full save runs for a new catalog, or for a modified one that is already in the
      // evaluation or already persisted. Example: a modified catalog that is new in the evaluation
      // and not persisted takes the else branch, and is only added to the evaluation.
      if ((dbId == null) || ((qc.isModified()) && ((!qc.isNewInEvaluation()) || (qc.isPersisted()))))
      {
         // Resets the counters that saveElements advances, so this catalog's progress runs from 0
         // to getNumber.
         totalItems = qc.getNumber();
         processedItems = 0;
         // The band is split: indicators get the first 3 points, the block tree runs to 5 points
         // before the end, and indicator details get the last 5. Example: 30–60 gives 30–33, 33–55
         // and 55–60.
         saveIndicators(qc, progressStart, progressStart + 3);
         Language language = qc.getLanguage();
         if (dbId == null)
         {
            fb = FragenkatalogQuestionCatalog.create(qc.getName(), language, ev, qc.getTextFor(language), qc.getDescription(), place, true);
            // The ID is stored back at once, so a later save updates this record instead of
            // creating another.
            qc.setDbId(fb.getId());
         }
         else
         {
            fb = FragenkatalogQuestionCatalog.loadFromDB2(dbId);
            fb.setPlace(place);
            fb.setName(qc.getName());
            fb.setText(Language.CANONICAL_LANGUAGE, qc.getTextFor(language));
            fb.setAbout(qc.getDescription());
         }

         // The whole element tree is written under the catalog's root block, starting at level 0.
         processCatalog(qc, fb.getRootBlock(), progressStart + 3, progressEnd - 5);
         List<Language> languages = qc.getLanguages();
         for (Language lang : languages)
         {
            fb.setText(lang, qc.getTextFor(lang));
         }

         // Languages stored for the catalog but no longer used by it lose their text and their
         // completely-translated mark.
         Set<Language> unused = fb.getLanguageSet();
         unused.removeAll(languages);
         for (Language toDel : unused)
         {
            fb.setText(toDel, null);
            fb.setCompletelyTranslated(toDel, false);
         }

         for (Language lang : qc.getExtraLanguages())
         {
            // For each extra language, block validation is marked valid only when the catalog has
            // no text of its own in that language.
            fb.setBlockValidationValid(lang, qc.getTextOrNull(lang) == null);
         }

         fb.setLanguage(qc.getLanguage());

         copyCatalogSettings(fb, qc);
         copyCatalogExtras(fb, qc);
         copyCatalogTexts(fb, qc);

         // Runs after the tree is saved, because the indicators look up their questions by the DB
         // IDs the tree save assigns.
         saveIndicatorDetails(qc, progressEnd - 5, progressEnd);

         saveScoringAlgorithms(qc);

         // The paper and online column ratios of the root block, which CatalogLoader reads back.
         fb.setColumnDivider(qc.getPointsRaw());

         fb.getRootBlock().setWebColumnDividerPosition(qc.getLengthLimitRaw());

         fb.setScale(qc.getPaperSettings());
         
         // A null interval leaves the stored value unchanged.
         ExamCourse pointsInterval = qc.getPointsInterval();
         if (pointsInterval != null)
            fb.setValue(pointsInterval);
         
         fb.setNoScoring(qc.hasNoScoring());

         fb.setDefaultSetting(qc.getAnswerMode());

         for (Language l : languages)
         {
            fb.setText(l, qc.getFormatFor(l));
         }
         // Writes the place again in case a setter above changed it.
         if (place != fb.getPlace())
            fb.setPlace(place);
         // The block tree is saved before the catalog itself. The indicators and the loaded state
         // are reset afterwards so the next access reloads them.
         fb.getRootBlock().save();
         fb.save();
         fb.resetPlacements();
         fb.reload();
      }
      else
      {
         // unchanged catalog: only its place or its assignment to the evaluation is updated
         fb = FragenkatalogQuestionCatalog.loadFromDB2(dbId);
         if (qc.isNewInEvaluation())
         {
            // An unchanged catalog that is new in the evaluation is only linked to it at the given
            // place, and then the evaluation's catalog order is updated.
            ev.addCatalog(fb, place);
            ev.updateCatalogOrder();
         }
         else if (place != fb.getPlace())
         {
            fb.setPlace(place);
            fb.save();
         }
      }
      return fb;
   }

   /**
    * Compares each of the catalog's three rules with the application's current one and writes only
    * the ones that changed.
    */
   private static void saveScoringAlgorithms(Survey qc)
   {
      // Scoring algorithms are only written in the Klops/Klaus modes, and never for a catalog
      // without scoring or for the wastebin, which the loader gives the exam's rules of its load.
      if (!Initializer.isKlopsOrKlaus())
         return;

      if (qc.hasNoScoring() || qc.isWastebin())
         return;

      saveScoringAlgorithm(qc.getSingleScoring(), KlausApplication.getSingleSelectionScoring(), CatalogSetting.SINGLE_SELECTION_SCORING_ALGORITHM);
      saveScoringAlgorithm(qc.getMultiScoring(), KlausApplication.getMultiSelectionScoring(), CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM);
      ScoringScheme oldRule;
      // The current kprim rule counts only when the exam model already holds a kprim setting.
      // Otherwise null is compared, so any non-null kprim rule is written.
      if (KlausApplication.getExamModel().getScoringAlgorithm(CatalogSetting.KPRIM_SCORING_ALGORITHM) != null)
         oldRule = KlausApplication.getKprimScoring();
      else
         oldRule = null;
      saveScoringAlgorithm(qc.getKprimScoring(), oldRule, CatalogSetting.KPRIM_SCORING_ALGORITHM);
   }

   private static void saveScoringAlgorithm(ScoringScheme newRule, ScoringScheme oldRule, CatalogSetting setting)
   {
      // A null rule is ignored for single and multi selection, but for kprim it is compared and
      // can clear the stored setting.
      if ((newRule == null) && (setting != CatalogSetting.KPRIM_SCORING_ALGORITHM))
         return;
      
      // Objects.equals treats two nulls as equal, so nothing is written in that case. A change
      // also empties the ScoreCache, so scores are computed again.
      if (!Objects.equals(oldRule, newRule))
      {
         KlausApplication.getExamModel().setScoringAlgorithm(setting, newRule != null ? String.valueOf(newRule.getRuleId()) : null);
         ScoreCache.clearCache();
      }
   }

   /**
    * Catalog-wide settings. In Klaus mode the settings language is also written to the participant
    * ID model, which is saved at once.
    */
   private static void copyCatalogSettings(FragenkatalogQuestionCatalog fb, Survey qc)
   {
      fb.setLanguage(qc.getSettingsLanguage());
      fb.setNeutralAnswersAllowed(qc.isNeutralAnswersAllowed());
      fb.setCode(qc.getCode());
      fb.setFlags(qc.getFlags());
      fb.setMcTranspose(qc.getAnswerOrder());
      // The loader tells the wastebin from the other catalogs by this setting.
      fb.setRecycleBin(qc.isWastebin());
      if (Initializer.isKlaus())
      {
         FragenkatalogQuestionCatalog settingsSource = KlausApplication.getParticipantIdModel();
         settingsSource.setLanguage(qc.getSettingsLanguage());
         settingsSource.save();
         fb.setMarkingSize(qc.getTitleFlag());
         fb.setFirstExamPartAlways(qc.isAlwaysShowFirstPart());
      }
   }

   private static void copyCatalogExtras(FragenkatalogQuestionCatalog fb, Survey qc)
   {
      // Stores the catalog's single and multi selection types.
      fb.setSingleSelOType(qc.getSingleSelType());
      fb.setMultiSelOType(qc.getMultiSelType());
   }

   /**
    * Writes the text set, then the titles and descriptions. The canonical language takes the
    * catalog's main-language texts, and each catalog language takes its own.
    */
   private static void copyCatalogTexts(FragenkatalogQuestionCatalog fb, Survey qc)
   {
      FragenkatalogQuestionCatalog settingsSource = null;

      fb.setTexts(qc.getTextSet());

      if (Initializer.isKlaus())
         settingsSource = KlausApplication.getParticipantIdModel();

      copyLocalizedTexts(fb, Language.CANONICAL_LANGUAGE, qc, qc.getLanguage());
      for (Language lang : qc.getLanguages())
      {
         copyLocalizedTexts(fb, lang, qc, lang);
      }
      if (settingsSource != null)
         settingsSource.save();
   }

   /**
    * Reads from sourceLang and writes to targetLang. This is how the main language is mirrored
    * into the canonical slot.
    */
   private static void copyLocalizedTexts(FragenkatalogQuestionCatalog fb, Language targetLang, Survey qc, Language sourceLang)
   {
      fb.setIterateNoDdSuffix(targetLang, qc.getTitleFor(sourceLang));
      fb.setDescriptionFor(targetLang, qc.getDescriptionFor(sourceLang));
   }

   /**
    * Per-catalog progress counters shared by all recursive saveElements calls. saveCatalogRanged
    * resets them for each catalog.
    */
   private static int totalItems;
   private static int processedItems;

   /**
    * Runs before the tree save. For each modified indicator that is valid and already stored, it
    * empties the question list of every linked DB record, so saveIndicatorDetails can set the
    * lists anew.
    */
   private static void saveIndicators(Survey qc, int progressStart, int progressEnd)
   {
      String text = Messages.getString("saveqc.pr.savingindicatorsfor", qc.getName());
      List<Context2> indicators = qc.getIndicators();
      int i = 0;
      int n = indicators.size();
      for (Context2 ind : indicators)
      {
         if (currentInstance != null)
            currentInstance.fireProgress(i++, n, progressStart, progressEnd, title, text);

         // Invalid or never-stored indicators have no DB records to clear.
         if (!ind.isValid() || ind.getDbId() == null)
            continue;

         if (!ind.isModified())
         {
            if (log.isLoggable(Level.FINE))
            {
               log.log(Level.FINE, "Not processing indicator " + ind + ". It has not been modified.");
            }
         }
         else
         {
            // An indicator has one DB record for each report section; null values mark sections
            // that have no record yet.
            Map<ReportType2, Integer> keys = ind.getTemplateKeys();
            for (Integer id : keys.values())
            {
               if (id == null)
                  continue;

               Indicator dbInd = Indicator.loadFromDB2(id);
               dbInd.clearQuestions();
               dbInd.save();
            }
         }
      }
   }

   /**
    * Writes one DB record per report section for each valid indicator, creating missing ones.
    * Modified indicators get all their fields and question lists written; for the others only the
    * place is updated.
    */
   private static void saveIndicatorDetails(Survey qc, int progressStart, int progressEnd)
   {
      String text = Messages.getString("saveqc.pr.savingindicatorsfor", qc.getName());
      List<Context2> indicators = qc.getIndicators();
      int i = 0;
      int n = indicators.size();
      // Places start at 1 and count only indicators that reach the end of the loop. Example: A
      // valid, B without questions (deleted), C valid gives A place 1 and C place 2.
      int sortIndex = 1;
      Language language = qc.getLanguage();
      List<Language> extraLanguages = qc.getLanguages();
      for (Context2 ind : indicators)
      {
        if (currentInstance != null)
           currentInstance.fireProgress(i++, n, progressStart, progressEnd, title, text);

         if (!ind.isValid())
            continue;
         
         if (ind.getQuestions().isEmpty())
         {
            // an indicator without questions is deleted
            ind.delete();
            continue;
         }

         ind.getQuestionCount();

         // Read once, so every section of the indicator follows the same modified state.
         boolean modified = ind.isModified();

         Map<ReportType2, Integer> keys = ind.getTemplateKeys();

         // The row holds the indicator's name (its title), its heading, question and closing
         // templates joined as the loader splits them, and its fixed text.
         String dbName = ind.getTitle();
         String dbDescription = ind.getCombinedText();
         String dbIdentifier = ind.getFixedText();
         String dbList = ind.getLabel();
         Double dbWeight = ind.getMinValue();
         Double dbFactor = ind.getMaxValue();

         Map<Language, IndicatorLocalization> dbActualTexts = ind.getLocalizedValues();
         IndicatorType dbIndType = ind.getIndicatorType();

         for (Map.Entry<ReportType2, Integer> e : keys.entrySet())
         {
            Indicator dbInd;
            Integer indNr = e.getValue();
            ReportType2 section = e.getKey();
            if (indNr == null)
            {
               // A section without a record gets a new one built from the indicator's current
               // values and its translations.
               EvaluationRecord z = new EvaluationRecord(dbName, language, dbList, dbIndType, section, sortIndex, dbDescription, dbIdentifier, dbWeight, dbFactor);
               dbInd = Indicator.create(z);


               for (Language lang : extraLanguages)
               {
                  dbInd.setTranslation(lang, dbActualTexts.get(lang));
               }
            }
            else
            {
               // An existing record has its fields overwritten only when the indicator is
               // modified, but its place is always set.
               dbInd = Indicator.loadFromDB2(indNr);
               if (modified)
               {
                  dbInd.setName(dbName);
                  dbInd.setTemplate(new IndikatorTemplateText(dbDescription));
                  dbInd.setUserId(dbList);
                  dbInd.setFixedText(dbIdentifier);
                  for (Language lang : extraLanguages)
                  {
                     dbInd.setTranslation(lang, dbActualTexts.get(lang));
                  }
                  dbInd.setRefValue(dbWeight);
                  dbInd.setMaxDiffValue(dbFactor);
                  dbInd.setType(dbIndType);
                  // The scale of the record comes from the section's importance.
                  dbInd.setScale(section.getImportance());
               }
               dbInd.setPlace(sortIndex);
            }

            // questions without an ID of their own are stored under the ID of their primary question
            if (modified)
            {
               List<Frage> questions = new ArrayList<Frage>();
               for (AbstractQuestion q : ind.getQuestions())
               {
                  if (log.isLoggable(Level.FINE))
                  {
                     log.log(Level.FINE, "Adding question " + q.getDescription());
                  }
                  Integer id = q.getDbId();
                  // The cast assumes that a formula question without an ID is a Question, and only
                  // secondary ones are given their primary's plan number.
                  if ((id == null) && (q.hasFormula()))
                  {
                     Question primary = (Question)q;
                     if (primary.isSecondary())
                     {
                        id = primary.getPrimary().getPlanNumber();
                     }
                  }
                  Frage dbQ = Frage.loadFromDB2(id);
                  questions.add(dbQ);
               }

               dbInd.setQuestions(questions);
            }
            // Every section record is saved, unchanged ones too, so the new place is stored.
            dbInd.save();
         }
         sortIndex++;
      }
   }

   private static void processCatalog(Survey qc, QuestionBlock3 parent, int progressStart, int progressEnd)
   {
      if (log.isLoggable(Level.FINE))
      {
         log.log(Level.FINE, "Processing catalog " + qc);
      }
      // The root block's elements start at sort index 0.
      saveElements(qc, parent, Integer.valueOf(0), progressStart, progressEnd);
   }

   /**
    * Writes an exam part or a vignette as a block. Its heading, intro, outro and (for a vignette)
    * image rows take the first positions, and the elements follow them. Rows with stored IDs are
    * updated, and new rows have their IDs stored back on the model.
    */
   private static QuestionBlock3 saveExamPart(BaseQuestion<?> qc, QuestionBlock3 parent, Integer level, int progressStart, int progressEnd)
   {
      if (log.isLoggable(Level.FINE))
      {
         log.log(Level.FINE, "Processing exam part " + qc);
      }
      QuestionBlock3 qb = findOrCreateContainer(qc, parent);

      // The parent and place are set for loaded blocks too, so a moved part is re-parented.
      qb.setParent(parent);
      qb.setPlace(level.intValue());

      qb.setName(qc.getName());
      qb.setKeepTogether(qc.isExamPart());
      // Exam parts and vignettes always use the VERANSTALTUNG scope and never iterate by question.
      qb.setRepeatScope(RepeatScope.VERANSTALTUNG);
      qb.setIterateByQuestion(false);
      qb.setMediaTypes(qc.getMediaTypes());
      qb.setMarkingSize(qc.getMarkingSize());

      qb.updateSettings();

      Frage heading = null;
      // The heading row is loaded by its stored ID. Without hasHeading it is deleted and the ID
      // cleared.
      if (qc.getHeadingId() != null)
         heading = Frage.loadFromDB2(qc.getHeadingId());
      int sortIndex = 0;
      if (qc.hasHeading())
      {
         String itemNr = qc.getHeadingText();
         String note = qc.getHeadingNote();

         String remark = null;

         if (heading == null)
         {
            log.log(Level.FINE, "New heading.");
            String text = Stuff.toPlainText(qc.getName());
            heading = Frage.createSubHeading(text, qb, ++sortIndex, Boolean.FALSE);
            qc.setHeadingId(heading.getRecordId());

            heading.setPaperNumber(itemNr);
            heading.setNotePaper(Language.CANONICAL_LANGUAGE, note);
            heading.setNoDdvariableText(Language.CANONICAL_LANGUAGE, remark);
         }
         else
         {
            heading.setTextRep(qc.getName());
            heading.setOrder(++sortIndex);
            heading.setPaperNumber(itemNr);
            heading.setNotePaper(Language.CANONICAL_LANGUAGE, note);
            heading.setNoDdvariableText(Language.CANONICAL_LANGUAGE, remark);

         }
         // For each language, the format goes into the heading text and the language text into its
         // paper note.
         for (Language lang : qc.getLanguages())
         {
            String text = qc.getTextFor(lang);
            String notePaper = null;

            heading.setText(lang, new StringTriple(qc.getFormat(lang), null, null));
            heading.setNotePaper(lang, text);
            heading.setNoDdvariableText(lang, notePaper);
         }
         heading.setDefaultLayout(qc.getFlagsValue());
         heading.save();
      }
      else
      {
         if (heading != null)
         {
            log.log(Level.FINE, "Heading obsolete.");
            heading.delete();
         }
         qc.setHeadingId((Integer)null);
      }

      // Example of positions: with a heading, the vignette rows take 1 (heading), 2 (intro), 3
      // (outro) and 4 (image), and saveElements then puts the first element at 0 + 4 + 1 = 5.
      if (qc.hasVignette())
      {
         qb.setAttribute(QuestionBlockAttribute.KLAUS_TYPE, "vignette");

         Vignette vignette = qc.getVignette();
         String introText = Stuff.toPlainText(vignette.getIntroText()).trim();
         Frage intro;
         if (vignette.getIntroId() == null)
         {
            log.log(Level.FINE, "New explanation.");
            intro = Frage.createExplanation(introText, qb, ++sortIndex, Boolean.valueOf(false));
            vignette.setIntroId(intro.getRecordId());
         }
         else
         {
            intro = Frage.loadFromDB2(vignette.getIntroId());
            intro.setOrder(++sortIndex);
            intro.setTextRep(introText);

            intro.save();
         }

         String outroText = Stuff.toPlainText(vignette.getOutroText()).trim();
         if (vignette.getOutroId() == null)
         {
            log.log(Level.FINE, "New explanation.");
            Frage outro = Frage.createExplanation(outroText, qb, ++sortIndex, Boolean.valueOf(false));
            vignette.setOutroId(outro.getRecordId());
         }
         else
         {
            Frage outro = Frage.loadFromDB2(vignette.getOutroId());
            outro.setOrder(++sortIndex);
            outro.setTextRep(outroText);

            outro.save();
         }

         Frage image = null;
         if (vignette.getImageId() != null)
         {
            image = Frage.loadFromDB2(vignette.getImageId());
         }

         // The image row exists only while the vignette has image text. Otherwise any stored row
         // is deleted and its ID cleared.
         if (vignette.getImageText() != null)
         {
            if (image == null)
            {
               log.log(Level.FINE, "New image question");

               Map<Language, File> questions = new HashMap<Language, File>(1);
               questions.put(Language.CANONICAL_LANGUAGE, vignette.getImageFile());
               image = Frage.createImageWithFiles("", qb, ++sortIndex, questions, vignette.getStartTime(), vignette.getEndTime(), Boolean.valueOf(false));
               vignette.setImageId(image.getRecordId());
            }
            else
            {
               image.setOrder(++sortIndex);
               // An unchanged image is not written again: a new time stamp would make the image
               // cache drop the file that the vignette holds (as Stamp writes only when changed).
               if (!vignette.getImageFile().equals(image.getImageFile(Language.CANONICAL_LANGUAGE)))
                  image.setImageFile(Language.CANONICAL_LANGUAGE, vignette.getImageFile());
               image.setStartTime(vignette.getStartTime());
               image.setEndTime(vignette.getEndTime());
            }
            image.save();
         }
         else
         {
            if (image != null)
            {
               log.log(Level.FINE, "Image obsolete");
               image.delete();
            }
            vignette.setImageId(null);
         }
      }
      else if (qc.isExamPart())
      {
         qb.setAttribute(QuestionBlockAttribute.KLAUS_TYPE, "exampart");
         ExamPart expart = qc.getExamPart();
         String introText = Stuff.toPlainText(expart.getIntroText()).trim();
         Frage intro;
         if (expart.getIntroId() == null)
         {
            log.log(Level.FINE, "New explanation.");
            intro = Frage.createExplanation(introText, qb, ++sortIndex, Boolean.valueOf(false));
            expart.setIntroId(intro.getRecordId());
         }
         else
         {
            intro = Frage.loadFromDB2(expart.getIntroId());
            // An existing intro keeps its stored order, but sortIndex still advances, so the
            // elements stay behind it.
            sortIndex++;
            intro.setTextRep(introText);

            intro.save();
         }

         String outroText = Stuff.toPlainText(expart.getOutroText()).trim();
         if (expart.getOutroId() == null)
         {
            log.log(Level.FINE, "New explanation for outro.");
            Frage outro = Frage.createExplanation(outroText, qb, ++sortIndex, Boolean.valueOf(false));
            expart.setOutroId(outro.getRecordId());
         }
         else
         {
            Frage outro = Frage.loadFromDB2(expart.getOutroId());
            sortIndex++;
            outro.setTextRep(outroText);

            outro.save();
         }
         
         // The parent's saveElements clears this attribute again when this is the only exam part
         // among the parent's children.
         qb.setAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS, expart.getMinPoints());
         qb.setKlausExampartMinPoints(expart.getPoints());
         qb.setPlace2(expart.getLevel());
      
         ScoringScheme multiScoring = expart.getMultiScheme();
         // Each scheme is stored as its rule ID string, or as null when the part has no scheme of
         // its own.
         qb.setAttribute(QuestionBlockAttribute.MULTI_SCORING, multiScoring != null ? String.valueOf(multiScoring.getRuleId()) : null);
         ScoringScheme kprimScoring = expart.getKprimScheme();
         qb.setAttribute(QuestionBlockAttribute.KPRIM_SCORING, kprimScoring != null ? String.valueOf(kprimScoring.getRuleId()) : null);
         ScoringScheme singleScoring = expart.getSingleScheme();
         qb.setAttribute(QuestionBlockAttribute.SINGLE_SCORING, singleScoring != null ? String.valueOf(singleScoring.getRuleId()) : null);

      }

      // Elements start after the header rows counted in sortIndex.
      saveElements(qc, qb, Integer.valueOf(sortIndex), progressStart, progressEnd);

      return qb;
   }

   /**
    * Writes a question block's settings, heading and intro rows, its elements and its filters.
    * Settings are saved before the rows are created in the block.
    */
   private static QuestionBlock3 saveQuestionBlock(@NotNull QuestionBlock2 qc, @NotNull QuestionBlock3 parent, Integer level, int progressStart, int progressEnd)
   {
      if (log.isLoggable(Level.FINE))
      {
         log.log(Level.FINE, "Processing question block " + qc);
      }
      QuestionBlock3 qb = findOrCreateContainer(qc, parent);

      qb.setParent(parent);
      // The block keeps the filter formula entered in the filter view (CatalogLoader reads it back).
      qb.setFilterFormula(qc.getFilterFormula());
      qb.setPlace(level.intValue());

      qb.setName(qc.getName());
      qb.setKeepTogether(qc.isKeepTogether());
      // The intro's scope below overrides this value when the block has an intro.
      qb.setRepeatScope(qc.getRepeatScope());
      qb.setIterateByQuestion(qc.getRepeat());
      qb.setOnlinePercent(qc.getOnlinePercent());
      qb.setValidationRule(qc.getValidationRule());
      qb.setOnlineBreak(qc.getOnlineBreak());
      qb.setAfterDozentBlockText(qc.getAfterDozentText());
      // The block's tutor flag, which CatalogLoader reads back (isTutor).
      qb.setTutor(qc.isExercise());
      qb.setBlockColumnsPaper(qc.getColumns().getIntValue());
      // The block's own paper and online column ratios, which CatalogLoader reads back.
      qb.setColumnDividerPosition(qc.getColumnRatios());
      qb.setWebColumnDividerPosition(qc.getOnlineColumnRatios());
      qb.setFlagsValue(qc.getFlagsValue());
      // The validation rule is stored for the block's main language and then for each further
      // language in the loop.
      qb.setValidationRule(qc.getLanguage(), qc.getValidationRule());
      qb.setMetaQuestions(qc.getMetaFlag());
      qb.setMarkingSize(qc.getMarks());
      qb.setDisplayOptions(qc.getDisplayOptions());
      // The block's online note in its own language: link label, text and whether it is shown
      // opened (QB_NOTE_LABEL, QB_NOTE, QB_SHOW_NOTE); CatalogLoader reads the flag back.
      qb.setQbNotes(qc.getLanguage(), qc.getPopupLink(), qc.getHelpText(), qc.isPopupShown());

      for (Language language : qc.getLanguages())
      {
         qb.setValidationRule(language, qc.getValidationRuleFor(language));
         qb.setAfterDozentBlockText(language, qc.getParallelText(language));

         qb.setQbNoteLabel(language, qc.getQbNoteLabel(language));
         qb.setQbNoteText(language, qc.getQbNoteText(language));
      }

      // The block note is kept only for the DOZENT scope; for any other scope the main-language
      // note is cleared.
      if (qc.getRepeatScope() == RepeatScope.DOZENT)
      {
         qb.setQbNote(qc.getLanguage(), qc.getQbNote());
         for (Language language : qc.getLanguages())
         {
            qb.setQbNote(language, qc.getQbNote(language));
         }
      }
      else
      {
         qb.setQbNote(qc.getLanguage(), null);
      }

      qb.updateSettings();
      qb.setRandomized(qc.isRandomized());
      // Saved before the heading and intro rows are created in it.
      qb.save();

      String qbName = qc.getName();

      Frage heading = null;
      if (qc.getHeadingId() != null)
         heading = Frage.loadFromDB2(qc.getHeadingId());
      int sortIndex = 0;
      if (qc.hasHeading())
      {
         String itemNr = qc.getNumber();
         String note = qc.getHeadingNote();

         String notePaper = null;


         // The paper note is written only for scopes other than VERANSTALTUNG, and is cleared
         // otherwise.
         if (qc.getRepeatScope() != RepeatScope.VERANSTALTUNG)
         {
            notePaper = qc.getHeadingPaperNote();
         }

         if (heading == null)
         {
            log.log(Level.FINE, "New heading.");
            heading = Frage.createSubHeading(qbName, qb, ++sortIndex, Boolean.FALSE);
            qc.setHeadingId(heading.getRecordId());
         }
         else
         {
            heading.setTextRep(qbName);
            heading.setOrder(++sortIndex);
         }
         heading.setPaperNumber(itemNr);
         heading.setNotePaper(Language.CANONICAL_LANGUAGE, note);
         heading.setNoDdvariableText(Language.CANONICAL_LANGUAGE, notePaper);

         for (Language language : qc.getLanguages())
         {
            String text = qc.getHeadingTextFor(language);
            String notePaper2 = null;

            if (qc.getRepeatScope() != RepeatScope.VERANSTALTUNG)
            {
               notePaper2 = qc.getHeadingNoteFor(language);
            }

            heading.setText(language, new StringTriple(qc.getFormat(language), null, null));
            heading.setNotePaper(language, text);
            heading.setNoDdvariableText(language, notePaper2);
         }
         heading.setOnlineBreak(qc.getOnlineBreak());
         heading.setDefaultLayout(qc.getFlagsValue());
         heading.setHtmlUnescaped(qc.isHtmlUnescaped());
         heading.setDisplayOptions(qc.getDisplayOptions());
         heading.save();

         // With a heading, the block's name is stored only in the heading row, and the block
         // itself keeps no name.
         qb.setName((String) null);
      }
      else
      {
         if (heading != null)
         {
            log.log(Level.FINE, "Heading obsolete.");
            heading.delete();
         }
         qc.setHeadingId((Integer)null);
      }


      if (qc.hasIntro())
      {
         Overlay intro = qc.getIntro();
         String introText = intro.getIntroduction();
         Frage dbIntro = null;
         if (intro.getFrageId() != null)
            dbIntro = Frage.loadFromDB2(intro.getFrageId());
         // An intro with empty text removes any stored intro row instead of writing one.
         if (!Stuff.isEmpty(introText))
         {
            if (dbIntro == null)
            {
               log.log(Level.FINE, "New intro.");
               dbIntro = Frage.createExplanation(introText, qb, ++sortIndex, Boolean.FALSE);
               intro.setFrageId(dbIntro.getRecordId());
            }
            else
            {
               dbIntro.setTextRep(introText);
               dbIntro.setOrder(++sortIndex);
            }
            for (Language language : qc.getLanguages())
            {
               dbIntro.setText(language, new StringTriple(intro.getFormat(language), null, null));
            }

            dbIntro.setOnlineBreak(qc.getOnlineBreak());
            dbIntro.setDefaultLayout(qc.getFlagsValue());
            dbIntro.setHtmlUnescaped(qc.isHtmlUnescaped());
            dbIntro.setDisplayOptions(qc.getDisplayOptions());
            // The alignment of the introduction, which Overlay.applyFrage reads back.
            dbIntro.setPaperAlignment(intro.getIntroAlignment());

            dbIntro.save();
         }
         else
         {
            if (dbIntro != null)
            {
               log.log(Level.FINE, "Intro obsolete.");
               dbIntro.delete();
            }
            intro.setFrageId((Integer)null);
         }
         
         // These block attributes come from the intro, whatever the text is.
         qb.setRepeatScope(intro.getScope());
         qb.setAttribute(QuestionBlockAttribute.BATTERY_LAYOUT, intro.getLayout().getCode());
         qb.setAttribute(QuestionBlockAttribute.QUESTION_INTRO_NOTE_PAPER, intro.getNotePaper(Language.getDefaultLanguage()));
         qb.setAttribute(QuestionBlockAttribute.QUESTION_INTRO_NUMBER_PAPER, intro.getNumberPaper());
      }

      saveElements(qc, qb, Integer.valueOf(sortIndex), progressStart, progressEnd);

      // Filters are added after saveElements, because that call resets the block's filters.
      // Questions whose toFilter returns null add none.
      for (int i = 0; i < qc.getFilterCount(); i++)
      {
         FilterCondition filter = qc.getQuestion(i).toFilter();
         if (filter != null)
            qb.addFilter(filter);
      }
      qb.save();

      return qb;
   }

   /**
    * Rewrites all children of one block in order. Child blocks and exam parts recurse when
    * modified and are only re-placed otherwise. Plain items are created or updated, and their
    * write may shift the positions of the items after them. Detached items are queued for
    * deletion.
    */
   private static void saveElements(QuestionBlock<?> gruppe, QuestionBlock3 qb, Integer sortIndex, int progressStart, int progressEnd)
   {
      String rubrik = gruppe.getName();
      String text;
      if (rubrik != null)
      {
         text = Messages.getString("saveqc.pr.savingqbwname", rubrik);
      }
      else
      {
         text = Messages.getString("saveqc.pr.savingqbwoname");
      }
      // Children, filters, page breaks and distances are reset and the block is saved before the
      // rewrite, so removed elements drop out (each page break and distance item adds itself again).
      // finishChildren at the end completes the rewrite.
      qb.resetChildren();
      qb.resetFilters();
      qb.resetPageBreaks();
      qb.resetPaperDistances();
      qb.save();
      
      // Tracks the one exam part among this block's children; a second one sets ambiguous.
      QuestionBlock3 exampart = null;
      boolean ambiguous = false;

      for (int j = 0; j < gruppe.getChildCount(); j++)
      {
         
         
         // Counted before the validity check, so skipped items still move progress towards
         // totalItems.
         processedItems++;
         Item<?> f = gruppe.getElement(j);
         
         // An exam part's own isValid is its completeness for the end text; it is saved regardless.
         if (!f.isValid() && !f.isExamPart())
            continue;
         
         if (currentInstance != null)
         {
            // Negative band bounds turn progress off for this call.
            if ((progressStart >= 0) && (progressEnd >= 0))
               currentInstance.fireProgress(processedItems, totalItems, progressStart, progressEnd, title, text);
         }

         if (f.isQuestionBlock())
         {
            QuestionBlock2 subgroup = f.asQuestionBlock();
            // positions are shifted by one unless running as Frida
            int filterOffset = Initializer.isFrida() ? 0 : 1;
            // Example: j=2, sortIndex=1 and offset 1 give place 4.
            int k = j + sortIndex.intValue() + filterOffset;
            if (f.isModified())
            {
               QuestionBlock3 m = saveQuestionBlock(subgroup, qb, Integer.valueOf(k), progressStart, progressEnd);
               if (subgroup.getDbId() == null)
                  subgroup.setDbId(m.getId());
            }
            else
            {
               // An unmodified block is only moved to its new place, which requires a stored DB
               // ID.
               QuestionBlock3 m = QuestionBlock3.load(subgroup.getDbId().intValue());
               m.setPlace(k);
               m.save();
            }
         }
         else if ((f.isExamPart()) || (f.isVignette()))
         {
            BaseQuestion<?> qc;
            if (f.isExamPart())
               qc = f.getExamPart();
            else
               qc = f.getVignetteInfo();

            QuestionBlock3 m;
            if (f.isModified())
            {
               // Exam parts and vignettes always use offset 1, in Frida mode too.
               m = saveExamPart(qc, qb, Integer.valueOf(j + sortIndex.intValue() + 1), progressStart, progressEnd);
               if (qc.getDbId() == null)
                  qc.setDbId(m.getId());
            }
            else
            {
               m = QuestionBlock3.load(qc.getDbId().intValue());
               m.setPlace(j + sortIndex.intValue() + 1);
               m.save();
            }
            
            if (f.isExamPart())
            {
               if (exampart == null)
               {
                  exampart = m;
               }
               else
               {
                  ambiguous = true;
               }
            }
         }
         else
         {
            Integer id = f.getDbId();

            Frage frage = null;
            Frage frage2 = null;

            int filterOffset = !Initializer.isFrida() ? 1 : 0;
            if (id == null)
            {
               if (log.isLoggable(Level.FINE))
               {
                  log.log(Level.FINE, "Creating new Frage for " + f);
               }
               // createFrage may return null; then no ID is stored and nothing is written for the
               // item.
               frage = f.createFrage(qb, j + sortIndex.intValue() + filterOffset);
               if (frage != null)
                  f.setDbId(frage.getRecordId());
               if ((f.getScaledInfo() != null) && (f.getScaledInfo().hasSecondaryScale()))
               {
                  // A second scale gets a question row of its own at position 0, and its ID is
                  // stored as the scale's plan number.
                  frage2 = f.getScaledInfo().createAnswerWith(frage, qb, 0);
                  f.getScaledInfo().setPlanNumber(frage2.getRecordId());
               }
            }
            else
            {
               // An existing row is loaded and refreshed, so the writes below start from its
               // stored state.
               frage = Frage.loadFromDB2(id);
               frage.refresh();
               if ((f.getScaledInfo() != null) && (f.getScaledInfo().hasSecondaryScale()))
               {
                  Integer id2 = f.getScaledInfo().getPlanNumber();
                  // A secondary scale without a stored plan number gets a new row, as for a new
                  // item.
                  if (id2 != null)
                  {
                     frage2 = Frage.loadFromDB2(id2);
                     frage2.refresh();
                  }
                  else
                  {
                     frage2 = f.getScaledInfo().createAnswerWith(frage, qb, 0);
                     f.getScaledInfo().setPlanNumber(frage2.getRecordId());
                  }
               }
               if (f.isFormula())
               {
                  FormulaQuestion input2 = (FormulaQuestion)f;
                  // Only locked formula questions add their owner's ID for the recalculation after
                  // the run.
                  if (input2.isLocked())
                  {
                     elementIdsToDelete.add(input2.getOwner().getDbId());
                  }
               }
            }

            if (frage != null)
            {
               if (f.getScaledInfo() != null)
               {
                  // setValueIn3 returns how many extra places it used, and sortIndex grows by
                  // that amount. Example: j=2, sortIndex=1, offset 1 writes at place 4; a return
                  // of 2 moves the next item's place from 5 to 7.
                  sortIndex = Integer.valueOf(sortIndex.intValue() + f.getScaledInfo().setValueIn3(qb, frage, frage2, j + sortIndex.intValue() + filterOffset));
               }
               else
               {
                  sortIndex = Integer.valueOf(sortIndex.intValue() + f.writeToFrage(qb, frage, j + sortIndex.intValue() + filterOffset));
               }
               // The secondary row is saved together with the main row.
               frage.save();
               if (frage2 != null)
                  frage2.save();
            }
         }
      }
      
      // With exactly one exam part here, its minimum pass points attribute is cleared.
      if ((exampart != null) && (!ambiguous))
      {
         exampart.setAttribute(QuestionBlockAttribute.KLAUS_EXAMPART_MIN_PASS_POINTS, (String) null); 
         exampart.save();
      }
      
      // Detached items are walked from last to first and deleted by execute only after every
      // catalog has been saved.
      for (int j = gruppe.getDetachedCount() - 1; j >= 0; j--)
      {
         Item<?> f = gruppe.getDetached(j);
         pendingElements.add(f);
      }
      qb.save();
      // Called after the final save to complete the children rewrite.
      qb.finishChildren();
   }

   /**
    * Loads the block by its stored ID, or creates one under parent with default values (place 0,
    * VERANSTALTUNG) that the callers then overwrite. A new block's ID is stored on the model at
    * once.
    */
   private static QuestionBlock3 findOrCreateContainer(QuestionBlock<?> gruppe, @NotNull QuestionBlock3 parent)
   {
      QuestionBlock3 qb;
      if (gruppe.getDbId() != null)
      {
         qb = QuestionBlock3.load(gruppe.getDbId().intValue());
      }
      else
      {
         qb = QuestionBlock3.create(new QuestionBlockDescriptor(null, parent, 0, false, false, RepeatScope.VERANSTALTUNG));
         gruppe.setDbId(qb.getId());
      }
      return qb;
   }

   @Override
   public String getName()
   {
      return Messages.getString("saveqc.ti");
   }

   @Override
   public DuplexMode progressDialogLevel()
   {
      // The task shows a progress dialog of the SINGLE level.
      return DuplexMode.SINGLE;
   }

   public void setCatalogsToSave(Collection<Survey> catalogsToSave)
   {
      // Marks the run as started. This call must come before execute, or the static helpers fire
      // no progress.
      currentInstance = this;
      this.catalogsToSave.clear();
      this.catalogsToSave.addAll(catalogsToSave);
   }

   public void setCatalogsToDelete(List<Survey> catalogsToDelete)
   {
      // Passing null means no catalog is deleted.
      this.catalogsToDelete = catalogsToDelete;
   }


}
