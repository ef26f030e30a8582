/*
 * Gives each thread its own SimpleDateFormat built from one pattern and locale. Each thread's
 * first get calls initialValue, which builds the format through createFormat. The one-argument
 * constructor takes its locale from Messages.getLocale2().
 */
package SourceFile;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NonNls;

/**
 * Helper class to maintain SimpleDateFormat in ThreadLocal
 */
public class DateFormatThreadLocal extends ThreadLocal {

  
  private final @NonNls String pattern;
  private final Locale locale;

  public DateFormatThreadLocal(@NonNls String pattern){
    this(pattern, Messages.getLocale2());
  }
  
  public DateFormatThreadLocal(@NonNls String pattern, Locale lc){
    this.pattern = pattern;
    this.locale = lc;
  }
  
  protected SimpleDateFormat createFormat() {
    return new SimpleDateFormat(pattern, locale);
  }

  
  @Override
  protected Object initialValue() {
    return createFormat();
  }
}
