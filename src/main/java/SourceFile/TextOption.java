/*
 * A FlagSetting2 read as text. getText answers for an Evaluation through its Evaluation overload,
 * and for any other store through the stored localized value, falling back to the default text.
 * Most public readers only forward to getText, while resolve reads through readValue instead.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;

/**
 * A translatable text option of a report or filter, such as a heading, a legend or a hint. It is
 * stored per language like every translatable text setting; readers that get no stored text fall
 * back to the option's default text.
 */
public class TextOption extends FlagSetting2 {

	public TextOption(@NonNls String key, String name, DefaultValueProvider defaultValue) {
		super(key, name, defaultValue);
	}

	public TextOption(@NonNls String key, String name, DefaultValueProvider defaultValue, RowCondition condition) {
		super(key, name, defaultValue, condition);
	}

	public TextOption(@NonNls String key, String name, DefaultValueProvider defaultValue, String displayText,
			RowCondition condition) {
		super(key, name, defaultValue, displayText, condition);
	}

	public TextOption(@NonNls String key, String name, DefaultValueProvider defaultValue, RowCondition condition,
			UsageProvider usageProvider) {
		super(key, name, defaultValue, condition, usageProvider);
	}

	public TextOption(@NonNls String key, String name, DefaultValueProvider defaultValue, UsageProvider usageProvider) {
		super(key, name, defaultValue, usageProvider);
	}

	public TextOption(@NonNls String key, String name, String defaultValue, String displayText, RowCondition condition) {
		super(key, name, defaultValue, displayText, condition);
	}

	/**
	 * The stored text of the language, or the default text if none is stored.
	 */
	public String getText(TextStore store, Language language) {
		// Evaluations go to the getText overload that takes an Evaluation, so the fallback below
		// applies only to other stores.
		if (store instanceof Evaluation) {
			return getText((Evaluation) store, language);
		}
		String text = readLocalizedValue(store, language);
		// Only a null stored text falls back to the default; an empty stored string is returned as
		// it is.
		return text != null ? text : getDefaultText(null, language);
	}

	public String getValue(TextStore store, Language language) {
		// getValue, describe, getDateText and getLocalized all return exactly what getText
		// returns.
		return getText(store, language);
	}

	/**
	 * The text template that describes a filter; the caller fills in its variables.
	 */
	public String describe(TextStore store, Language language) {
		return getText(store, language);
	}

	public String getDateText(TextStore store, Language language) {
		return getText(store, language);
	}

	public String getLocalized(TextStore store, Language language) {
		return getText(store, language);
	}

	public String resolve(TextStore context, Language language) {
		// Unlike the other readers, this skips getText, so an Evaluation store is not routed to
		// its own overload and no default text is filled in here.
		return readValue(context, language);
	}
}
