package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Class implementing a date type with format yyyy-mm-dd (ISO 8601)
 */
public class IsoDateType extends ValueType
  {
  private final static Logger logger=Logger.getLogger(IsoDateType.class.getName());

  /**
   * The comparator parses on every comparison. Invalid dates sort first.
   */
  private final static Comparator<String> COMPARATOR=new IsoDateComparator();

  private static final IsoDateType INSTANCE=
    new IsoDateType();

  private IsoDateType()
    {
    // static instance
    }

  public static IsoDateType getInstance()
    {
    return INSTANCE;
    }

  /**
   * Transforms the String into a Date object.
   *
   * @param s
   *          the String to be transformed
   * @return a Date as parsed from the String, <code>null</code> if the String
   *         could not be parsed for a date.
   */
  public Date parseDate(String s)
    {
    return Stuff.parseIsoDate(s);
    }

  public String formatDate(Date date)
    {
    return Stuff.formatIsoDate(date);
    }

  @Override
  public Comparator<String> getComparator()
    {
    return COMPARATOR;
    }

  @Override
  public String getHint()
    {
    return "Gültiges Format: jjjj-mm-tt";
    }

  @Override
  public String format(Object data)
    {
    return formatDate((Date)data);
    }

  @Override
  public Object parse(String s)
    {
    return parseDate(s);
    }
  }
