package SourceFile;

/**
 * A StringType for long texts
 */

public class LongStringType extends StringType
  {
  private static final LongStringType INSTANCE2=new LongStringType();

  /**
   * Named getInstance2 because getInstance is inherited from StringType and returns the plain
   * instance.
   */
  public static StringType getInstance2()
    {
    return INSTANCE2;
    }
  }
