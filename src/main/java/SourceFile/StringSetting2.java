/*
 * Holds a free text value of LONG_STRING type with a fixed or provider-given default. The getters
 * and setters are aliases that pass an evaluation or another TextStore straight to readValue and
 * writeValue. The default getters return getDefaultString, and the label and help getters return
 * the name and the usage text.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class StringSetting2 extends AbstractSetting {
    public StringSetting2(@NonNls String name, String key, String defaultString) {
        // The constructors differ only in which of default text, provider, group, row condition
        // and usage provider reach AbstractSetting.
        super(name, key, defaultString, ParamType.LONG_STRING);
    }

    public StringSetting2(@NonNls String name, String key, DefaultValueProvider defaultProvider) {
        super(name, key, defaultProvider, ParamType.LONG_STRING);
    }

    public StringSetting2(@NonNls String name, String key, String defaultString, String group) {
        super(name, key, defaultString, ParamType.LONG_STRING, group);

    }

    public StringSetting2(@NonNls String name, String key, String defaultString, String group, RowCondition condition) {
        super(name, key, defaultString, ParamType.LONG_STRING, group, condition);
    }

    public StringSetting2(@NonNls String name, String key, DefaultValueProvider defaultProvider, String group, RowCondition condition) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, group, condition);
    }

    public StringSetting2(String name, String key, DefaultValueProvider defaultProvider, RowCondition condition, UsageProvider usageProvider) {
        super(name, key, defaultProvider, ParamType.LONG_STRING, condition, usageProvider);
    }

    /**
     * @return the value stored for the evaluation (or its default)
     */
    public String getString(Evaluation evaluation) {
        return readValue(evaluation);
    }

    public String getValue(Evaluation evaluation) {
        return readValue(evaluation);
    }

    public String get(Evaluation evaluation) {
        return readValue(evaluation);
    }

    public String getStringValue(Evaluation evaluation) {
        return readValue(evaluation);
    }

    public String load(Evaluation evaluation) {
        return readValue(evaluation);
    }

    /**
     * Stores the value for the evaluation.
     */
    public void setString(Evaluation evaluation, String value) {
        writeValue(evaluation, value);
    }

    public void setValue(Evaluation evaluation, String value) {
        writeValue(evaluation, value);
    }

    public void setStringValue(Evaluation evaluation, String value) {
        writeValue(evaluation, value);
    }

    public void save(Evaluation evaluation, String value) {
        writeValue(evaluation, value);
    }

    /**
     * Takes any TextStore rather than only an evaluation.
     */
    public String getValue(TextStore reportContext) {
        return readValue(reportContext);
    }

    public void setValue(TextStore reportContext, String value) {
        writeValue(reportContext, value);
    }

    /**
     * @return the default value, the same in every context
     */
    public String getDefaultValue(TextStore reportContext) {
        return getDefaultString();
    }

    public String getDefaultValue() {
        return getDefaultString();
    }

    public boolean hasDefault() {
        // True only when Stuff.isEmpty rejects neither null nor empty default text, as returned by
        // getDefaultString.
        return !Stuff.isEmpty(getDefaultString());
    }

    /**
     * Sets the default texts (those without an area) of the list position.
     */
    public void setDefaults(int listPosition, Map<Language, String> texts) {
        // The texts are keyed by language and stored at the given list position through
        // setStringValues.
        setStringValues(listPosition, texts);
    }

    /**
     * @return the setting's name as shown to the user
     */
    public String getLabel() {
        return getName();
    }

    /**
     * Returns the same name as getLabel.
     */
    public String getTitle() {
        return getName();
    }

    /**
     * @return the explanation of the setting, where it is used
     */
    public String getHelp() {
        return getUsageText();
    }

    /**
     * getHelpText and getTooltip return the same usage text as getHelp.
     */
    public String getHelpText() {
        return getUsageText();
    }

    public String getTooltip() {
        return getUsageText();
    }

    /**
     * @return the key under which the setting's help is looked up
     */
    public String getHelpKey(Evaluation evaluation) {
        // Returns the setting's key whatever evaluation is passed; the evaluation is not read.
        return getKey();
    }
}
