/*
 * Caches which courses a question catalog is linked to. A course is linked either implicitly, when
 * its type has the catalog as default, or explicitly through a link row; explicit links are also
 * kept as custom links. loadData fills the cache either from rows handed over in advance or from
 * its own query for one catalog. refreshCatalogs prefills many catalogs at once: it queries them
 * in chunks, groups the sorted rows per catalog in one shared CatalogEventRows buffer, and passes
 * each group to that catalog's entity through loadWith. Saving writes nothing, and deleting
 * removes only the explicit link rows.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;

class CatalogEventLinks extends LoadableEntity<FragenkatalogQuestionCatalog,CatalogEventRows>
  {

  /**
   * Links that come from an explicit catalog assignment; each one is also added to allLinks.
   */
  private Set<EventLink> customLinks=new HashSet<>();
  /**
   * Every link of the catalog, default and explicit.
   */
  private Set<EventLink> allLinks=new HashSet<>();

  public CatalogEventLinks(FragenkatalogQuestionCatalog entity)
    {
    super(entity);
    }

  @Override
  protected boolean loadData(CatalogEventRows rows)
    {
    // Clearing first makes each load replace earlier results rather than add to them.
    customLinks.clear();
    allLinks.clear();
    // Rows handed over by refreshCatalogs are read by index from the three parallel lists, and no
    // query runs. An empty buffer leaves both sets empty, which is how a catalog without links is
    // loaded.
    if (rows!=null)
      {
      for (int i=0;i<rows.ids.size();i++)
        {
        Integer id=rows.ids.get(i);
        Course c=Course.loadFromDB2(id);
        Integer version=rows.versions.get(i);
        EventLink el=new EventLink(c,version);
        boolean custom=rows.customFlags.get(i);
        if (custom) customLinks.add(el);
        allLinks.add(el);
        }
      return true;
      }
    // The first branch yields default links with flag 0 and version -1, and the second yields
    // explicit links with flag 1 and their stored version. Both placeholders take the catalog id.
    String sql=
      "(SELECT v.id, 0, -1 FROM veranstaltung v, defaultcatalog dc" +
        " WHERE v.typ=dc.vatyp" +
        " AND dc.fragenkatalog=?)\n" +
        "UNION\n" +
        "(SELECT v.id, 1, vtk.version FROM veranstaltung v, vatokatalog vtk" +
        " WHERE vtk.veranstaltungid=v.id" +
        " AND vtk.fragenkatalog=?)\n";
    try (AbstractQuery query=loaderCache.createStatement(sql))
      {
      query.setIntParam(1,entity.getId());
      query.setIntParam(2,entity.getId());
      ResultSetWrapper row = query.executeQuery();
      while (row.next())
        {
        // A missing version becomes -1, the same value the default branch produces.
        Integer version=row.getNullableInt(3);
        Course c= Course.loadById(row.getInt("id"));
        EventLink el=new EventLink(c,(version==null)?-1:version);
        if (row.getInt(2)==1) // custom
          {
          customLinks.add(el);
          }
        allLinks.add(el);
        }
      }
    return true;
    }

  /**
   * Triggers the lazy load, then returns the course of each link in the set's iteration order.
   */
  public List<Course> getCatalogIds()
    {
    load();
    return StreamEx.of(allLinks).map(EventLink::getCourse).toList();
    }

  @Override
  protected boolean saveData()
    {
    return true;
    }

  /** Deletes all links of this catalog to events */
  @Override
  protected void deleteRows(Connection connection) throws SQLException
    {
    try (PreparedStatement pst=connection.prepareStatement("DELETE FROM vatokatalog WHERE fragenkatalog=?"))
      {
      pst.setInt(1,entity.getId());
      pst.executeUpdate();
      }
    }

  /**
   * Runs only when there are ids and caching without timeout is enabled. Ids go in chunks of a
   * quarter of the configured batch size; for example, batch size 400 and 250 ids give chunks of
   * 100, 100 and 50. Each finished catalog moves progress by (ownEnd-ownStart)/size.
   */
  public static <V extends EntityProvider<FragenkatalogQuestionCatalog, LoadableEntity<FragenkatalogQuestionCatalog, CatalogEventRows>>>
  void refreshCatalogs(Collection<Integer> catalogIds, V provider,
                                                    ProgressReporter2 pr, int ownStart, int ownEnd, int level,
                                                    int subLevel, String textPattern)
    {
    if (catalogIds.isEmpty()) return;
    if (!Initializer.getDbmsSettings().isCachingWithoutTimeout()) return;
    CatalogEventRows rows=new CatalogEventRows();

    AbstractQuery query=null;
    Database config=Initializer.getDbmsConfig();
    try
      {
      int size=catalogIds.size(); // total count
      double step=(double)(ownEnd-ownStart)/size;        // progress per item
      int num=0;                          // current item
      // split into chunks
      List<Integer> allIds=new ArrayList<>(catalogIds);
      int lower=0;
      int maxItems=Initializer.getDbmsSettings().getBatchSize()/4;
      int upper=Math.min(size,maxItems);
      // SQL statement for the current chunk
      String sql=null;
      int lastQuantity=0;               // quantity statement was built for
      while (lower<size)
        {
        // The set drops duplicate ids within a chunk. Ids are removed as their rows arrive, so the
        // ids left over are the catalogs that had no rows.
        Set<Integer> checkSet=new HashSet<>(allIds.subList(lower,upper));
        if (query!=null) query.close();
        // The SQL text depends only on the number of placeholders, so it is rebuilt only when the
        // count of distinct ids in the chunk changes.
        if (sql==null || lastQuantity!=checkSet.size())
          {
          sql=buildQuery(checkSet);
          lastQuantity=checkSet.size();
          }
        query=config.createStatement(sql);
        int p=1;
        // Ids are bound twice in the set's iteration order: positions 1..n fill the first IN list
        // and n+1..2n fill the second. For example, n=3 uses positions 1-3 and 4-6.
        int p2=checkSet.size()+1;
        for (Integer catalogId : checkSet)
          {
          query.setIntParam(p++,catalogId);
          query.setIntParam(p2++,catalogId);
          }
        ResultSetWrapper rs= query.executeQuery();
        // Rows arrive sorted by catalog id, so a change of id means the previous catalog's rows
        // are complete. The value -1 means no catalog has been seen yet.
        int lastId=-1;              // catalog id of last record
        while (rs.next())
          {
          int thisId=rs.getInt("fragenkatalog");
          checkSet.remove(thisId);
          if (thisId!=lastId)
            {
            if (lastId!=-1)
              {
              // catch-up with last catalog
              if (pr!=null)
                {
                // Reports ownStart+num*step with the count so far and the total. For example, a
                // range of 0 to 50 with 10 catalogs advances 5 per catalog. The counter moves only
                // when a reporter is given.
                pr.fireProgress(ownStart+num*step,100.0,
                  level,
                  subLevel, null,
                  MessageFormat.format(textPattern,num, size));
                num++;
                }
              // Catalogs for which the provider returns null are skipped.
              LoadableEntity<FragenkatalogQuestionCatalog, CatalogEventRows> result=
                provider.get(lastId);
              if (result!=null)
                {
                result.loadWith(rows);
                }
              }
            lastId=thisId;
            // The shared buffer is emptied only after the previous catalog has received its rows.
            rows.clear();
            }
            rows.addRow(rs);
          }
        // The last catalog of the chunk is never followed by a change of id, so it is handed its
        // rows here.
        if (lastId!=-1)
          {
          // catch-up with last catalog
          LoadableEntity<FragenkatalogQuestionCatalog, CatalogEventRows> result=
            provider.get(lastId);
          if (result!=null) result.loadWith(rows);
          }
        // Handing this empty buffer to catalogs without rows makes their loadData set empty link
        // sets instead of running a query.
        rows.clear();
        // Reset catalogs of this chunk which have no event links at all
        for (Integer catalogId : checkSet)
          {
          LoadableEntity<FragenkatalogQuestionCatalog, CatalogEventRows> result=
            provider.get(catalogId);
          if (result!=null)
            {
            result.loadWith(rows);
            }
          }
        lower=upper;
        upper=Math.min(size,lower+maxItems);
        }
      }
    finally
      {
      if (query!=null) query.close();
      }
    }

  /**
   * Builds a UNION of default links (fktype 0, version -1) and explicit links (fktype 1, stored
   * version) for all given ids. The result is ordered by catalog id so that refreshCatalogs can
   * group consecutive rows, and its column names match what CatalogEventRows reads.
   */
  @NonNls
  protected static String buildQuery(Collection<Integer> catalogIds)
    {
    // Each branch gets one placeholder per id in its IN list; the caller binds the ids into both.
    String ids=Stuff.toInList(catalogIds);
    return
      "( SELECT dc.fragenkatalog, v.id, 0 AS fktype, -1 AS version" +
        " FROM veranstaltung v, defaultcatalog dc" +
        "        WHERE v.typ=dc.vatyp" +
        "          AND dc.fragenkatalog IN (" + ids + ")" +
        "   )" +
        "   UNION" +
        "   (SELECT vtk.fragenkatalog, v.id, 1 AS fktype, vtk.version AS version" +
        " FROM veranstaltung v, vatokatalog vtk" +
        "       WHERE vtk.veranstaltungid=v.id" +
        "         AND vtk.fragenkatalog IN (" + ids + ")" +
        "   ) ORDER BY fragenkatalog";
    }
  }
