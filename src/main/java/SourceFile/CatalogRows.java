/*
 * Collects one entry per addRow call into two parallel lists of catalog ids and versions, storing
 * a missing version as -1.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class CatalogRows implements RowCollector {
  List<Integer> catalogIds = new ArrayList<>();
  List<Integer> versions = new ArrayList<>();
  
  @Override
  public void clear() {
    catalogIds.clear();
    versions.clear();
  }

  @Override
  public void addRow(final ResultSetWrapper resultSet) {
    catalogIds.add(resultSet.getInt("fragenkatalog"));
    versions.add(Objects.requireNonNullElse(resultSet.getNullableInt("version"), Integer.valueOf(-1)));
  }
}
