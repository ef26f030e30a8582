/*
 * Orders German-format date strings by their parsed dates. Strings that parse to null sort before
 * every valid date and count as equal to each other, and compare casts both arguments to String.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;
import java.util.Date;

class GermanDateComparator implements Comparator
  {

  public int compareDates(String t1, String t2)
    {
    Date d1=Stuff.parseGermanDate(t1);
    Date d2=Stuff.parseGermanDate(t2);
    if (d1==null)
      {
      if (d2==null)
        return 0;
      else
        return -1;
      }
    else
      {
      if (d2==null)
        return 1;
      else
        return d1.compareTo(d2);
      }
    }

  @Override
  public int compare(Object a, Object b)
    {
    return compareDates((String)a,(String)b);
    }

  }
