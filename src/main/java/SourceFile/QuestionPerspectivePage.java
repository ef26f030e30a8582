package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Zeigt alle Daten in der Perspektive von Fragen an bzw. erlaubt dort Bearbeitungen.
 */
public class QuestionPerspectivePage extends QuestionCatalogPanel
{
   private static final Logger LOGGER4 = Logger.getLogger(QuestionPerspectivePage.class.getName());
   protected TranslationView i18nTab;
   private final static ActionTask catalogCheckAction = new CatalogAssignmentCheck();
   private final static ActionTask reloadAction = new SaveCatalogAssignmentAction();
   
   /**
    * The tab list depends on enabled features; createOverviewView must come last so every added view is
    * installed.
    */
   @Override
   protected void initViews()
   {
      views.add(new StructureView(this));
      if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
      {
         views.add(new OnlineView(this));
      }
      if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES))
      {
         views.add(new PaperView(this));
      }
      if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
      {
         // Kept in a field so createPrintLayout can return it; it stays null when the feature is
         // disabled.
         i18nTab = new TranslationView(this); 
         views.add(i18nTab);
      }
      views.add(new IndicatorView(this));
      views.add(new AnswerWeightsView(this));
      if (Initializer.isFeatureAllowed(Feature.FILTER_QUESTIONS))
      {
         views.add(new FilterView(this));
      }
      views.add(new CodeplanView(this));
      views.add(new AnswerRangeEditor(this, false));
      createOverviewView();
   }

   @Override
   protected TranslationView createPrintLayout()
   {
      return i18nTab;
   }

   /**
    * With no objects, a new survey is created, selected and shown as the only entry.
    */
   @Override
   protected void onEmpty()
   {
      Survey s = Survey.create(false);
      addCatalog(s);
      setCatalogs(Arrays.asList(s));
   }
   

   @Override
   public String getShortTitle()
   {
      return Messages.getString("questorpro.questionpersp.bt", new Object[0]);
   }

   @Override
   public String getDescription()
   {
      return Messages.getString("questorpro.questionpersp.tt", new Object[0]);
   }

   @Override
   public String getTitle()
   {
      return Messages.getString("questorpro.questionpersp.tt", new Object[0]);
   }
   
   @Override
   public void refresh()
   {
      // The reload action is queued before the base refresh runs.
      activateView();
      super.refresh();
   }
   
   protected void activateView()
   {
      ActionRunner.enqueueAction(reloadAction);
   }

   @Override
   public ActionTask createAction()
   {
      return new CloseAfterRunAction(this);
   }

   /** The perspective's own leave task: it saves the open catalogs. */
   ActionTask createSaveAction()
   {
      return super.createAction();
   }

   
   protected void deactivateView()
   {
      ActionRunner.enqueueAction(catalogCheckAction);
   }
}
