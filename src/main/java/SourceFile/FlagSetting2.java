/*
 * A per-language short-string setting built on DefaultableSetting, so every read and write here
 * passes through that class's language mapping. The constructors only choose which parent
 * constructor supplies the default, display text, condition, usage provider and flags. The type is
 * always ParamType.SHORT_STRING. The other methods are Evaluation-facing aliases for the
 * language-keyed readValue and writeValue, plus label and help accessors that return the name or
 * usage text.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;

public class FlagSetting2 extends DefaultableSetting {
  
  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue) {
    // Neither a condition nor a display text is set, and the translated flag stays true.
    super(key, name, defaultValue, ParamType.SHORT_STRING);
  }

  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, RowCondition condition) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, null, condition);
  }

  public FlagSetting2(@NonNls String key, String name, String defaultValue, String displayText, RowCondition condition) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition);
  }
  
  public FlagSetting2(@NonNls String key, String name, String defaultValue, String displayText, RowCondition condition, boolean userFacing) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition, userFacing);
  }

  public FlagSetting2(@NonNls String key, String name, String defaultValue, String displayText, RowCondition condition, boolean userFacing, boolean translated) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition, userFacing, translated);
  }
  
  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, String displayText, RowCondition condition) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition);
  }

  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, String displayText) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, null);
  }

  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, RowCondition condition, UsageProvider usageProvider) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, condition, usageProvider);
  }

  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, UsageProvider usageProvider) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, null, usageProvider);
  }

  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, RowCondition condition, UsageProvider usageProvider, boolean userSelectable, boolean translated) {
    // The only constructor here that sets translated explicitly without a display text;
    // userSelectable fills the slot the other constructors call userFacing.
    super(key, name, defaultValue, ParamType.SHORT_STRING, null, usageProvider, condition, userSelectable, translated);
  }
  
  public FlagSetting2(@NonNls String key, String name, DefaultValueProvider defaultValue, String displayText, RowCondition condition, boolean userFacing) {
    super(key, name, defaultValue, ParamType.SHORT_STRING, displayText, condition, userFacing);
  }

  public String readText(Evaluation evaluation, Language language) {
    return readValue((TextStore) evaluation, language);
  }

  public String readLocalizedValue(TextStore store, Language language) {
    return readValue(store, language);
  }

  public String getValue(Evaluation evaluation, Language language, int index) {
    // Overrides DefaultableSetting.getValue with the same signature, so for a flag this read goes
    // through readValue instead of the evaluation's own getText.
    return readValue((TextStore) evaluation, language, index);
  }

  public void writeText(Evaluation evaluation, Language language, String value) {
    writeValue((TextStore) evaluation, language, value);
  }

  public void setText(Evaluation evaluation, Language language, String value) {
    // Uses the write without an index rather than position 0, and overrides the parent's
    // three-argument setText, which would have gone through Evaluation.setText.
    writeValue((TextStore) evaluation, language, value);
  }

  /**
   * Sets the text at the given list position.
   */
  public void setText(Evaluation evaluation, Language language, int index, String value) {
    // Also overrides the parent's indexed setText, so the parent's Integer setValue, which calls
    // it, now writes through writeValue as well.
    writeValue((TextStore) evaluation, language, index, value);
  }

  public void setValue(Evaluation evaluation, Language language, int index, String value) {
    // An overload beside the parent's Integer version: an int argument picks this one, and both
    // end in the same indexed write.
    writeValue((TextStore) evaluation, language, index, value);
  }

  public String getLabel() {
    return getName();
  }

  public String getLabelText() {
    return getName();
  }

  public String getDescription() {
    return getName();
  }

  public String getHelpText() {
    return getUsageText();
  }
}
