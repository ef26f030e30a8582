package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;
import java.util.logging.Logger;

/**
 * Class implementing an integer type
 */
public class IntegerType extends ValueType
  {
  private static final Logger logger= //$NON-NLS-1$
    Logger.getLogger(IntegerType.class.getName());
  private static final Comparator<String> COMPARATOR=new IntegerComparator();

  private static final IntegerType INSTANCE=new IntegerType();

  private IntegerType()
    {
    // to create a static Instance
    }

  public static IntegerType getInstance()
    {
    return INSTANCE;
    }

  /**
   * Transforms the String into a Integer object.
   * 
   * @param s
   *          the String to be transformed
   * @return an Integer as parsed from the String, <code>null</code> if the
   *         String could not be parsed for an integer.
   */
  public Integer parseInteger(String s)
    {
    // Blank input gives null, the same as input that is not a number.
    if (Stuff.isEmpty(s,true))
      {
      return null;
      }
    try
      {
      // Values outside the int range also throw and end up as null.
      return Integer.parseInt(s);
      }
    catch (NumberFormatException nfe)
      {
      // ignore
      }
    return null;
    }

  public String formatInteger(Integer number)
    {
    if (number==null)
      return null;
    else
      return String.valueOf(number);
    }

  /**
   * @return <code>true</code> if the text is a number.
   */
  @Override
  public boolean isValid(String text)
    {
    // We also need to accept "" as "not set", i.e. it also is valid.
    return Stuff.isEmpty(text,true)
      || (parseInteger(text)!=null);
    }

  @Override
  public Comparator<String> getComparator()
    {
    return COMPARATOR;
    }

  @Override
  public String getHint()
    {
    return "Gültig ist jede Zahl.";
    }


  @Override
  public String format(Object data)
    {
    return formatInteger((Integer)data);
    }

  @Override
  public Object parse(String s)
    {
    return parseInteger(s);
    }
  }
