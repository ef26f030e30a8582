/*
 * A short-string setting on AbstractSetting, read and written in the default language with no
 * language argument. Its constructors differ only in which default form, display text, condition,
 * usage provider and flag they pass on; a provider named context is the UsageProvider. Most
 * methods are one-line aliases that call readValue or writeValue, or that return the name or usage
 * text. An override of readValue or writeValue in a subclass, as in EncodedTextSetting, therefore
 * changes every alias at once.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public class TextSetting2 extends AbstractSetting {

  public TextSetting2(@NonNls String key, String name) {
    // The cast picks the String overload of the parent constructor; a bare null would match both
    // the String and the DefaultValueProvider form.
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
    // The parent takes the condition before the usage provider, so the two swap places here.
    super(key, name, defaultValue, ParamType.SHORT_STRING, condition,context);
  }

  public TextSetting2(@NonNls String key, String name, String defaultValue, UsageProvider context) {
    // A null condition, so the parent receives the usage provider only.
    super(key, name, defaultValue, ParamType.SHORT_STRING, null,context);
  }

  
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

  /**
   * The value in the default language; the store is an evaluation or any other text store. The
   * callers name this read in several ways, all of which read the same stored value.
   */
  public String getValue(TextStore store) {
    // Returns whatever readValue yields for the store, null included; no alias adds a fallback or
    // a conversion.
    return readValue(store);
  }

  public String getStringValue(TextStore store) {
    return readValue(store);
  }

  public String get(TextStore store) {
    return readValue(store);
  }

  public String getString(TextStore store) {
    return readValue(store);
  }

  public String read(TextStore store) {
    return readValue(store);
  }

  public String readText(TextStore store) {
    return readValue(store);
  }

  public String textFor(TextStore store) {
    return readValue(store);
  }

  public String valueFor(TextStore store) {
    return readValue(store);
  }

  public String getValueFor(TextStore store) {
    return readValue(store);
  }

  /**
   * Performs the same read as the others, so on an EncodedTextSetting it also returns the decoded
   * text.
   */
  public String getRawValue(TextStore store) {
    return readValue(store);
  }

  public String resolve(TextStore store) {
    return readValue(store);
  }

  public String resolveText(TextStore store) {
    return readValue(store);
  }

  public String resolvePattern(TextStore store) {
    return readValue(store);
  }

  public String format(TextStore store) {
    return readValue(store);
  }

  public String loadValue(TextStore store) {
    return readValue(store);
  }

  /**
   * getPassword and setPassword use the plain read and write; only a subclass override, as in
   * EncodedTextSetting, changes how the value is stored.
   */
  public String getPassword(TextStore store) {
    return readValue(store);
  }

  public String getRestrictionValue(TextStore store) {
    return readValue(store);
  }

  /**
   * Returns the stored value itself; nothing is built here.
   */
  public String buildLoginUrl(TextStore store) {
    return readValue(store);
  }

  /**
   * Stores the value in the default language.
   */
  public void setValue(TextStore store, String value) {
    // Like the reads, each setter below passes the value unchanged to writeValue, so any check or
    // encoding happens there.
    writeValue(store, value);
  }

  public void setStringValue(TextStore store, String value) {
    writeValue(store, value);
  }

  public void setString(TextStore store, String value) {
    writeValue(store, value);
  }

  public void set(TextStore store, String value) {
    writeValue(store, value);
  }

  public void applyTo(TextStore store, String value) {
    writeValue(store, value);
  }

  public void writeText(TextStore store, String value) {
    writeValue(store, value);
  }

  public void setLastUsed(TextStore store, String value) {
    writeValue(store, value);
  }

  public void setValueFor(TextStore store, String value) {
    writeValue(store, value);
  }

  public void saveValue(TextStore store, String value) {
    writeValue(store, value);
  }

  public void setText(TextStore store, String value) {
    writeValue(store, value);
  }

  public void setPassword(TextStore store, String value) {
    writeValue(store, value);
  }

  /**
   * The value at a position of a list setting.
   */
  public String getString(TextStore store, int index) {
    // The position is passed on unchanged, and no check on it happens here.
    return readValue(store, index);
  }

  public void setString(TextStore store, int index, String value) {
    writeValue(store, index, value);
  }

  public String readDefaultText(Evaluation evaluation) {
    return getDefaultText(evaluation);
  }

  /**
   * @param coordination true for the value that the coordination set for all areas (or the
   *          built-in default), false for the built-in default of the evaluation
   */
  public String getDefault(Evaluation evaluation, boolean coordination) {
    // With coordination true the evaluation is not consulted at all; only the false branch uses
    // it.
    return coordination ? getCoordDefault() : getDefaultText(evaluation);
  }

  public String getDisplayName(Evaluation evaluation) {
    // Returns Setting2's display text for the evaluation, not the name that the label methods
    // below return.
    return getDisplayText(evaluation);
  }

  /**
   * The texts that name the setting in forms; they all show the setting's name.
   */
  public String getLabel() {
    // Overrides AbstractSetting.getLabel and getDescription with the same result.
    return getName();
  }

  public String getLabelText() {
    return getName();
  }

  public String getDescription() {
    return getName();
  }

  public String getTitle() {
    return getName();
  }

  public String getButtonText() {
    return getName();
  }

  /**
   * The texts that explain the setting; they all show its usage text.
   */
  public String getHelpText() {
    return getUsageText();
  }

  public String getTooltip() {
    return getUsageText();
  }

  /**
   * Repeats AbstractSetting.getHelp with the same result.
   */
  public String getHelp() {
    return getUsageText();
  }
}
