/*
 * Marks the recognition data of each loaded page as a forced single page, reporting one progress
 * step per page. PageFactory restarts stapling once this task finishes.
 */
package SourceFile;

import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.util.List;

class ForceSinglePagesTask
    extends ActionTask
{
  final PageFactory pageFactory;

  ForceSinglePagesTask( final PageFactory pPageFactory )
  {
    pageFactory = pPageFactory;
  }

  @Override
  public void execute()
  {
    fireProgress( 0, 100, "Erzwinge Einzelseiten", "Lade Seiten" );
    final List<ImgRecPair> pages = pageFactory.getPages();
    int c = 0, total = pages.size();
    for ( final ImgRecPair f : pages )
    {
      // The first report uses a scale of 100; after that the scale is the page count, and c is the
      // number of pages done so far.
      fireProgress( c, total, "Erzwinge Einzelseiten", "Seite " + c + " von " + total );
      c++;
      AbstractRecognizedPage recPage = PageFactory.pageOf( f );
      recPage.setForcedSinglePage( true );
    }
  }

  @Override
  public String getName()
  {
    return "Erzwinge Einzelseiten";
  }

  @Override
  public DuplexMode progressDialogLevel()
  {
    return DuplexMode.SINGLE;
  }
}
