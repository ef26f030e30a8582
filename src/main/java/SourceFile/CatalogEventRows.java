/*
 * Buffers catalog link rows as three parallel lists that share indexes. addRow fills them, and
 * CatalogEventLinks.loadData reads them back by index.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class CatalogEventRows implements RowCollector
  {

  /**
   * Course links of a catalog, one entry per record.
   */
  List<Integer> ids=new ArrayList<>();
  List<Boolean> customFlags=new ArrayList<>();
  List<Integer> versions=new ArrayList<>();

  protected CatalogEventRows()
    {
    }

  @Override
  public void clear()
    {
    ids.clear();
    customFlags.clear();
    versions.clear();
    }

  @Override
  public void addRow(ResultSetWrapper rs)
    {
    ids.add(rs.getInt("id"));
    // fktype 1 marks an explicit link and 0 a default one.
    customFlags.add(rs.getInt("fktype")==1); // custom
    versions.add(rs.getInt("version"));
    }
  }
