/*
 * Fills the navigator and cluster overview with the loader's clusters and unclustered pages, then
 * refreshes each overview tab in turn while reporting progress. Finally it either jumps to the
 * first problem page or just redraws the views. PageFactory runs it after copying a finished
 * staple result into its loader.
 */
package SourceFile;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

class BuildViewTask extends ActionTask
{
  final PageFactory pageFactory;

  BuildViewTask( final PageFactory pPageFactory )
  {
    pageFactory = pPageFactory;
  }

  @Override
  public void execute()
  {
    // There is one step per tab plus this setup step; with three tabs the bar shows 0 of 4, then 1
    // to 3 as each tab refreshes.
    fireProgress( 0, pageFactory.getOverviewTabs().size() + 1, "Baue die Sicht", "Initialisiere Sicht" );
    pageFactory.navigator.setData( pageFactory.getClusters(), pageFactory.getUnclustered() );
    pageFactory.clusterOverview.setData( pageFactory.getClusters(), pageFactory.getUnclustered() );
    IntStreamEx.range( pageFactory.getOverviewTabs().size() ).sequential().peek(
            pIntValue -> fireProgress( pIntValue + 1, pageFactory.getOverviewTabs().size() + 1,
                    "Baue die Sicht", "Initialisiere " + pageFactory.getOverviewTabs().get( pIntValue ).getTitle() ) )
        .mapToObj( pageFactory.getOverviewTabs()::get )
        .peek( pageFactory.tabs::add )
        .forEach( PageOverviewTab::refresh );
    if ( pageFactory.stapleTask != null && !pageFactory.stapleTask.isSucceeded() )
      pageFactory.navigateNextProblem();
    else
    {
      pageFactory.refreshViews();
    }
  }

  @Override
  public String getName()
  {
    return "Baue die Oberfläche";
  }

  @Override
  public DuplexMode progressDialogLevel()
  {
    return DuplexMode.SINGLE;
  }
}
