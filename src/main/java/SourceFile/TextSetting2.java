package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * A single-line text setting; every constructor fixes the type to ParamType.SHORT_STRING and only
 * varies which optional parts are given.
 */
public class TextSetting2 extends AbstractSetting {

  public TextSetting2(@NonNls String key, String name) {
    // The cast picks the String-default overload, since a bare null would be ambiguous with the
    // DefaultValueProvider one.
    super(key, name, (String) null, ParamType.SHORT_STRING);
  }

  public TextSetting2(@NonNls String key, String name, String defaultValue) {
    super(key, name, defaultValue, ParamType.SHORT_STRING);
  }

  public TextSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue) {
    super(key, name, defaultValue, ParamType.SHORT_STRING);
  }

  public TextSetting2(@NonNls String key, String name, String defaultValue, String displayText) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText);
  }
  
  public TextSetting2(@NonNls String key, String name, String defaultValue, String displayText, RowCondition condition) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition);
  }

  public TextSetting2(@NonNls String key, String name, String defaultValue, UsageProvider context, RowCondition condition) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, condition,context);
  }

  public TextSetting2(@NonNls String key, String name, String defaultValue, UsageProvider context) {
    // Passing null as the RowCondition means this setting has no row condition.
    super(key, name, defaultValue, ParamType.SHORT_STRING, null,context);
  }

  
  /**
   * The userFacing flag goes to AbstractSetting's boolean parameter, which it forwards to Setting2
   * as its multiple argument.
   */
  public TextSetting2(@NonNls String key, String name, String defaultValue, String displayText, RowCondition condition, boolean userFacing) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition,userFacing);
  }

  public TextSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, String displayText, RowCondition condition) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition);
  }

  public TextSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, RowCondition condition, UsageProvider context) {
    super(key, name, defaultValue, ParamType.SHORT_STRING,condition, context);
  }

  public TextSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, UsageProvider context) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, null,context);
  }
  
  public TextSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, String displayText, RowCondition condition, boolean userFacing) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition, userFacing);
  }
}
