package SourceFile;

import java.util.Comparator;

class IntegerComparator implements Comparator
  {

  /**
   * Compares two integers. If one is not an integer, it is taken as smaller.
   * 
   * @return 0 if i1 and i2 are equal or if both are no numbers; 1 if i2 is no
   *         integer; -1 if i1 is no integer; the result of
   *         Integer.compareTo(Integer) of the parsed integers otherwise.
   */
  public int compareIntegers(String i1, String i2)
    {
    // Text that is not a number sorts before every number.
    Integer int1=null, int2=null;
    try
      {
      int1=Integer.parseInt(i1);
      }
    catch (NumberFormatException nfe)
      {
      // ignore
      }
    try
      {
      int2=Integer.parseInt(i2);
      }
    catch (NumberFormatException nfe)
      {
      // ignore
      }
    if (int1==null)
      {
      if (int2==null)
        return 0;
      else
        return -1;
      }
    else
      {
      if (int2==null)
        return 1;
      else
        return int1.compareTo(int2);
      }
    }

  /**
   * @see Comparator#compare(Object, Object)
   */
  @Override
  public int compare(Object a, Object b)
    {
    return compareIntegers((String)a,(String)b);
    }

  }
