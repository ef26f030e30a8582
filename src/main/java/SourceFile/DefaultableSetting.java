/*
 * Base for settings whose text is stored per language. Every language-keyed read, write, presence
 * test and text lookup first passes the caller's language through canonicalOrDefault together with
 * the useDefaultLanguage flag, so all of them resolve a given language to the same stored entry.
 * Constructors reach Setting2 with the first trailing flag true and either keep the flag at its
 * true default or set it from a translated argument afterwards. A separate active flag, set from
 * outside, is what isReadOnly reports.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

public abstract class DefaultableSetting extends Setting2 {

  /**
   * Stays true unless a constructor with a translated argument sets it; those constructors assign
   * it after their delegate returns, so the value passed last wins.
   */
  private boolean useDefaultLanguage = true;
  /**
   * Starts false, so a new setting is not read-only until setActive(true) is called.
   */
  private boolean active;
 
  protected DefaultableSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, ParamType type) {
    this(key, name, defaultValue, type, null, null, null, false);
  }

  protected DefaultableSetting(@NonNls String key, String name, String defaultValue, ParamType type, String displayText, RowCondition condition) {
    this(key, name, defaultValue, type, displayText, condition, false);
  }
  
  protected DefaultableSetting(@NonNls String key, String name, String defaultValue, ParamType type, String displayText, RowCondition condition, boolean userFacing) {
    // Passes true where AbstractSetting passes false for the first of Setting2's four trailing
    // flags, and userFacing in the next slot.
    super(key, name, defaultValue, null, type, displayText, null, condition, true, userFacing, false, false);
  }

  protected DefaultableSetting(@NonNls String key, String name, String defaultValue, ParamType type, String displayText, RowCondition condition, boolean userFacing, boolean translated) {
    this(key, name, defaultValue, type, displayText, condition, userFacing);
    // Assigned after this(...) because a delegating call must come first; the delegate leaves the
    // default true.
    useDefaultLanguage = translated;
  }

  protected DefaultableSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, ParamType type, String displayText, RowCondition condition) {
    this(key, name, defaultValue, type, displayText, null, condition, false);
  }

  protected DefaultableSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, ParamType type, String displayText, boolean translated, RowCondition condition) {
    this(key, name, defaultValue, type, displayText, null, condition, false);
    useDefaultLanguage = translated;
  }

  protected DefaultableSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, ParamType type, RowCondition condition, UsageProvider usageProvider) {
    this(key, name, defaultValue, type, null, usageProvider, condition, false);
  }
  
  protected DefaultableSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, ParamType type, String displayText, RowCondition condition, boolean userFacing) {
    this(key, name, defaultValue, type, displayText, null, condition, userFacing);
  }
  
  protected DefaultableSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, ParamType type, String displayText, UsageProvider usageProvider, RowCondition condition, boolean userFacing, boolean translated) {
    super(key, name, null, defaultValue, type, displayText, usageProvider, condition, true, userFacing, false, false);
    useDefaultLanguage = translated;
  }
  
  protected DefaultableSetting(@NonNls String key, String name, DefaultValueProvider defaultValue, ParamType type, String displayText, UsageProvider usageProvider, RowCondition condition, boolean userFacing) {
    this(key, name, defaultValue, type, displayText, usageProvider, condition, userFacing, true);
  }

  @Override
  public String readValue(TextStore reportContext, Language language) {
    // Setting2 sees only the mapped language, never the caller's raw one.
    return super.readValue(reportContext, canonicalOrDefault(language,useDefaultLanguage));
  }

  @Override
  public void writeValue(TextStore reportContext, Language language, String value) {
    super.writeValue(reportContext, canonicalOrDefault(language, useDefaultLanguage), value);
  }

  @Override
  public String readValue(TextStore reportContext, Language language, int index) {
    return super.readValue(reportContext, canonicalOrDefault(language, useDefaultLanguage),index);
  }

  @Override
  public void writeValue(TextStore reportContext, Language language, int index, String value) {
    super.writeValue(reportContext, canonicalOrDefault(language, useDefaultLanguage),index,value);
  }

  @Override
  public Map<Language,String> getStringValues3(TextStore reportContext) {
    return super.getStringValues3(reportContext);
  }

  @Override
  public boolean hasLanguage(Area2 area, Language language) {
    // The language counts as present only if the area's map holds a non-null text under the mapped
    // key; an empty string still counts as present.
    Map<Language, String> strs = getStringValues4(area);
    String value = strs.get((canonicalOrDefault(language, useDefaultLanguage)));
    return value != null;
 
  }
  
  @Override
  public String getText(Evaluation context, Language language) {
    // Hands the flag on so the three-argument getText can apply the same language rule as the
    // reads and writes.
    return getText(context, language, useDefaultLanguage);
  }

  public String getLocalizedDefaultText(Evaluation context, Language language) {
    return getDefaultText(context, canonicalOrDefault(language, useDefaultLanguage));

  }

  /**
   * The default text, for when neither the scope unit nor its area holds a text.
   */
  public String describeWithDefault(Evaluation context, Language language) {
    return getLocalizedDefaultText(context, language);
  }

  /**
   * Stores the text in the evaluation under the same language mapping as writeValue.
   */
  public void setText(Evaluation context, Language language, String text) {
    // Writes at list position 0 through the indexed overload, so a subclass that overrides that
    // overload also changes this one.
    setText(context, language, 0, text);
  }

  public void setText(Evaluation context, Language language, int index, String text) {
    context.setText(this, canonicalOrDefault(language, useDefaultLanguage), index, text);
  }

  /**
   * Same as {@link #setText(Evaluation, Language, int, String)}.
   */
  public void setValue(Evaluation context, Language language, Integer index, String text) {
    // The index is unboxed to int on the way, so a null index throws NullPointerException.
    setText(context, language, index, text);
  }

  /**
   * The text stored in the evaluation itself at the list position, without any fallback.
   */
  public String getValue(Evaluation context, Language language, int index) {
    return context.getText(this, canonicalOrDefault(language, useDefaultLanguage), index);
  }

  /**
   * The same condition test that the portal text export uses to skip a text.
   */
  public boolean isDefinedFor(Evaluation context) {
    return matchesCondition(context);
  }

  @Override
  public boolean isReadOnly() {
    // Returns the active flag as it is: true after setActive(true), false before any call or after
    // setActive(false).
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
