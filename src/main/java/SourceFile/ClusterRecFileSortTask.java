/*
 * After a staple pass, rewrites the rec file of every stapled page with its clustered flag. The
 * flag is true only for pages of complete clusters that also have a valid id. When the task is
 * done it resets the shared PageFactory state and refreshes all views.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import one.util.streamex.StreamEx;

/**
 * Schreibt nach dem Heften für jede Seite, ob sie Teil eines vollständigen Bogens ist.
 */
class ClusterRecFileSortTask
    extends RecFileSortTask
{
  Set<File> clusteredFiles;
  final PageFactory pageFactory;

  ClusterRecFileSortTask( final PageFactory pPageFactory )
  {
    super( pPageFactory.fetcher );
    pageFactory = pPageFactory;
    clusteredFiles = StreamEx.of( pPageFactory.stapleTask.getClusters() )
        .filter( Cluster::isComplete ).flatCollection( Cluster::getPages )
        .map( ImgRecPair::getRecFile ).toSet();
    setFiles( StreamEx.of( pPageFactory.stapleTask.getPages() ).map(ImgRecPair::getRecFile).toList() );
    // reset clears the fetcher cache and drops the staple task, so views read the rewritten files
    // afresh.
    setFinishedListener( () -> {
      PageFactory.reset();
      pageFactory.viewRegistry.refreshAll();
    } );
  }

  @Override
  protected void onPageRecognized( final File pRecFile, final AbstractRecognizedPage pPage ) throws IOException
  {
    pPage.setIsClustered( clusteredFiles.contains( pRecFile ) && pPage.hasValidId() );
    RecFile.writeRecoPage( pRecFile, pPage );
  }
}
