/*
 * Treats any text as a value of this type: parsing and formatting return the text unchanged, and
 * sorting uses collated comparison. getInstance returns one shared instance, and the constructor
 * is protected so subclasses can build their own.
 */
package SourceFile;

import java.util.Comparator;
import java.util.logging.Logger;

public class StringType extends ValueType
  {

  private static final Logger logger=Logger.getLogger(StringType.class.getName());

  private final static Comparator<String> COMPARATOR=new StringComparator();

  private final static StringType INSTANCE=new StringType();

  protected StringType()
    {
    }

  public static StringType getInstance()
    {
    return INSTANCE;
    }

  public String parseText(String s)
    {
      return s;
    }

  public String formatText(String text)
    {
      return text;
    }

  /**
   * Replaces the inherited empty-or-round-trip check, so every input passes, null included.
   */
  @Override
  public boolean isValid(String text)
    {
    // Any text can be interpreted as string
    return true;
    }

  @Override
  public Comparator<String> getComparator()
    {
    return COMPARATOR;
    }

  @Override
  public String getHint()
    {
      return null;
    }

  @Override
  public String format(Object data)
    {
    return formatText((String)data);
    }

  @Override
  public Object parse(String s)
    {
    return parseText(s);
    }
  }
