/*
 * Holds a filter list, which may be null, and a match-all flag; it stores the filters but does not
 * apply them.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FilterSet {
  public static final FilterSet EMPTY = new FilterSet(false, null);

  private final boolean matchAll;
  @Nullable
  private final List<Filter3> filters;

  public FilterSet(boolean matchAll, @Nullable List<Filter3> filters){
    this.matchAll = matchAll;
    this.filters = filters;
  }

  public boolean isMatchAll() {
    return matchAll;
  }

  @Nullable
  public List<Filter3> getFilters() {
    return filters;
  }
}
