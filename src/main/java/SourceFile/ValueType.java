package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * An abstract data type (like e.g. date type for getting information about date data)
 */
public abstract class ValueType<T>
  {

  private final static Logger logger=Logger.getLogger(ValueType.class.getName());

  /**
   * Parses the String into Object of type T. If parsing fails,
   * <code>null</code> ist returned.
   *
   * @param s The string to be parsed.
   * @return The object of type T representing the given object or null
   *         if no interpretation is possible
   */
  public abstract T parse(String s);

  public abstract String format(T data);

  /**
   * Shortcut to {@link #checkValue(String)}.
   *
   * @param text Value to be compared with the value range of this
   * ValueType
   * @return <code>true</code> if the text is valid data for this type,
   * <code>false</code> otherwise.
   */
  public boolean isValid(String text)
    {
    return checkValue(text);
    }

  /**
   * Returns the Comparator for comparing Strings with according
   * to data type this ValueType represents.
   *
   * @return The Comparator to compare Strings.
   */
  public abstract Comparator<String> getComparator();

  /**
   * Returns a HTML formatted string with hints on valid
   * values for this type. May be <code>null</code>.
   *
   * @return a hint string or <code>null</code>.
   */
  public abstract String getHint();

  /**
   * A value is accepted only if it survives parse and format unchanged. Example: for IsoDate,
   * "4-1-1" is rejected.
   */
  protected boolean checkValue(@NonNls String value)
    {
    // always accept null or ""
    if (Stuff.isEmpty(value,true))
      return true;
    // are we able to parse it?
    Object result=parse(value);
    if (result!=null)
      {
      // we are able to parse it
      if (format((T)result).equals(value))
        {
        return true;
        }
      // we need to check the value, because other data
      // types allow ambiguous dates
      // Example:
      //   We should not accept getting 4-1-1 for the IsoDate field
      //   because we cannot handle it.
      }
    return false;
    }

  /**
   * A blank or unknown name falls back to StringType. An unknown name is also logged.
   */
  public static ValueType<?> forTypeName(String typeName)
    {
    if (Stuff.isEmpty(typeName,true))
      return StringType.getInstance();
    // Matching ignores case and surrounding whitespace.
    typeName=Messages.toLowerCaseLocale(typeName.trim());
    if (typeName.equals("string")) //$NON-NLS-1$
      return StringType.getInstance();
    if (typeName.equals("longstring")) //$NON-NLS-1$
      return LongStringType.getInstance2();
    if (typeName.equals("germandate")) //$NON-NLS-1$
      return GermanDateType.getInstance();
    if (typeName.equals("isodate")) //$NON-NLS-1$
      return IsoDateType.getInstance();
    if (typeName.equals("integer")) //$NON-NLS-1$
      return IntegerType.getInstance();
    logger.log(Level.SEVERE,"Could not find data type for "+typeName);
    return StringType.getInstance();
    }
  }
