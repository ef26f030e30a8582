/*
 * Resolves localized page texts and plain web messages. Page definitions are built lazily, once,
 * from the German resource bundle plus extension translations, and stored as PageDescriptor
 * objects keyed by page name. getPageMessage looks a text up through the page's setting for the
 * right area, scope unit and language, and caches the result per area number, scope unit id and
 * language. getMessage instead reads the resource bundle or translation maps directly. The public
 * methods that touch pagesByName or the cache are synchronized on the class.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.PropertyKey;

public class PageMessages {
	private static final Logger logger = Logger.getLogger(PageMessages.class.getName());
	/**
	 * Acts as a negative cache for isLanguageAvailable: a locale added here is never checked
	 * again.
	 */
	private static final Set<Locale> unsupportedLocales = new HashSet<>();
	private static final boolean fineLogging = logger.isLoggable(Level.FINE);

	private static Map<String, PageDescriptor> pagesByName;
	/**
	 * Nesting: area number → scope unit id → language → full message key → resolved, unformatted
	 * text.
	 */
	private static Map<Integer, Map<Integer, Map<Language, Map<String, String>>>> translationCache = new HashMap<>();



	/**
	 * The no-fallback control keeps the JVM default locale from being substituted. Only when no
	 * bundle exists at all for the locale is the English bundle loaded instead.
	 */
	private static ResourceBundle loadBundle(Locale locale) {
		try {
			return ResourceBundle.getBundle("de.talvano.zensus.web.webmessages", locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
		} catch (MissingResourceException ex) {
			return ResourceBundle.getBundle("de.talvano.zensus.web.webmessages", Locale.ENGLISH,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
		}
	}

	public static Language englishLanguage() { return Language.getLanguage(Locale.ENGLISH); }

	/**
	 * CANONICAL_LANGUAGE is mapped to the default language, and an unavailable language yields
	 * null rather than a fallback text.
	 */
	static String getMessage(Language language, @PropertyKey(resourceBundle = "de.talvano.zensus.web.webmessages") String key, Object... args) {
		if (language == Language.CANONICAL_LANGUAGE) {
			language = Language.getDefaultLanguage();
		}

		if (!isLanguageAvailable(language))
			return null;

		return formatMessage(language.getLocale(), key, args);
	}

	/**
	 * Merges the extension translations per locale and then, when that web-API feature is allowed,
	 * its extra messages; on duplicate keys the later entry wins. A fresh map is built on every
	 * call.
	 */
	private static Map<Locale, Map<String, String>> loadAllTranslations() {
		Map<Locale, Map<String, String>> translations = new HashMap<>();
		for (Map.Entry<Locale, Map<String, String>> e1 : Initializer.getExtensions().getTranslations().entrySet()) {
			Map<String, String> map = translations.computeIfAbsent(e1.getKey(), (l) -> new HashMap<>());
			map.putAll(e1.getValue());
		}
		if (Initializer.isFeatureAllowed(Feature.MOODLE_ACTIVITY_WEB_API))
			for (Map.Entry<Locale, Map<String, String>> e : MoodleActivityMessages.getMessages().entrySet()) {
				Map<String, String> map = translations.computeIfAbsent(e.getKey(), (l) -> new HashMap<>());
				map.putAll(e.getValue());
			}
		return translations;
	}

	private static String formatMessage(Locale locale, @PropertyKey(resourceBundle = "de.talvano.zensus.web.webmessages") String key, Object... args) {
		if (key == null) {
			logger.log(Level.SEVERE, "NULL key", new IllegalArgumentException());
			return "";
		}

		// The bundle and the translations are reloaded on each call. The prefixed key is used if
		// the bundle has it. Otherwise the prefixed or plain key is looked up in the German
		// translations, and on a hit the text comes from the requested locale's translation map,
		// or is empty if that locale has none. Failing both, the bundle is asked for the key as
		// given.
		ResourceBundle bundle = loadBundle(locale);
		Map<Locale, Map<String, String>> translations = loadAllTranslations();
		Map<String, String> germanTranslations = translations.get(Locale.GERMAN);
		boolean useGerman = false;
		String prefixedKey = Messages.withPrefix(key);
		if (bundle.containsKey(prefixedKey))
			key = prefixedKey;
		else if (germanTranslations != null && germanTranslations.containsKey(prefixedKey)) {
			key = prefixedKey;
			useGerman = true;
		}
		else if (germanTranslations != null && germanTranslations.containsKey(key))
			useGerman = true;
		String msg;
		if (useGerman) {
			Map<String, String> translation = translations.get(locale);
			if (translation != null)
				msg = translation.get(key);
			else
				msg = "";
		}
		else {
			try {
				// A missing key is retried once with surrounding whitespace trimmed; if that also
				// fails it is logged and returned as 'XX' plus the key.
				msg = bundle.getString(key);
			}
			catch (MissingResourceException ex) {
				try {
					msg = bundle.getString(key.trim());
				} catch (MissingResourceException ex2) {
					logger.log(Level.SEVERE, "Invalid key: \"" + key + "\"", ex2);
					return "XX" + key;
				}
			}
		}
		// Arguments fill the MessageFormat placeholders: 'Seite {0} von {1}' with (2, 5) gives
		// 'Seite 2 von 5'. A malformed pattern is logged and returned as 'XX' plus the raw text.
		if (args != null && args.length != 0) {
			try {
				return MessageFormat.format(msg, args);
			}
			catch (IllegalArgumentException ex) {
				logger.log(Level.SEVERE, "Invalid pattern for key \"" + key + "\": \"" + msg + "\"", ex);
				return "XX" + msg;
			}
		}
		else {
			return msg;
		}
	}

	/**
	 * English is always available. Any other locale needs a bundle carrying exactly that locale:
	 * asking for de_AT when only a de bundle exists returns the de bundle, so de_AT is recorded as
	 * unsupported.
	 */
	private static boolean isLanguageAvailable(Language language) {
		Locale locale = language.getLocale();
		if (unsupportedLocales.contains(locale))
			return false;

		if (Locale.ENGLISH.equals(locale))
			return true;   //means English texts from English settings file

		if (!loadBundle(locale).getLocale().equals(locale)) {
			unsupportedLocales.add(locale);
			return false;
		}
		else
			return true;
	}


	/**
	 * Interpoliert <code>args</code> in den Text mit dem im webmessages_xx.properties hinterlegten Schlüssel
	 * <code>messageKey</code>, natürlich nach Hinzufügen des Seitennamens als Präfix. Ergebnisse werden je Bereich,
	 * Einheit und Sprache zwischengespeichert. Ist <code>nullIfMissing</code> gesetzt, wird für unbekannte Seiten oder
	 * Schlüssel <code>null</code> geliefert.
	 */
	public static synchronized String getPageMessage(@NonNls String pageName,
													 @NonNls String messageKey,
													 Area2 area,
													 Evaluation evaluation,
													 Language language,
													 boolean nullIfMissing,
													 Object... args) {
		PageDescriptor descriptor = getPage(pageName);
		String value;
		if (descriptor == null) {
			if (nullIfMissing)
				return null;
			else {
				value = "["
						+ "UNBEKANNTER SEITENNAME: "
						+ pageName
						+ "→"
						+ messageKey;
				return value + formatArgs(args) + "]";
			}
		}
		if (area == null) {
			if (evaluation != null)
				area = evaluation.getArea();
			else
				area = Area2.getRoot();
		}
		Evaluation scopeUnit = descriptor.getScope().getScopeUnit(area, evaluation);
		String key = pageName + "." + messageKey;
		// This is the scope code shown in key markers: 'E→' for an EVAL page, or 'G→' when the
		// area is the root.
		String prefix = descriptor.getScope().getCodeFor(area) + "→";
		String result;
		// The key-display language returns a bracketed marker instead of the text, such as
		// '[E→name 5]' for one argument 5. Hidden pages skip this branch and resolve normally.
		// With FINE logging the marker also carries the full key, the scope unit id and the
		// scope's own code.
		if (language == Language.SHOW_TRANSLATION_KEYS_LANGUAGE
				&& !descriptor.isHidden()) {
			DefaultableSetting message = descriptor.getMessage(key);
			if (message == null) {
				if (nullIfMissing)
					return null;
				value = "["
						+ "UNBEKANNTER SCHLÜSSEL: "
						+ pageName
						+ "→"
						+ messageKey;
				return value + formatArgs(args) + "]";
			}
			if (fineLogging)
				result = "[" + prefix + message.getKey() + " (" + scopeUnit.getId() + "," + descriptor.getScope().getCodeFor(null) + ")";
			else
				result = "[" + prefix + message.getName();
			return result + formatArgs(args) + "]";
		}

		// Cache levels are created on demand. The language is defaulted only after the area level
		// exists, so a null language is cached under the default language.
		Map<Integer, Map<Language, Map<String, String>>> mapById = translationCache.computeIfAbsent(area.getNumber(),
				(k1) -> new HashMap<>());
		if (language == null)
			language = Language.getDefaultLanguage();
		Map<Language, Map<String, String>> mapByLanguage = mapById.computeIfAbsent(scopeUnit.getId(),
				(k1) -> new HashMap<>());
		Map<String, String> map = mapByLanguage.computeIfAbsent(language, (l) -> new HashMap<>());

		result = map.get(key);
		if (result == null) {
			DefaultableSetting msgDef = descriptor.getMessage(key);
			if (msgDef == null) {
				if (nullIfMissing)
					return null;
				value = "["
						+ "UNBEKANNTER SCHLÜSSEL: "
						+ pageName
						+ "→"
						+ messageKey;
				return value + formatArgs(args) + "]";
			}
			// Lookup order: the value stored for the scope unit in this language, then the area's
			// stored value, then describeWithDefault. If all of these are null and the scope unit
			// is present, a marker is returned without caching, so the same lookup runs again on
			// the next call.
			Map<Language, String> stringValues = msgDef.getStringValues3((TextStore) scopeUnit);
			if (stringValues.containsKey(language)) {
				result = stringValues.get(language);
			}
			else {
				result = msgDef.getStringValues4(area).get(language);
			}
			if (result == null) {
				result = msgDef.describeWithDefault(scopeUnit, language);
				if (result == null && isPresent(scopeUnit)) {
					if (fineLogging)
						value = "[" + prefix + msgDef.getKey() + " (" + scopeUnit.getId() + "," + descriptor.getScope().getCodeFor(null) + ")";
					else
						value = "[" + prefix + msgDef.getName();
					return value + formatArgs(args) + "]";
				}
			}
			// When the questionnaire i18n feature is allowed, an empty result falls back to the
			// English stored value, or else the English default.
			if (Stuff.isEmptyText(result) && Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
				Language en = englishLanguage();
				result = stringValues.get(en);
				if (result == null)
					result = msgDef.describeWithDefault(scopeUnit, en);
			}
			// The stored values 'x' and '<nicht anzeigen>' (compared by collation) become empty,
			// and a backslash followed by x yields a literal 'x'.
			if (result == null
					|| Messages.equalsCollated(result, "x")
					|| Messages.equalsCollated(result, "<nicht anzeigen>"))
				result = "";
			else if (Messages.equalsCollated(result, "\\x"))
				result = "x";
			// The text is cached before formatting, so one entry serves calls with different
			// arguments, and formatting runs after the cache on every call.
			map.put(key, result);
		}
		if (args != null && args.length > 0)
			return MessageFormat.format(result, args);
		else
			return result;
	}

	/**
	 * Renders arguments for markers: ('a', 3) gives ' a;3', and no arguments give ''.
	 */
	private static String formatArgs(Object... args) {
		return args == null || args.length == 0
				? ""
				: " " + StreamEx.of(args).joining(";");
	}

	/**
	 * @param tag Seitenname
	 * @return PageDescriptor mit dem Namen <code>tag</code> oder <code>null</code>.
	 */
	public static synchronized PageDescriptor getPage(String tag) {
		if (pagesByName == null)
			pagesByName = loadPages();
		return pagesByName.get(tag);
	}

	public static synchronized List<PageDescriptor> getPagesByScope(PageScope scope) {
		if (pagesByName == null)
			pagesByName = loadPages();

		// Works on a copy, so pagesByName is left untouched. A page stays only if isAvailableFor
		// the project is false and either its scope equals the requested one, or GLOBAL is
		// requested and the page is global-only. The result is sorted by scope order, then display
		// name.
		List<PageDescriptor> pages = new ArrayList<>(pagesByName.values());
		Iterator<PageDescriptor> iter = pages.iterator();
		while (iter.hasNext()) {
			PageDescriptor page = iter.next();
			if (page.isAvailableFor(Application.getProject())) {
				iter.remove();
			} else {
				PageScope pageScope = page.getScope();
				if (!(scope == PageScope.GLOBAL && page.isGlobalOnly()) && scope != pageScope)
					iter.remove();
			}
		}
		Collections.sort(pages);
		return pages;
	}

	/**
	 * @param pageName
	 * @param messageKey
	 * @return DefaultableMessage mit Namen <code>messageKey</code> auf Seite mit Namen <code>pageName</code>
	 */
	public static DefaultableSetting getMessageDefinition(String pageName, @NonNls String messageKey) {
		return getPage(pageName).getMessage(messageKey);
	}

	/**
	 * Sammelt die Parameter aller Seiten je Einheit und meldet sie mit anteiligem Fortschritt weiter.
	 */
	public static synchronized void publishPageStatistics(Area2 publishUnit,
														  Evaluation unit,
														  ProgressReporter2 progressStatus) {
		if (pagesByName == null)
			pagesByName = loadPages();
		// alle Parameters, die zur selben Einheit gehören, zusammen in verschiedene Listen sammeln
		Map<Evaluation, List<Setting2>> map = new HashMap<>();
		// Pages that share a scope unit are merged into one parameter list, and aliases keeps the
		// last alias computed for each unit.
		Map<Evaluation, Evaluation> aliases = new HashMap<>();
		for (PageDescriptor pageX : new ArrayList<>(pagesByName.values())) {
			Evaluation scopeUnit = pageX.getScope().getScopeUnit(publishUnit, unit);
			Evaluation alias = pageX.getScope().getScopeUnitAlias(publishUnit, unit);
			aliases.put(scopeUnit, alias);

			List<Setting2> list = map.computeIfAbsent(scopeUnit, (u) -> new ArrayList<>());
			Collections.addAll(list, pageX.getParams());
		}

		//alle Listen durchlaufen
		double factor = 100.0 / map.size();
		// Progress is split evenly. With 4 scope units, factor is 25 and unit i reports the range
		// i*25 to (i+1)*25, so i = 2 reports 50 to 75.
		int i = 0;
		for (Map.Entry<Evaluation, List<Setting2>> entry : map.entrySet()) {
			Evaluation scopeUnit = entry.getKey();
			List<Setting2> parameters = entry.getValue();

			DataAccess.reportProgress(scopeUnit, aliases.get(scopeUnit), parameters, progressStatus,
					(int)(i * factor), (int)((i + 1) * factor), 0, 100);

			i++;
		}
	}

	/**
	 * Only keys that start with the prefix and end in '.displayname' count. The first
	 * dot-separated segment is dropped and the next one names the page:
	 * 'p.start.title.displayname' is stored as 'start.title.displayname' under page 'start'.
	 * Because put is used, a later entry replaces an earlier one.
	 */
	private static void registerDisplayName(String key, String value, Map<String, Map<String, String>> pages) {
		String prefix = Messages.getPrefix();
		if (prefix != null && key.startsWith(prefix) && key.endsWith(".displayname")) {
			key = key.replaceFirst("^.*?\\.", "");
			pages.computeIfAbsent(key.replaceFirst("\\..*$", ""), (k) -> new HashMap<>())
					.put(key, value);
		}
	}

	/**
	 * Groups keys by their first dot-separated segment. putIfAbsent keeps the first value, so a
	 * bundle entry wins over a German translation with the same key.
	 */
	private static void registerKey(String key, String value, Map<String, Map<String, String>> pages) {
		pages.computeIfAbsent(key.replaceFirst("\\..*$", ""), (k) -> new HashMap<>())
				.putIfAbsent(key, value);
	}

	/**
	 * Initialize information for all database parameter groups.
	 */
	private static Map<String, PageDescriptor> loadPages() {
		logger.log(Level.FINE, "initializing DbParamGroups");

		Map<String, Map<String, String>> pages = new HashMap<>();
		final ResourceBundle bundle = loadBundle(Locale.GERMAN);
		StringBuilder regex = new StringBuilder();
		regex.append("^(?:");
		boolean first = true;
		// Builds an alternation of every non-null survey-type code followed by a dot. When no code
		// exists, the group is empty and every key matches.
		for (SurveyType2 t : SurveyType2.values()) {
			if (t.getCode() != null) {
				if (!first)
					regex.append("|");
				regex.append("(?:").append(Pattern.quote(t.getCode())).append("\\.)");
				first = false;
			}
		}
		regex.append(").*");
		final Pattern pagePattern = Pattern.compile(regex.toString());
		for (String key : bundle.keySet()) {
			String value = bundle.getString(key);
			if (pagePattern.matcher(key).matches()) {
				registerDisplayName(key, value, pages);
			}
			else {
				registerKey(key, value, pages);
			}
		}
		// Translations are registered after the bundle, so they only add keys the bundle lacks,
		// except display names, which they replace.
		Map<Locale, Map<String, String>> translations = loadAllTranslations();
		Map<String, String> germanTranslations = translations.get(Locale.GERMAN);
		if (germanTranslations != null) {
			for (Map.Entry<String, String> e2 : germanTranslations.entrySet()) {
				String k = e2.getKey();
				String v = e2.getValue();
				if (pagePattern.matcher(k).matches()) {
					registerDisplayName(k, v, pages);
				}
				else {
					registerKey(k, v, pages);
				}
			}
		}

		Map<String, PageDescriptor> result = new HashMap<>();
		for (var e1 : pages.entrySet()) {
			result.put(e1.getKey(), new PageDescriptor(e1.getKey(), e1.getValue()));
		}
		return result;
	}

	public static boolean isPresent(Evaluation scopeUnit) {
		return scopeUnit != null && scopeUnit.isPresent();
	}

	public static SortedSet<Language> getLanguages(PageScope scope) {
		SortedSet<Language> languages = new TreeSet<>();
		for (PageDescriptor pageX : getPagesByScope(scope)) {
			languages.addAll(pageX.getLanguages());
		}

		return languages;
	}
}
