/*
 * Holds the pages to staple and the result of stapling: the clusters and the pages left outside
 * any cluster. The page list loads lazily on the first getPages call from the clustering source
 * stages, and ready pages are preferred over pages that need correction. loadFrom refills the
 * result lists from a finished staple task, and reset empties everything so the next getPages
 * loads again. The navigator keeps the cluster and unclustered lists by reference, so they are
 * cleared and refilled in place.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Lädt die zu heftenden Seiten aus den Verarbeitungsstufen und hält die gehefteten Bögen und die ungehefteten Seiten.
 */
public class ClusterLoader
{
  private final List<ProcessingStage> stages = ProcessingStage.getClusteringSources();
  private List<ImgRecPair> pages;
  private final List<ImgRecPair> unclustered = new ArrayList<>();
  private final List<Cluster> clusters = new ArrayList<>();

  /**
   * True when the pages came from the ready stage; the loaded order is then kept, and added pages
   * are not sorted by name.
   */
  boolean fromReady;

  public ClusterLoader( PageFactory pageFactory )
  {
  }

  @NotNull
  public List<Cluster> getClusters()
  {
    return clusters;
  }

  @NotNull
  public List<ImgRecPair> getUnclustered()
  {
    return unclustered;
  }

  public List<ImgRecPair> getPages()
  {
    // Null until the first load and again after reset. It stays null when loading fails or a mixed
    // batch is refused, and startStapleTask treats that as nothing to staple.
    if ( pages == null )
      loadPages();
    return pages;
  }

  void loadFrom( final StapleTask pStapleTask )
  {
    clusters.clear();
    clusters.addAll( pStapleTask.getClusters() );
    unclustered.clear();
    unclustered.addAll( pStapleTask.getRemaining() );
  }

  void reset()
  {
    unclustered.clear();
    pages = null;
    clusters.clear();
  }

  void addPages( final List<ImgRecPair> pPairs )
  {
    pages.addAll( pPairs );
    if ( !fromReady )
      pages.sort( new NullSafeNameComparator() );
  }

  void loadPages()
  {
    try
    {
      final ScanBatch batch = Application.getScanDirectories().
          loadPagesFrom( stages );
      // This propagates to the caller, since only DataException is caught below.
      if ( batch.getReadyPages().isEmpty() && batch.getNeedCorrectionPages().isEmpty() )
        throw new IllegalStateException( "no files to cluster" );
      if ( !batch.getReadyPages().isEmpty() && !batch.getNeedCorrectionPages().isEmpty() )
      {
        // A mixed batch may go on only if every need-correction page is ignored. In that case cnt
        // ends up as their number, because the loop stops at the first usable page.
        boolean ignored = true;
        int cnt = 0;
        for ( final ImgRecPair need : batch.getNeedCorrectionPages() )
        {
          if ( !PageFactory.pageOf( need ).isIgnored() )
          {
            ignored = false;
            break;
          } else
            cnt++;
        }
        if ( !ignored )
        {
          final String msg = "Entweder müssen alle zu verabeitenden Seiten ein persönliches Pseudonym haben oder alle dürfen keines haben.\n" +
              "Teilen Sie die Scans am besten in zwei Verzeichnisse auf - eines mit den Seiten für Bögen mit aufgedruckten Pseudonymen, und eines " +
              "mit den Seiten für Bögen ohne Pseudonyme.";
          MessageBus.dispatch( new StatusMessage( MessageKind.ERROR, msg ) );
          ActionRunner.enqueueAction( new ErrorPopupTask( msg ) );
          return;
        } else if ( cnt > 0 )
        {
          SwingHelpers.showFrameDialog( "Ignorierte Seiten", "Es gibt " + cnt + " ignorierte nicht-leere Seiten," +
              " die nicht als Seiten mit Pseudonym erkannt wurden.\n" +
              "Diese Seiten werden Ihnen hier in der Heftensicht nicht mehr vorgelegt.", false, AppFrame.getFrame() );
        }
      }
      if ( !batch.getReadyPages().isEmpty() )
      {
        pages = batch.getReadyPages();
        fromReady = true;
      } else
      {
        pages = batch.getNeedCorrectionPages();
        pages.sort( new NullSafeNameComparator() );
        fromReady = false;
      }
    } catch ( DataException ex )
    {
      PageFactory.LOGGER.log( Level.SEVERE, "while loading pages to cluster", ex );
    }
  }

}
