/*
 * Orders strings by collated comparison through Messages.compareCollated; compare casts both
 * arguments to String.
 */
package SourceFile;

import java.util.Comparator;

class StringComparator implements Comparator
  {

  public int compareStrings(String a, String b)
    {
    return Messages.compareCollated(a,b);
    }

  /**
   * @see Comparator#compare(Object, Object)
   */
  @Override
  public int compare(Object o1, Object o2)
    {
    return compareStrings((String)o1,(String)o2);
    }
  }
