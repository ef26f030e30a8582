/*
 * Declares a choice setting whose type is a BooleanParamType, built from label arrays, optional
 * stored values or a ValuesSupplier. Every constructor chain ends in one of three Setting2 calls,
 * and the four trailing flags are always false. The three calls differ only in how the default and
 * the value list are passed. Reads and writes go straight to Setting2, and the Evaluation methods
 * are aliases over them. The default text is taken from getText in the default language.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;

public class ConfigSetting extends Setting2 {

  public ConfigSetting(@NonNls String key, String name, String defaultValue, ValuesSupplier valuesSupplier) {
    this(key, name, defaultValue, valuesSupplier, null, null);
  }

  /**
   * The fifth argument lands in the group-name slot of the next constructor, so a help text key
   * given here reaches Setting2 where the other constructors pass groupName, and no condition is
   * set.
   */
  public ConfigSetting(@NonNls String key, String name, String defaultValue, String[] values, String helpTextKey) {
    this(key, name, defaultValue, values, helpTextKey, null);
  }

  public ConfigSetting(@NonNls String key, String name, String defaultValue, String[] values,
    String groupName, RowCondition condition) {
    this(key, name, defaultValue, values, null, groupName, condition);
  }
 
  public ConfigSetting(@NonNls String key, String name, String defaultValue, String[] labels,
                       String[] actualValues, String groupName, RowCondition condition) {
    // With actualValues null, as from every constructor that takes only one array, the type is
    // built from the labels alone; otherwise both arrays go to BooleanParamType.
    super(key, name, defaultValue, null, (actualValues == null ? new BooleanParamType(labels) : new BooleanParamType(labels, actualValues)), groupName, null, condition, false, false, false, false);
  }

  public ConfigSetting(@NonNls String key, String name, String defaultValue, ValuesSupplier possibleValues,
                       String groupName, RowCondition condition) {
    super(key, name, defaultValue, null, new BooleanParamType(possibleValues), groupName, null, condition, false, false, false, false);
  }

  public ConfigSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, String[] labels,
                       String[] actualValues, String groupName, RowCondition condition) {
    super(key, name, null, defaultValue, (actualValues == null ? new BooleanParamType(labels) : new BooleanParamType(labels, actualValues)), groupName, null, condition, false, false, false, false);
  }

  @Override
  public String readValue(TextStore reportContext) {
    return super.readValue(reportContext);
  }

  @Override
  public String readValue(TextStore reportContext,int index) {
    return super.readValue( reportContext,  index);
  }

 

  @Override
  public void writeValue(TextStore reportContext, String value) {
    super.writeValue(reportContext, value);
  }

  @Override
  public void writeValue(TextStore reportContext, int index, String value) {
    super.writeValue(reportContext, index,value);
  }

  /**
   * Same as {@link #writeValue(TextStore, String)}, for the settings of an evaluation.
   */
  public void setValue(Evaluation evaluation, String value) {
    writeValue(evaluation, value);
  }

  /**
   * Same as {@link #setValue(Evaluation, String)}.
   */
  public void setValueFor(Evaluation evaluation, String value) {
    setValue(evaluation, value);
  }

  /**
   * @return the stored value for the evaluation, or the default
   */
  public String getRawValue(Evaluation evaluation) {
    return readValue(evaluation);
  }

  public String getRawValue(TextStore reportContext) {
    return readValue(reportContext);
  }

  /**
   * @return the stored value for the evaluation, which names the chosen entry
   */
  public String getKeyFor(Evaluation evaluation) {
    return readValue(evaluation);
  }

  /**
   * @return the value for the evaluation as it is shown to the user
   */
  public String describe(Evaluation evaluation) {
    return getDisplayText(evaluation);
  }

  @Override
  public String getDefaultText(Evaluation context) {
    // Overrides the inherited lookup, so the default text is what getText yields for this context
    // in Language.getDefaultLanguage(), whatever language the caller works in.
    return getText(context, Language.getDefaultLanguage());
  }
}
