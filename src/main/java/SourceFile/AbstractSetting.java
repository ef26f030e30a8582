package SourceFile;

import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Maps the short constructors onto Setting2's full constructor; every one fixes the first and last
 * two Setting2 flags to false.
 */
public abstract class AbstractSetting extends Setting2 {

  private static final Logger logger = Logger.getLogger(AbstractSetting.class.getName());

  protected AbstractSetting(@NonNls String key, String name, String defaultvalue, ParamType type) {
    // The cast selects the String-default overload rather than the DefaultValueProvider one.
    this(key, name, defaultvalue, type, (String) null, null);
  }

  protected AbstractSetting(@NonNls String key, String name, DefaultValueProvider defaultValueProvider, ParamType type) {
    this(key, name, defaultValueProvider, type, (String) null, null);
  }

  protected AbstractSetting(@NonNls String key, String name, String defaultvalue, ParamType type, String helpTextName) {
    this(key, name, defaultvalue, type, helpTextName, null);
  }

  protected AbstractSetting(@NonNls String key, String name, String defaultvalue, ParamType type, String helpTextName, RowCondition condition) {
    // Exactly one of the literal default or the provider is non-null; here the provider slot is
    // null.
    super(key, name, defaultvalue, null, type, helpTextName, null, condition, false, false, false, false);
  }
  
  protected AbstractSetting(@NonNls String key, String name, String defaultvalue, ParamType type, String helpTextName, RowCondition condition, boolean multiple) {
    // multiple fills the second of Setting2's four boolean flags; the others stay false.
    super(key, name, defaultvalue, null, type, helpTextName, null, condition, false, multiple, false, false);
  }

  
  
  protected AbstractSetting(@NonNls String key, String name, DefaultValueProvider defaultvalue, ParamType type, String helpTextName, RowCondition condition) {
    super(key, name, null, defaultvalue, type, helpTextName, null, condition, false, false, false, false);
  }

  protected AbstractSetting(@NonNls String key, String name, String defaultvalue, ParamType type, RowCondition condition, UsageProvider usageProvider) {
    // This path attaches a usage provider instead of help text, so the help text name is null.
    super(key, name, defaultvalue, null, type, null, usageProvider, condition, false, false, false, false);
  }

  protected AbstractSetting(@NonNls String key, String name, DefaultValueProvider defaultvalue, ParamType type, RowCondition condition, UsageProvider usageProvider) {
    super(key, name, null, defaultvalue, type, null, usageProvider, condition, false, false, false, false);
  }

  protected AbstractSetting(@NonNls String key, String name, DefaultValueProvider defaultvalue, ParamType type, String helpTextName, RowCondition condition, boolean multiple) {
    super(key, name, null, defaultvalue, type, helpTextName, null, condition, false, multiple, false, false);
  }
  
  @Override
  public String readValue(TextStore reportContext) {
    return super.readValue(reportContext);
  }

  @Override
  public void writeValue(TextStore reportContext, String value) {
    super.writeValue(reportContext, value);
  }
  
  @Override
  public String readValue(TextStore reportContext,int index) {
    return super.readValue( reportContext,  index);
  }

 

  @Override
  public void writeValue(TextStore reportContext, int index, String value) {
    super.writeValue(reportContext, index,value);
  }
  
  @Override
  public String getEvaluatedValue(Evaluation evaluation) {
    return super.getEvaluatedValue(evaluation);
  }

  /**
   * The key under which the parameter is stored, see {@link #getKey()}.
   */
  public String getParamName() {
    return getKey();
  }

  /**
   * The name of the setting as labels show it, see {@link #getName()}.
   */
  public String getLabel() {
    return getName();
  }

  /**
   * Same as {@link #getLabel()}.
   */
  public String getDescription() {
    return getName();
  }

  /**
   * The help text of the setting, see {@link #getUsageText()}.
   */
  public String getHelp() {
    return getUsageText();
  }

  /**
   * The value stored in the evaluation, see {@link #readValue(TextStore)}.
   */
  public String getString(Evaluation evaluation) {
    return readValue(evaluation);
  }

  /**
   * The value at a list position stored in the evaluation, see {@link #readValue(TextStore, int)}.
   */
  public String getString(Evaluation evaluation, int index) {
    return readValue(evaluation, index);
  }

  /**
   * Stores the value in the evaluation, see {@link #writeValue(TextStore, String)}.
   */
  public void setValue(Evaluation evaluation, String value) {
    writeValue(evaluation, value);
  }

  /**
   * Stores the value at a list position in the evaluation, see {@link #writeValue(TextStore, int, String)}.
   */
  public void setString(Evaluation evaluation, int index, String value) {
    writeValue(evaluation, index, value);
  }

  /**
   * The value that applies to the evaluation, see {@link #getEvaluatedValue(Evaluation)}.
   */
  public String getKeyFor(Evaluation evaluation) {
    return getEvaluatedValue(evaluation);
  }

}
