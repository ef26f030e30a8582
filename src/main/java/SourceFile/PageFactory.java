/*
 * Central singleton of the stapling view: it owns the page loader, the navigator, the cached
 * recognition data and the view panels, and it drives the staple-and-show cycle. startStapleTask
 * runs a StapleTask over the loaded pages. When that task finishes, its result is copied into the
 * loader, BuildViewTask fills the views, and the leftover pages get their clustered flag. User
 * actions such as ignoring pages or adding blank missing pages change page data and then staple
 * again. In headless mode tasks run inline; otherwise ActionRunner queues them.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * haltet alles zusammen.
 */
public class PageFactory
{
  static final Logger LOGGER = Logger.getLogger( PageFactory.class.getName() );

  static final Comparator<ImgRecPair> NAME_COMPARATOR = new NullSafeNameComparator();

  /**
   * Cache of parsed rec files keyed by file; pageOf, loadPage and evictPage all go through it, and
   * reset clears it.
   */
  CachingRecoDataFetcher fetcher = new CachingRecoDataFetcher();
  private static PageFactory instance;
  private static boolean headless;
  ClusterOverview clusterOverview;

  private NavigationPanel navigationPanel;
  private PageView pageView;
  private ProblemPanel problemPanel;

  FileNavigator navigator = new FileNavigator();

  List<PageOverviewTab> tabs = new ArrayList<>();
  StapleTask stapleTask;
  private ClusterView clusterView;
  ViewRegistry viewRegistry;

  final ClusterLoader clusterLoader = new ClusterLoader( this );
  /** The loader seen as the source of all pages (CompleteCluster reads the page order from it). */
  final ClusterLoader pageSource = clusterLoader;

  /**
   * Remembers each page's clustered flag as first read, then the latest value set, so setClustered
   * moves stage counts only on a real change.
   */
  private final Map<File, Boolean> clusterFlags = new HashMap<>();

  /**
   * Only the first call builds and initialises the instance; later calls return it and ignore
   * their arguments.
   */
  public static PageFactory create( final ClusterView pClusterView, ViewRegistry viewRegistry )
  {
    if ( instance == null )
    {
      instance = new PageFactory( pClusterView, viewRegistry );
      instance.init();
    }
    return instance;
  }

  public static PageFactory getInstance()
  {
    return instance;
  }

  private PageFactory( final ClusterView pClusterView, ViewRegistry viewRegistry )
  {
    clusterView = pClusterView;
    this.viewRegistry = viewRegistry;
  }

  /**
   * Dropping the staple task makes the finished listener of any older task see a different
   * stapleTask and return without effect.
   */
  public static void reset()
  {
    if ( instance == null )
      return;
    instance.fetcher.clearCache();
    instance.clusterLoader.reset();
    instance.clusterFlags.clear();
    instance.stapleTask = null;
  }

  private static AbstractRecognizedPage loadPage( final File pFile )
  {
    return getInstance().fetcher.fetchRecData( pFile );
  }

  public static AbstractRecognizedPage pageOf( final ImgRecPair pair )
  {
    return loadPage( pair.getRecFile() );
  }

  static void evictPage(ImgRecPair pair)
  {
    getInstance().fetcher.removeFromCache( pair.getRecFile() );
  }

  List<PageOverviewTab> getOverviewTabs()
  {
    // BuildViewTask refreshes the tabs and reports progress in this order.
    return List.of( pageView, clusterOverview, navigationPanel );
  }

  private void init()
  {
    final KeyBindings keyBindings = new KeyBindings( clusterView );
    navigationPanel = new NavigationPanel( keyBindings );
    clusterOverview = new ClusterOverview();
    pageView = new PageView( headless );
    problemPanel = new ProblemPanel();
  }

  private void refreshAfterStaple()
  {
    // The result view is shown at once; its contents are rebuilt when the new staple task
    // finishes.
    startStapleTask();
    if ( !headless )
      clusterView.showResults();
  }

  public void setClusterView( final ClusterView clusterView )
  {
    this.clusterView = clusterView;
  }

  public void setViewRegistry( final ViewRegistry pViewRegistry )
  {
    viewRegistry = pViewRegistry;
  }

  private void onStapleFinished()
  {
    // The staple result goes into the loader before the tabs are rebuilt, because BuildViewTask
    // reads the clusters from it.
    clusterLoader.loadFrom( stapleTask );
    tabs.clear();
    runTask( new BuildViewTask( this ) );
  }

  public void addMissingPages()
  {
    // computeStatus returns null only for a page in an assigned, incomplete cluster whose missing
    // pages are not all created yet.
    if ( computeStatus() != null )
      return;
    final Cluster cluster = currentCluster();
    final ImgRecPair current = currentPage();
    // With ready pages the cluster reports what it lacks overall; otherwise it is asked for the
    // pages remaining relative to the current one.
    final List<Integer> list = isFromReady() ? cluster.getMissingPages() :
        cluster.getRemainingPages( current );
    if ( list.isEmpty() )
      return;

    createAndRecognize( list, current.getRecHash(), pageOf( current ) );
  }

  public void addMissingPagesFromCurrent()
  {
    if ( computeStatus() != null )
      return;
    final Cluster cluster = currentCluster();
    final ImgRecPair current = currentPage();
    final List<Integer> list = cluster.getMissingPages();
    if ( list.isEmpty() )
      return;

    final AbstractRecognizedPage page = pageOf( current );
    // Takes the first missing number above the current page's number and falls back to the first
    // one: with missing 2, 5 and 7, page 4 yields 5 and page 8 yields 2.
    createAndRecognize( List.of(
        StreamEx.of( list ).findFirst( nr -> nr > page.getPage() ).orElse( list.get( 0 ) ) ),
        current.getRecHash(), page );
  }

  /**
   * Builds blank pages for the given page numbers. It takes the questionnaire PDF, which the pro
   * variant prints to a temp file and the other variant loads from the database. It extracts the
   * listed pages as TIFF images into the image stage directory, recognizes them, adds the new
   * pairs to the loader and staples again. Data or IO errors are only logged.
   */
  private void createAndRecognize( final List<Integer> pList, final String pHash, final AbstractRecognizedPage pPage )
  {
    final int id = pPage.getId();
    final Participant questorParticipant = pPage.getQuestorParticipant();
    try
    {
      final File pdf;
      if ( Initializer.isQuestorPro() )
      {
        pdf = TempFiles.createTempFile( "dummyquest", ".pdf" );
        new PaperXmlPrintTask( id, pdf, questorParticipant ).execute();
      } else
      {
        final AnswerDao quest = AnswerDao.loadFromDB2( id );
        pdf = quest.getPdf();
      }

      final File imgDir = Application.getScanDirectories().
          getDir( ProcessingStage.IMAGE );
      if ( imgDir == null )
        throw new IllegalStateException( "Cannot create image if there is no place to save them." );
      final String filePattern = buildPageNamePattern( pHash );
      final TiffExtractTask extractTask = new TiffExtractTask( pdf,
          pList, imgDir, filePattern );
      extractTask.execute();
      final List<File> outputFiles = extractTask.getOutputFiles();

      final RecognitionTask task = new RecognitionTask();
      task.setRecFilter( new PageIdFilter() );
      task.setImageFiles( outputFiles );
      if ( Initializer.isQuestorPro() )
        task.setFormSettings( BarcodeChecker.getInstance() );

      task.execute();

      clusterLoader.addPages( toRecPairs( outputFiles ) );
      refreshAfterStaple();
    } catch ( DataException | IOException ex )
    {
      LOGGER.log( Level.SEVERE, "while creating and recognizing missing pages " + id, ex );
    }
  }

  /**
   * Example: "scan7" gives "scan7_heftenleer$$pageno$$.tif". A hash that already carries the
   * "_heftenleer" suffix is cut back first, so the suffix does not stack. Callers fill the page
   * number with Stuff.replaceVariable under the name pageno.
   */
  static String buildPageNamePattern( String hash )
  {
    if ( hash.contains( "heftenleer" ) )
      hash = hash.substring( 0, hash.indexOf( "_heftenleer" ) );
    return String.format( "%s_%s$$pageno$$.%s", hash, "heftenleer", "tif" );
  }

  /**
   * Pairs each new image with a rec file of the same base name in the need-cluster directory.
   */
  private static List<ImgRecPair> toRecPairs( final List<File> pOutputFiles )
  {
    final File recDir = Application.
        getScanDirectories().getDir( ProcessingStage.NEED_CLUSTER );

    return StreamEx.of( pOutputFiles ).
        map( img -> new ImgRecPair( img,
            new File( recDir,
                ScanInputFileSetting.getNameWithoutExtension( img ) + ".rec" ) ) ).toList();
  }

  public void refreshCorners()
  {
    final PreviewHolder viewer = getViewer( Alignment2.CENTER );

    final AbstractRecognizedPage oldData = pageOf( viewer.getRecFile() );
    oldData.invalidateCorners();
    viewRegistry.stop();

  }

  /**
   * @return null == all is ok
   */
  public String checkSinglePages()
  {
    try
    {
      RecFile.groupPagesStrict( getPages() );
      return null;
    } catch ( DataException ex )
    {
      return ex.getMessage();
    }
  }

  public void forceSinglePages()
  {
    final ActionTask task = new ForceSinglePagesTask( this );
    // Stapling restarts through the finished listener, only after every page is marked.
    task.setFinishedListener( this::startStapleTask );
    runTask( task );
  }

  public void toggleIgnoreCurrent()
  {
    final PreviewHolder viewer = getViewer( Alignment2.CENTER );
    if ( !isPageUsable( viewer.getRecFile() ) )
      return;
    toggleIgnored( viewer.getRecFile() );
    refreshAfterStaple();
  }

  public void ignoreUpTo()
  {
    // Ignores each page from the start of the current cluster, or of the unclustered list, up to
    // and including the centre page. A page that is not found gives index -1, and then nothing is
    // ignored.
    final ImgRecPair page = getViewer( Alignment2.CENTER ).getRecFile();
    int curInd = getClusterIndex();
    List<Cluster> clusters = clusterLoader.getClusters();
    if ( curInd > -1 && curInd < clusters.size() )
    {
      int endIndex = clusters.get( curInd ).indexOf( page );
      for ( int i = 0; i <= endIndex; i++ )
      {
        ignorePage( clusters.get( curInd ).getPage( i ) );
      }
    } else
    {
      List<ImgRecPair> nonClustered = clusterLoader.getUnclustered();
      int endIndex = nonClustered.indexOf( page );
      for ( int i = 0; i <= endIndex; i++ )
      {
        ignorePage( nonClustered.get( i ) );
      }
    }
    refreshAfterStaple();
  }

  private void ignorePage( final ImgRecPair page )
  {
    // Only pages not yet ignored are flipped, so already ignored pages stay ignored.
    if ( !pageOf( page ).isIgnored() )
      toggleIgnored( page );
  }

  private void toggleIgnored( @NotNull final ImgRecPair pFile )
  {
    if ( !isPageUsable( pFile ) )
      return;
    final ScanDirectories scanDirectories = Application.
        getScanDirectories();
    final File file = pFile.getRecFile();
    final AbstractRecognizedPage oldData = loadPage( file );
    // The stage is read before the flag flips, so moveCount can shift the page's count from its
    // old stage to the new one.
    final ProcessingStage state = ScanDirectories.stateOf( oldData );
    oldData.setIgnored( !oldData.isIgnored() );
    try
    {
      RecFile.writeRecoPage( file, oldData );
      scanDirectories.moveCount( state, ScanDirectories.stateOf( oldData ) );
      viewRegistry.refreshAll();
    } catch ( IOException e )
    {
      ErrorReporter.handle( Messages.getString( "reco.er.could.not.save.reco.result.file", file ),
          null, false, null, PageFactory.class );
    }
  }

  /**
   * Sets the clustered flag of the given pages and moves their counts between the processing stages.
   */
  void setClustered( @NotNull final List<ImgRecPair> files, final boolean clustered )
  {
    final ScanDirectories scanDirectories = Application.
        getScanDirectories();
    for ( final ImgRecPair pair : files )
    {
      File file = pair.getRecFile();
      AbstractRecognizedPage oldData = pageOf( pair );
      // Example: a page read as clustered and then set to false moves its count once. A second
      // call with false finds false in the map and moves nothing.
      Boolean wasClustered = clusterFlags.computeIfAbsent( file, f -> oldData.getIsClustered() );
      if ( wasClustered != clustered )
      {
        // Restoring the remembered value first makes stateOf report the stage the page is counted
        // in, even if the cached data's flag differs.
        oldData.setIsClustered( wasClustered );
        final ProcessingStage state = ScanDirectories.stateOf( oldData );
        oldData.setIsClustered( clustered );
        clusterFlags.put( file, clustered );
        scanDirectories.moveCount( state, ScanDirectories.stateOf( oldData ) );
      }
    }
    viewRegistry.refreshAll();
  }

  public boolean isFromReady()
  {
    return clusterLoader.fromReady;
  }

  public void reinit( final ViewRegistry registry )
  {
    reset();
    viewRegistry = registry;
    // Returns without touching the view when no pages could be loaded.
    if ( !startStapleTask() )
      return;
    clusterView.showResults();
    navigator.navigate( NavDirection.INIT );
  }

  public boolean startStapleTask()
  {
    // Null means loading failed or was refused, so no task starts.
    List<ImgRecPair> pRecs = getPages();
    if ( pRecs == null )
      return false;
    final StapleTask task = StapleTask.create( FillMode2.NO_FILLING, pRecs );
    stapleTask = task;
    task.setFinishedListener( () -> {
      // A newer staple or a reset replaced this task, so its result is no longer wanted.
      if ( stapleTask != task )
        return;
      onStapleFinished();
      // Leftover pages are flagged clustered only when the staple run did not succeed.
      setClustered( task.getRemaining(), !task.isSucceeded() );
      if ( !headless )
        EventQueue.invokeLater( () -> clusterView.revalidate() );
    } );
    runTask( stapleTask );
    return true;
  }

  private void runTask( final ActionTask pTask )
  {
    // Headless runs execute and fire the finished event inline, so listeners such as
    // onStapleFinished run before runTask returns; any failure becomes an AssertionError.
    if ( headless )
    {
      try
      {
        pTask.execute();
        pTask.fireFinishedEvent();
      } catch ( Throwable e )
      {
        throw new AssertionError( e );
      }
    } else
    {
      ActionRunner.enqueueAction( pTask );
    }
  }

  public void navigate( final NavDirection pDirection )
  {
    navigator.navigate( pDirection );
    refreshViews();
  }

  public void selectIndex( final int pIndex )
  {
    navigator.select( pIndex );
    refreshViews();
  }

  /**
   * BuildViewTask calls this when stapling did not succeed, so the user lands on the first cluster
   * that needs work.
   */
  void navigateNextProblem()
  {
    navigator.navigate( NavDirection.NEXT_PROBLEM );
    refreshViews();
    navigationPanel.setSelectionEnabled( navigator.canGoPrevious(), navigator.canGoNext() );
  }

  /**
   * Pushes the navigator's three-page window to the page view and cluster overview, then derives
   * the status text and button states from the current page.
   */
  void refreshViews()
  {
    pageView.setPages( navigator.getWindow() );
    clusterOverview.showPages( navigator.getWindow(), navigator.getClusterIndex() );
    final String status = computeStatus();
    if ( status != null )
    {
      navigationPanel.setStatus( status );
    } else
    {
      navigationPanel.clearStatus();
    }
    navigationPanel.setSelectionEnabled( navigator.canGoPrevious(), navigator.canGoNext() );

    ImgRecPair recFile = navigator.getCurrent();
    navigationPanel.setButtonsEnabled( isPageUsable( recFile ),
        pageOf( recFile ).isIgnored() );
    navigationPanel.setMergeEnabled( canMerge() );
  }

  @Nullable
  private String computeStatus()
  {
    // The checks run in order, and the first that applies gives the message: ignored page, page
    // outside a cluster, unassigned cluster, complete cluster, all missing pages already on disk.
    int curInd = getClusterIndex();
    final ImgRecPair current = currentPage();
    if ( pageOf( current ).isIgnored() )
      return "Die gewählte Seite ist ignoriert.";
    if ( curInd >= getClusters().size() || curInd < 0 )
      return "Die gewählte Seite ist nicht Teil eines Bogens.";
    final Cluster cluster = getClusters().get( curInd );
    if ( cluster.isUnassigned() )
      return "Die gewählte Seite ist nicht Teil eines Bogens.";
    final List<Integer> list =
        isFromReady() ? cluster.getMissingPages() : cluster.getRemainingPages( current );
    if ( list.isEmpty() )
      return "Es können keine leeren Seiten hinzugefügt werden, da dieser Fragebogen bereits vollständig ist.";
    final String hash = current.getRecHash();
    // Each missing page number becomes its expected image name in the image stage directory.
    if ( StreamEx.of( list ).allMatch(
        i -> pageFileExists( i, Stuff.replaceVariable( buildPageNamePattern( hash ), "pageno", String.valueOf( i ) ) ) ) )
    {
      return "Die fehlenden Seiten dieses Fragebogens wurden bereits erstellt.";
    }
    return null;
  }

  public static boolean pageFileExists( final int pInt, final String pPageNamePattern )
  {
    final String pageName = Stuff.replaceVariable( pPageNamePattern, "pageno", String.valueOf( pInt ) );
    return new File( Application.getScanDirectories().getDir( ProcessingStage.IMAGE ), pageName ).exists();
  }

  private boolean isPageUsable( final ImgRecPair page )
  {
    AbstractRecognizedPage recPage1 = pageOf( page );
    if ( recPage1 == null )
      return false;
    // An ignored page stays usable only when it has no correction reason; missing page data counts
    // as unusable.
    return !recPage1.isIgnored() || recPage1.getPageNeedsCorrectionReason() == null;
  }

  private boolean canMerge()
  {
    final ImgRecPair current = currentPage();
    List<Cluster> clusters = getClusters();
    int curInd = getClusterIndex();
    // Inside a cluster, merging is allowed when any page from the cluster start through the
    // current one is not ignored; among unclustered pages only the current page is checked.
    if ( curInd > -1 && curInd < clusters.size() )
    {
      int endIndex = clusters.get( curInd ).indexOf( current );
      for ( int i = 0; i <= endIndex; i++ )
      {
        if ( !pageOf( clusters.get( curInd ).getPage( i ) ).isIgnored() )
        {
          return true;
        }
      }
    } else
    {
      if ( !getUnclustered().isEmpty() )
      {
        int index = getUnclustered().indexOf( current );
        if ( index >= 0 )
        {
          if ( !pageOf( getUnclustered().get( index ) ).isIgnored() )
            return true;
        }
      }
    }
    return false;
  }

  public JComponent getClusterComponent()
  {
    return clusterOverview.getComponents().get( 0 );
  }

  public Map<Alignment2, JComponent> getPageViewers()
  {
    return pageView.getComponents();
  }

  public JComponent getNavigationComponent()
  {
    return navigationPanel.getComponents().get( 0 );
  }

  public List<JComponent> getPageComponents()
  {
    return pageView.getComponentList();
  }

  public ProblemPanel getProblemPanel()
  {
    return problemPanel;
  }

  private void updateProblem( final String pHtml, final boolean pButtonVisible )
  {
    problemPanel.setContent( pHtml );
    problemPanel.setNextProblemVisible( pButtonVisible );
  }

  List<ImgRecPair> getPages()
  {
    return clusterLoader.getPages();
  }

  @NotNull
  List<ImgRecPair> getUnclustered()
  {
    return clusterLoader.getUnclustered();
  }

  @NotNull
  protected List<Cluster> getClusters()
  {
    return clusterLoader.getClusters();
  }

  private int getClusterIndex()
  {
    return navigator.getClusterIndex();
  }

  Cluster currentCluster()
  {
    // Throws for unclustered pages, whose clusterIndex is -1; addMissingPages calls it only after
    // computeStatus has ruled that out.
    return getClusters().get(
        navigator.getClusterIndex() );
  }

  ImgRecPair currentPage()
  {
    // The current page is read from the centre viewer, not from the navigator.
    return getViewer( Alignment2.CENTER ).getRecFile();
  }

  PreviewHolder getViewer( final Alignment2 pAlignment2 )
  {
    return pageView.getViewer( pAlignment2 );
  }

  public static Color[] getBoxColors(ImgRecPair pRecFile)
  {
    // Ignored pages get the ignored text colour. Any other page, and a missing pair or missing
    // page data, gets the border colour; both cases use the text background.
    if(pRecFile != null)
    {
      AbstractRecognizedPage recPage = PageFactory.pageOf( pRecFile );
      if(recPage != null && recPage.isIgnored() )
        return new Color[] {PageColors.textBackground, PageColors.ignoredTextColor};
    }
    return new Color[] {PageColors.textBackground, PageColors.borderColor};
  }

  public void setViewBounds(Rectangle pRectangle)
  {
    pageView.setViewBounds(pRectangle);
  }

  public static void paintPage( ImgRecPair pRecFile, AnnotatedPageView pViewer )
  {
    // Clears the viewer when there is no pair or no page data for it.
    if(pRecFile != null)
    {
      AbstractRecognizedPage recPage = PageFactory.pageOf( pRecFile );
      if(recPage != null)
      {
        pViewer.showPage(pRecFile, recPage );
        return;
      }
    }
    pViewer.clearPage();
  }

  /**
   * Same as {@link #paintPage(ImgRecPair, AnnotatedPageView)}, for a viewer that was resized.
   */
  public static void updateView( ImgRecPair pRecFile, AnnotatedPageView pViewer )
  {
    paintPage( pRecFile, pViewer );
  }

  public void updateZoomOut()
  {
    final int level = pageView.zoomOut();
    // Each flag turns off at one end of the zoom range, level 0 or level 5.
    navigationPanel.setNavigationEnabled( level > 0, level < 5 );
  }

  public void updateZoomIn()
  {
    final int level = pageView.zoomIn();
    navigationPanel.setNavigationEnabled( level > 0, level < 5 );

  }

  public RecFileSortTask createSortTask()
  {
    // There is no sort task before a staple run, since ClusterRecFileSortTask reads the staple
    // task's clusters and pages.
    if(stapleTask == null)
      return null;

    return new ClusterRecFileSortTask( this );
  }
}
