package SourceFile;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Set of unique answer ranges, discarding adds if another answer range 
 * sameAs is in the set already.
 */
@SuppressWarnings("serial")
class UniqueAnswerRangeSet extends HashSet {
  /**
   * Linear scan: sameAs decides equality, not equals or hashCode, so each add costs time
   * proportional to the set size.
   */
  public boolean addIfAbsent(DAnswerRange range) {
    for (Iterator i = iterator(); i.hasNext();) {
      DAnswerRange other = (DAnswerRange) i.next();
      if (other.sameAs(range, true)) {
        return false;
      }
    }
    return super.add(range);
  }
  @Override
  public boolean add(Object e) {
    // Every add, including through addAll, is routed through the sameAs check.
    return addIfAbsent((DAnswerRange) e);
  }
}
