/*
 * Serves as the main window, which holds the open evaluation in currentEval and keeps cached data
 * in step with it. Opening sets the field and reloads course, area and catalog data. Switching
 * goes through a SwitchEvalAction handed to openDefaultPerspective. Selection dialogs, from the
 * menu or at startup, pass their choice to onDatabaseChanged, which switches only when the choice
 * differs from the open evaluation. loadPerspectives rebuilds the menu bar, and three abstract
 * predicates decide which evaluation entries a subclass offers. Perspective lists, the header
 * panel and the scan directories are created on first request.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.jetbrains.annotations.Nullable;

/**
 * Hauptfenster, das eine Evaluation öffnet und zwischen Evaluationen wechselt.
 */
public abstract class EvaluationWindow extends Application
{
   private static final Logger logger= Logger.getLogger(EvaluationWindow.class.getName());

   /**
    * Created by the first call to createFirstPerspective and returned again on later calls.
    */
   protected MainScreenContent panel;
   /**
    * Created empty by createSubordPerspectives; every later call returns this same list, so
    * callers share and may fill it.
    */
   protected List<AbstractTilePanel> evalItems;
   /**
    * Created empty by createSpecialPerspectives; every later call returns this same list.
    */
   protected List<AbstractTilePanel> otherItems;

   /**
    * Package-visible so that SwitchEvalAction can replace it. getDefaultProject returns null while
    * it is null.
    */
   Evaluation currentEval;

   /**
    * Built on the first call to getDefaultHli.
    */
   private ScanDirectories statusTracker;

   protected EvaluationWindow(User user)
   {
      super(user);
   }

   @Override
   public void openDatabase(Evaluation t)
   {
      // Assigned before refreshEvaluation, which reads it.
      currentEval = t;

      // Passing null makes refreshEvaluation treat the area as new and reload all area data.
      refreshEvaluation(null);
   }

   @Override
   public void start()
   {
      super.start();

      // Extensions hear about the evaluation only after the base start has run.
      Initializer.getExtensions().evaluationOpened(currentEval);
   }

   /**
    * Reloads settings for the current evaluation and refreshes its question catalogs. Area-wide
    * data, meaning the settings of unpublished evaluations and the area's persons, is reloaded
    * only when old is null or lies in another area. For example, switching between two evaluations
    * of the same area skips that reload.
    */
   void refreshEvaluation(Evaluation old)
   {
      PaperSettings2.loadCourse(currentEval);

      Area2 area = currentEval.getArea();

      if (old == null || !old.getArea().equals(area))
      {
         PaperSettings2.loadCourse(area.getUnpublishedEvaluations());

         Person.loadAllForFach(area);
      }

      FragenkatalogQuestionCatalog.refreshCatalogsFor(currentEval);
   }

   /**
    * Switches the running evaluation window to the evaluation, see
    * {@link #switchEvaluation(Evaluation)}.
    */
   public static void openEvaluation(Evaluation evaluation)
   {
      ((EvaluationWindow) Application.getInstance()).switchEvaluation(evaluation);
   }

   private void switchEvaluation(Evaluation newEval)
   {
      // currentEval changes only when the action handed over here executes.
      openDefaultPerspective(false, new SwitchEvalAction(this, newEval));
   }

   @Override
   protected MainScreenContent createFirstPerspective()
   {
      if (panel == null)
         panel = new ZensusHeaderPanel(this);

      return panel;
   }

   @Override
   protected File getManualFile()
   {
      // Resolves to the handbuch folder below the program directory, file Unizensus.pdf.
      return new File(new File(Stuff.getProgramDirectory(), "handbuch"), "Unizensus.pdf");
   }

   @Override
   protected DocumentEntry getManualDocument()
   {
      // Returns null when the current area holds no document named Betreuerhandbuch.
      if (DocumentEntry.exists("Betreuerhandbuch", Area2.getCurrent()))
         return DocumentEntry.loadDocument("Betreuerhandbuch", Area2.getCurrent());

      return null;
   }

   @Override
   protected void loadPerspectives()
   {
      // All four menus are built before the bar, and each call replaces menuBar with a fresh bar.
      JMenu dbErrorMenu= clearDbConnectionError();
      JMenu courseMenu= buildPerspectiveLayout();
      JMenu userMenu= createAccountMenu();
      JMenu jHelpMenu= createHelpMenu();

      menuBar= new JMenuBar();

      menuBar.setBorderPainted(false);

      // For example, on macOS with a system preferences handler installed, the Datei menu stays
      // empty and is left out.
      if (dbErrorMenu.getItemCount() > 0)
         menuBar.add(dbErrorMenu);

      menuBar.add(userMenu);

      menuBar.add(courseMenu);
      menuBar.add(createPerspectiveMenu());

      // The expert menu appears only when SwingHelpers.getSuppressDialogs returns true.
      if (SwingHelpers.getSuppressDialogs())
         menuBar.add(showDbConnectionError());

      menuBar.add(jHelpMenu);

      setMenuBarInternal(menuBar);
   }

   @Override
   @Nullable
   protected AboutDialog getAboutProduct()
   {
      return new OptimizedEvaluationProduct();
   }

   /**
    * Builds the menu titled Expert. Its entries open diagnostic dialogs, clear DB statistics, fill
    * data, run test actions such as one that throws on purpose, and dump report parameters.
    */
   protected JMenu showDbConnectionError()
   {
      JMenu jMenu= GuiFactory.createMenu("Expert");

      jMenu.add(new MenuAction("Cheats", new ZensusCheatDialog()));
      jMenu.add(new MenuAction("DB-Statistics", new SqlStatsDialog()));
      jMenu.add(new MenuAction("Clear DB-Stats", e -> Initializer.getDbmsConfig().clearStatistics()));
      jMenu.add(new MenuAction("Daten füllen", new FillDatabaseDialog(this)));
      jMenu.add(new MenuAction("XmlRpc-Client", new XmlRpcClientListener(this)));
      jMenu.add(new MenuAction("Aktive Features", new ActiveFeaturesDialog()));
      jMenu.add(new MenuAction("Die unendliche Aktion", new InfiniteAction()));
      jMenu.add(createProgressDebugItem());
      jMenu.add(new MenuAction("Garbage Collector", e -> MemoryUtil.collectGarbage()));
      jMenu.add(new MenuAction(Messages.getString("filedb.mi.sql"), new SqlAccessDialog()));
      jMenu.add(new MenuAction("Internen Fehler verursachen", new InternalErrorListener(this)));
      jMenu.add(new MenuAction("AbstractView initialization", (e) -> AbstractView.printInitTimes()));
      // The third argument is the current area, read once when the menu is built.
      jMenu.add(new MenuAction("Profillinie/Detail/EWD ausgeben", new DumpProfileAction(this), Area2.getCurrent()));

      jMenu.add(createImageLoaderAction());

      return jMenu;
   }

   /**
    * Builds the Datei menu. Einstellungen is added only when no system preferences handler could
    * be installed, and Beenden only off macOS. The quit handler is installed in every case, so the
    * system quit route also uses the same exit dialog.
    */
   protected JMenu clearDbConnectionError()
   {
      JMenu mnDatei= GuiFactory.createMenu("Datei");

      PreferencesDialog preferencesAction= registerApplication();

      MenuAction menuItemPref= new MenuAction<>("Einstellungen", preferencesAction);

      // Nur ins Menü aufnehmen, wenn kein systemeigener Handler installiert wurde
      if (!DesktopIntegration.installPreferencesHandler(preferencesAction))
         mnDatei.add(menuItemPref);

      ExitDialog beendenAction= new ExitDialog();

      if (!DesktopIntegration.isMac())
         mnDatei.add(new MenuAction("Beenden", beendenAction));

      DesktopIntegration.installQuitHandler(beendenAction);

      return mnDatei;
   }

   /**
    * Subclasses supply the preferences dialog, which serves both the menu entry and the system
    * handler.
    */
   abstract PreferencesDialog registerApplication();

   /**
    * Builds the Evaluation menu. Wechseln is always present, while the properties, delete and
    * create entries depend on createRefreshAction, createContentPanel and setupContentPane
    * respectively.
    */
   JMenu buildPerspectiveLayout()
   {
      JMenu result= GuiFactory.createMenu("Evaluation");

      // Evaluationseigenschaften
      if (createRefreshAction())
      {
         EvaluationPropertiesDialog eigenschaftenDialog= new EvaluationPropertiesDialog();
         eigenschaftenDialog.addSubmitListener((SubmitListener3)() ->

         {
            // Refreshes the perspective components once the properties dialog is submitted.
            refreshPerspectiveComponents(false);
         });

         result.add(new MenuAction("Eigenschaften", eigenschaftenDialog));
      }

      // Evaluation wechseln
      result.add(new MenuAction("Wechseln", (event) ->
      {
         // A new selection dialog is made per click, so each submit listener reads only its own
         // dialog's choice.
         ProjectSelectionDialog dialog= new ProjectSelectionDialog(getUser());
         dialog.addSubmitListener((SubmitListener3)() ->

         {
            onDatabaseChanged(dialog.getSelectedArea());
         });
         ActionRunner.execute(dialog);
      }));

      // Evaluation löschen
      if (createContentPanel())
      {
         // One delete job is shared by every click of this entry. Its reload is suppressed, and
         // when it finishes onStartup asks for another evaluation.
         DeleteEvaluationJob action1= new DeleteEvaluationJob();

         action1.setReloadSuppressed(true);
         action1.setFinishedListener(this::onStartup);

         result.add(new MenuAction("Löschen", (event) ->
         {
            DeleteEvaluationDialog dialog= new DeleteEvaluationDialog(action1, true);

            // The dialog gets the database current at click time, not at menu build time.
            dialog.setDatabase(getDatabase());

            ActionRunner.execute(dialog);
         }));
      }

      // Neue Evaluation anlegen
      if (setupContentPane())
      {
         // Created once; its submit listener queues the creation task, whose completion opens the
         // new evaluation.
         NewEvaluationDialog erstellenProjekt= new NewEvaluationDialog();

         erstellenProjekt.addSubmitListener(new CreateEvalSubmitListener(this, erstellenProjekt));

         result.add(new MenuAction("Neu anlegen", erstellenProjekt));
      }

      return result;
   }

   @Override
   public List<AbstractTilePanel> createSubordPerspectives()
   {
      if (evalItems == null)
         evalItems= new LinkedList<>();

      return evalItems;
   }

   @Override
   public List<AbstractTilePanel> createSpecialPerspectives()
   {
      if (otherItems == null)
         otherItems= new LinkedList<>();

      return otherItems;
   }

   /**
    * @return Ob das Löschen der Evaluation im Menü angeboten wird.
    */
   protected abstract boolean createContentPanel();

   /**
    * @return Ob das Anlegen einer neuen Evaluation im Menü angeboten wird.
    */
   protected abstract boolean setupContentPane();

   /**
    * @return Ob die Eigenschaften der Evaluation im Menü angeboten werden.
    */
   protected abstract boolean createRefreshAction();

   /**
    * Lässt eine Evaluation auswählen; bei Abbruch wird ein Hinweis angezeigt.
    */
   @Override
   protected void onStartup()
   {
      ProjectSelectionDialog action1= new ProjectSelectionDialog(getUser());
      action1.addSubmitListener((SubmitListener3)() ->
      {
         // The choice goes through onDatabaseChanged, which switches unless it is the evaluation
         // already open.
         onDatabaseChanged(action1.getSelectedArea());
      });
      action1.addCancelListener((CancelListener2)() ->
      {
         showMessage(1, "Info", Messages.getString("delete.eval.er.mustchoose.eval"));
      });

      ActionRunner.execute(action1);
   }

   @Override
   public Evaluation getDefaultDatabase()
   {
      return currentEval;
   }

   @Override
   public Area2 getDefaultProject()
   {
      if (currentEval == null)
         return null;

      return currentEval.getArea();
   }

   @Override
   protected void onDatabaseChanged(Evaluation t)
   {
      // Throws NullPointerException if t is null. At startup, with currentEval null, any choice
      // differs and triggers a switch, while picking the open evaluation only refreshes
      // perspectives.
      if (!t.equals(currentEval))
         switchEvaluation(t); // Wechsle in eine andere Evaluation
      else
         refreshPerspectives();
   }

   @Override
   void updateTitle(String value)
   {
      // Reads the evaluation from the shared instance. Example: evaluation WS and value Start give
      // "WS - Start - Zensus 7", with " (Sandbox)" appended in test mode; without an evaluation
      // the result is "Start - Zensus 7".
      String courseText= instance.getDefaultDatabase() == null ? ""
            : instance.getDefaultDatabase().getDisplayName() + " - ";
      String appName= " - Zensus 7";

      if (Initializer.isTestMode())
         appName+= " (Sandbox)";

      setTitle(courseText + value + appName);
   }

   @Override
   public ToolbarPosition createMenuProvider()
   {
      return ToolbarPosition.TOP;
   }

   @Override
   public ActivatableView createNavigationModel()
   {
      return new SummaryPanel();
   }

   @Override
   protected ToolbarTheme createConfig()
   {
      return new ZensusLogo();
   }

   @Override
   boolean allowsExitHook()
   {
      return true;
   }

   @Override
   Function<MainScreenPage, String> getPerspectiveNamer()
   {
      return MainScreenPage::getTitle;
   }

   @Override
   protected DialogHost findProjectInfo(Area2 project)
   {
      // Returns a new-evaluation dialog preset with the given project.
      return new NewEvaluationDialog(project);
   }

   @Override
   public ScanDirectories getDefaultHli()
   {
      // Created on the first call; later calls return the same tracker.
      if (statusTracker == null)
         statusTracker= new ScanDirectories(false, new ScanInputDirSetting());
      return statusTracker;
   }
}
