package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A text in several languages, with an optional fallback translation.
 */
public class Text {
	private static final Logger	LOGGER			= Logger.getLogger(Text.class.getName());

	public static final Text	EMPTY			= new Text(Language.getDefaultLanguage(), (String) null, false);

	static {
		// EMPTY is shared, so it must stay empty and must not be edited.
		EMPTY.setEmpty(true);
	}

// Instance attributes (persistent)
	private HashMap<Language, String>	texts;
	/**
	 * The main language of the texts.
	 */
	private Language			language;

	/**
	 * fallbackArgs[0] is the message key of the fallback text and
	 * fallbackArgs[1], fallbackArgs[2] ... are its {@link MessageFormat}
	 * arguments. If the key is null, fallbackArgs[1] is the fallback text
	 * itself.
	 */
	private String[]			fallbackArgs;

	/**
	 * True if no text is set.
	 */
	private boolean				empty;
	/**
	 * This means that getText will return "" rather than null.
	 */
	private boolean				emptyAsBlank;

// Constructors
	public Text(Language language, String[] fallbackArgs, boolean emptyAsBlank) {
		this.language = language;
		this.fallbackArgs = fallbackArgs;
		this.emptyAsBlank = emptyAsBlank;
		this.texts = new HashMap<>();
		empty = true;
	}

	public Text(Language language, String text, boolean hideEmpty) {
		this.language = language;
		this.emptyAsBlank = hideEmpty;
		this.texts = new HashMap<>();
		this.setText(language, text);
		this.empty = Stuff.isNullOrEmpty(text);
	}

	public Text(Language language, String text, String[] fallbackArgs, boolean emptyAsBlank) {
		this.language = language;
		this.fallbackArgs = fallbackArgs;
		this.emptyAsBlank = emptyAsBlank;
		this.texts = new HashMap<>();
		this.texts.put(language, text);
		this.empty = Stuff.isNullOrEmpty(text);
	}

	public Text(Language defaultLanguage, HashMap<Language, String> texts, boolean emptyAsBlank) {
		this(defaultLanguage, texts, null, emptyAsBlank);
	}

	public Text(Language defaultLanguage, HashMap<Language, String> texts, String[] fallbackArgs, boolean emptyAsBlank) {
		this.language = defaultLanguage;
		this.texts = texts;
		this.fallbackArgs = fallbackArgs;

// Move the canonical entry to the default language
		if (texts.containsKey(Language.CANONICAL_LANGUAGE)) {
			// The canonical entry is stored under the default language; getTextsFor maps it back.
			texts.put(defaultLanguage, texts.remove(Language.CANONICAL_LANGUAGE));
		}

		empty = true;
		for (String value : texts.values()) {
			if (!Stuff.isNullOrEmpty(value)) {
				empty = false;
				break;
			}
		}

		this.emptyAsBlank = emptyAsBlank;
	}

// Getters, setters
	public boolean hasText() {
		return !empty;
	}

// All methods
	public void renameLanguage(Language newLanguage) {
		String oldText = this.texts.get(this.language);
		this.texts.remove(this.language);
		this.texts.put(newLanguage, oldText);
		this.language = newLanguage;
	}

	/** Same as {@link #renameLanguage(Language)}. */
	public void refreshLanguage(Language newLanguage) {
		renameLanguage(newLanguage);
	}

	public void setText(Language language, String text) {
		// Empty strings are stored as null; only the main language updates the empty flag.
		if (Stuff.isNullOrEmpty(text)) {
			text = null;
		}
		if (language.equals(this.language)) {
			empty = text == null;
		}
		texts.put(language, text);
	}

	public String getText(Language language) {
		String ret;
		// When empty is set, every language reads as missing even if texts exist.
		if (this.empty) {
			ret = null;
		} else {
			ret = texts.get(language);
		}

		if ((ret == null) && emptyAsBlank) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Returns the text in the given language, or the fallback text if there
	 * is none.
	 *
	 * @param language
	 *
	 * @return the text or the fallback text
	 */
	public String get(Language language) {
		return getText(language);
	}

	public void set(Language language, String text) {
		setText(language, text);
	}

	/**
	 * @return true if a text is set for the language
	 */
	public boolean hasContentIn(Language language) {
		return !Stuff.isNullOrEmpty(texts.get(language));
	}

	/**
	 * @return true if a text is set for any language
	 */
	public boolean hasAny() {
		for (String value : texts.values()) {
			if (!Stuff.isNullOrEmpty(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The translation into the language is still missing, see {@link #isMissing(Language)}.
	 */
	public boolean isIncomplete(Language language) {
		return isMissing(language);
	}

	public String getTextOrFallback(Language language) {
		Object txt = texts.get(language);
		// Needs fallbackArgs to be set, or getFallbackText fails.
		if (empty || (txt == null)) {
			return getFallbackText(language);
		}

		return getText(language);
	}

	public Text copy() {
		return copyWithText(null);
	}

	public Text copyWithText(String text) {
		HashMap<Language, String> ntexts = new HashMap<>(texts);
		if (text != null) {
			ntexts.put(language, text);
		}
		Text res = new Text(language, ntexts, emptyAsBlank);
		// The empty flag is copied explicitly, unless a new text is given, because the
		// constructor recomputes it from the texts.
		res.setEmpty(empty && Stuff.isNullOrEmpty(text));
		res.fallbackArgs = fallbackArgs;
		return res;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		Text other = (Text) obj;
		if (this.empty != other.empty) {
			return false;
		}
		if (this.emptyAsBlank != other.emptyAsBlank) {
			return false;
		}
		if (!Arrays.equals(this.fallbackArgs, other.fallbackArgs)) {
			return false;
		}
		if (!this.language.equals(other.language)) {
			return false;
		}
		// Blank and missing entries compare equal; hashCode uses the same filtering.
		if (!this.withoutBlanks(texts).equals(this.withoutBlanks(other.texts))) {
			return false;
		}
		return true;
	}

	private Map<Language,String> withoutBlanks(Map<Language,String> original) {
		Map<Language,String> ret = new HashMap<>();
		for (Map.Entry<Language,String> e : original.entrySet()) {
			String text = e.getValue();
			if(!Stuff.isNullOrEmpty(text)) {
				ret.put(e.getKey(), text);
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		hash = (31 * hash) + this.withoutBlanks(texts).hashCode();
		hash = (31 * hash) + this.language.hashCode();
		hash = (31 * hash) + ((this.fallbackArgs != null) ? Arrays.hashCode(this.fallbackArgs) : 0);
		hash = (31 * hash) + (this.empty ? 1 : 0);
		hash = (31 * hash) + (this.emptyAsBlank ? 1 : 0);
		return hash;
	}

	/**
	 * True only when the main language has text, the target lacks it and no fallback covers the
	 * target.
	 */
	public boolean isMissing(Language target) {
		if (empty) {
			return false;
		}

		Object txtsrc = texts.get(language);
		if (Stuff.isNullOrEmpty((String) txtsrc)) {
			return false;
		}

		if (Messages.isLanguageSupported(target) && fallbackArgs != null) {
			return false;
		}

		Object txt = texts.get(target);
		if (Stuff.isNullOrEmpty((String) txt)) {
			return true;
		}
		return false;
	}

	boolean containsMatch(Evaluation eval) {
		if (empty) {
			return false;
		}
		for (String i18text : texts.values()) {
			if (SettingSupport.containsAnyKey(i18text, eval)) {
				return true;
			}
		}
		return false;
	}

	public Map<Language, String> getTextsFor(List<Language> languages) {
		Set<Language> set = new HashSet<>(languages);
		// The main language's text is returned under the canonical key; languages not present get
		// "".
		String mainText = texts.get(language);
		if (emptyAsBlank) {
			mainText = Stuff.nullToEmpty(mainText);
		}
		Map<Language, String> ret = new HashMap<>();
		ret.put(Language.CANONICAL_LANGUAGE, mainText);
		for (Map.Entry<Language, String> e : texts.entrySet()) {
			set.remove(e.getKey()); // Little hack to determine the
			                        // languages not represented
			if (e.getKey().equals(language)) {
				continue;
			}
			String i18text = e.getValue();
			if (emptyAsBlank) {
				i18text = Stuff.nullToEmpty(i18text);
			}
			ret.put(e.getKey(), i18text);
		}
		// the rest is empty
		for (Language lang : set) {
			ret.put(lang, "");
		}
		return ret;
	}

	/** Same as {@link #getTextsFor(List)}. */
	public Map<Language, String> toLanguageMap(List<Language> languages) {
		return getTextsFor(languages);
	}

	public String getFallbackText(Language target) {
		String key = fallbackArgs[0];
		if (key == null) {
			return fallbackArgs[1];
		}
		String fb = Messages.getString(target, key);
		// Arguments follow the key: fallbackArgs[1..] fill the MessageFormat placeholders.
		if((fb != null) && (fallbackArgs.length > 1)) {
			String[] args = new String[fallbackArgs.length - 1];
			System.arraycopy(fallbackArgs, 1, args, 0, fallbackArgs.length - 1);
			fb = MessageFormat.format(fb, (Object[])args);
		}
		return fb;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

}
