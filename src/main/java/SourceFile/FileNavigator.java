/*
 * Tracks the shown page in one flat list: the pages of each cluster in order, followed by the
 * unclustered pages. index points into that list, and clusterIndex names the cluster that holds
 * it, or -1 past the clusters. window holds the previous, current and next page. Each step changes
 * index and then calls updateCurrent and updateWindow, which derive the other fields from it.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

public class FileNavigator
{
  private ImgRecPair current;
  private List<Cluster> clusters;
  private List<ImgRecPair> unclustered;
  private List<ImgRecPair> files;

  /**
   * index innerhalb des kompletten listings
   */
  private int index = -1;
  /* 
  position innerhalb der cluster liste.
  */
  private int clusterIndex = 0;

  private ImgRecPair[] window = new ImgRecPair[3];

  public void navigate( final NavDirection pDirection )
  {
    if ( files == null || files.isEmpty() )
      return;

    // An index left outside the list, for example after setData with fewer pages, restarts
    // navigation as on INIT.
    if ( pDirection.equals( NavDirection.INIT ) || index < 0 || index >= files.size() )
    {
      initIndex();
      updateCurrent();
      updateWindow();
      return;
    }

    switch ( pDirection )
    {
      case PREVIOUS:
        if ( !canGoPrevious() )
          return;

        index--;
        break;
      case NEXT:

        if ( !canGoNext() )
          return;

        index++;
        break;
      case NEXT_PROBLEM:
        skipCluster();
        break;
      case INIT:
      default:
        //NO OP
    }
    updateCurrent();
    updateWindow();
  }

  public void select( final int pIndex )
  {
    if ( pIndex < 0 || pIndex > files.size() - 1 )
      throw new IndexOutOfBoundsException();
    index = pIndex;
    updateCurrent();
    updateWindow();
  }

  /**
   * Walks the running total of cluster sizes; with sizes 3 and 2, index 4 falls in cluster 1. Past
   * all clusters, index is capped at ten beyond the clustered pages and clusterIndex becomes -1.
   */
  private void updateCurrent()
  {
    int kind = 0;
    int ix = 0;
    for ( final Cluster cluster : clusters )
    {
      kind += cluster.size();
      if ( index < kind )
      {
        clusterIndex = ix;
        current = files.get( index );
        return;
      }
      ix++;
    }
    if ( index > kind + 10 )
      index = kind + 10;
    clusterIndex = -1;
    current = files.get( index );
  }

  /**
   * Jumps to the last page of the first incomplete or locked cluster. If there is none, it goes to
   * the second (or only) unclustered page or to the last clustered page.
   */
  private void skipCluster()
  {
    // With a complete cluster of 3 and an incomplete one of 4, ix reaches 3, so index becomes 3 +
    // 4 - 1 = 6, the last page of the second cluster.
    int ix = 0;
    for ( final Cluster cluster : clusters )
    {
      if ( !cluster.isComplete() || cluster.isLocked() )
      {
        index = ix;
        index += cluster.size() - 1;
        return;
      }
      ix += cluster.size();
    }
    if ( !unclustered.isEmpty() )
    {
      clusterIndex = -1;
      index = Math.min( StreamEx.of( clusters ).map(Cluster::size)
          .mapToInt( Integer::intValue ).sum() + 1, files.size() - 1 );
    } else
    {
      index = ix - 1;
    }
  }

  private void initIndex()
  {
    if ( files.isEmpty() )
      return;
    if ( !clusters.isEmpty() )
    {
      // Starting on the second page of a larger group lets the left slot of the window show the
      // first page.
      if ( clusters.get( 0 ).size() > 2 )
        index = 1;
      else
        index = 0;
      clusterIndex = 0;
    } else
    {
      if ( unclustered.size() > 2 )
      {
        index = 1;
        clusterIndex = 0;
      } else
      {
        index = 0;
        clusterIndex = -1;
      }
    }
  }

  ImgRecPair[] getWindow()
  {
    return window;
  }

  private void updateWindow()
  {
    // When nothing is current yet, navigate(INIT) picks a start index first; with no files it
    // returns early and the empty check below throws.
    if ( current == null )
      navigate( NavDirection.INIT );
    if ( files.isEmpty() )
    {
      index = -1;
      throw new IllegalStateException( "No files in my bucket." );
    }
    if ( index != -1 )
    {
      if ( index > files.size() - 1 )
        throw new IllegalStateException( "File Index out of bounds:" + index + " (" + files.size() + ")" );

      if ( index == 0 )
        window[0] = null;
      else
        window[0] = files.get( index - 1 );

      if ( files.size() - 1 == index )
        window[2] = null;
      else
        window[2] = files.get( index + 1 );

      window[1] = files.get( index );
    } else
    {
      throw new IllegalStateException( "Cannot find the file" );
    }
  }

  ImgRecPair getCurrent()
  {
    return current;
  }

  int getClusterIndex()
  {
    return clusterIndex;
  }

  /**
   * ImgRecPairs und Clusterlisten sind dieselben Objekte
   */
  void setData( final List<Cluster> pClusters, final List<ImgRecPair> pUnclustered )
  {
    clusters = pClusters;
    unclustered = pUnclustered;

    final List<ImgRecPair> c2 = StreamEx.of( clusters ).
        toFlatList( Cluster::getPages );

    files = new ArrayList<>( pUnclustered.size() + c2.size() );
    files.addAll( c2 );
    files.addAll( pUnclustered );
    updateWindow();
    updateCurrent();
  }

  boolean canGoNext()
  {
    // Paging forward stops after the first ten unclustered pages: with 5 clustered and 30
    // unclustered pages, the last reachable index is 5 + 10 - 1 = 14.
    return index < files.size() - unclustered.size() + Math.min(unclustered.size(), 10) - 1;
  }

  boolean canGoPrevious()
  {
    return index > 0;
  }

}
