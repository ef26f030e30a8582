package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Class implementing a date type in German format "t.m.jj(jj)".
 * 
 */
public class GermanDateType extends ValueType
  {
  @SuppressWarnings("unused")
  private final static Logger logger=Logger.getLogger(GermanDateType.class.getName());

  public final static Comparator<String> COMPARATOR=new GermanDateComparator();

  private static final GermanDateType INSTANCE=
    new GermanDateType();

  private GermanDateType()
    {
    // static instance
    }

  public static GermanDateType getInstance()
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
    // Returns null for a string that cannot be parsed, which isValid and the comparator rely on.
    return Stuff.parseGermanDate(s);
    }

  public String formatDate(Date date)
    {
    return Stuff.formatGermanDate(date);
    }

  @Override
  public Comparator<String> getComparator()
    {
    return COMPARATOR;
    }

  @Override
  public String getHint()
    {
    return "Gültige Formate: t.m.jj, t.m.jjjj, t.m.";
    }


  /**
   * @return <code>true</code> if the the text has been recognized as a correct
   *         German date.
   */
  @Override
  public boolean isValid(String text)
    {
    // We also need to accept "" as "not set", i.e. it also is valid.
    return Stuff.isEmpty(text,true)
      || parseDate(text)!=null;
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
