/*
 * Represents a content language as an ISO language code wrapped in a Locale, plus two special
 * values: a canonical language with no locale and a pseudo language "vo" for showing translation
 * keys. Instances come from the synchronized getLanguage factories, which check codes against the
 * JDK's ISO list and cache one instance per code. Equality and hashing go by locale, so uncached
 * copies still compare equal. compareTo puts the canonical language first and the keys language
 * last. Between them come a fixed list of common codes in list order, then the rest by collated
 * display name. getAllAvailable lazily builds that sorted set once and caches it.
 */
package de.talvano.common;

import SourceFile.Messages;
import SourceFile.AppException;

import de.talvano.common.annotation.Keep;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Keep
public class Language implements Serializable, Comparable<Language> {

  private static final long serialVersionUID = -4818376555863812603L;

  public static final int MAX_NUM_LANGUAGES = 10;

  public static final Language CANONICAL_LANGUAGE;

  static {
    CANONICAL_LANGUAGE = new Language();
  }

  @NonNls
  public static final Language SHOW_TRANSLATION_KEYS_LANGUAGE;

  private static final Color[] palette = new Color[]{
      Color.WHITE,
      new Color(220, 250, 255),
      new Color(255, 250, 220),
      new Color(220, 250, 220),
      new Color(250, 220, 255),
      new Color(220, 220, 255),
      new Color(220, 220, 220)
  };

  // do not use these codes
  @NonNls
  private static final List<String> excludedLanguageCodes = Arrays.asList("in", "iw", "ji");
  // these languages will be ranked up
  @NonNls
  private static final List<String> rankedLanguageCodes = Arrays.asList("da", "de", "el", "en", "es", "fi", "fr", "it", "lb", "nl", "no", "pl", "pt", "ru", "sv", "tr");
  // cache of already existing languages
  private static final HashMap<String, Language> languageCache = new HashMap<>();

  /**
   * Built once by getAllAvailable and guarded by the class lock.
   */
  private static SortedSet<Language> allAvailableLanguages = null;

  private Locale locale;

  static {
    // Static initializers run in textual order, so languageCache already exists here.
    SHOW_TRANSLATION_KEYS_LANGUAGE = new Language("vo");
    languageCache.put("vo", SHOW_TRANSLATION_KEYS_LANGUAGE);
  }

  /**
   * Null and "--", the canonical language's code, both give CANONICAL_LANGUAGE. Any other code not
   * in Locale.getISOLanguages throws AppException, and each valid code gets one cached instance.
   */
  public static synchronized @NotNull
  Language getLanguage(@NonNls final String language) {
    if (language == null) return CANONICAL_LANGUAGE;
    if (language.equals(CANONICAL_LANGUAGE.getTwoLetterCode())) return CANONICAL_LANGUAGE;
    if (language.equals(SHOW_TRANSLATION_KEYS_LANGUAGE.getTwoLetterCode())) return SHOW_TRANSLATION_KEYS_LANGUAGE;
    if (!languageCache.containsKey(language)) {
      if (!Arrays.asList(Locale.getISOLanguages()).contains(language)) {
        throw new AppException("unknown ISO language " + language);
      }

      languageCache.put(language, new Language(language));
    }

    return languageCache.get(language);
  }

  private Language() {
  }

  public static @NotNull
  Language getDefaultLanguage() {
    return getLanguage(Messages.getLocale2());
  }

  public static synchronized @NotNull
  Language getLanguage(final Locale locale) {
    return getLanguage(locale.getLanguage());
  }


  private Language(final String twoLetterIsoCode) {
    this.locale = new Locale(twoLetterIsoCode);
  }

  public static <T> Map<Language, T> buildCanonicalLanguageMap(final T value) {
    final Map<Language, T> map = new HashMap<>();
    map.put(CANONICAL_LANGUAGE, value);
    return map;
  }

  public static <T> Map<Language, List<T>> buildCanonicalLanguageMap(final List<T> values) {
    final Map<Language, List<T>> map = new HashMap<>();
    map.put(CANONICAL_LANGUAGE, values);
    return map;
  }

  public static String buildLanguageEnumString(final Collection<Language> languages) {
    return Stuff.formatEnumeration(new ArrayList<>(languages), 0, "{0}", ", ",
        Messages.getString("generic.enum.seperator.and"), true);
  }

  /**
   * Splits on commas without trimming, so "de,en" gives two languages while "de, en" throws
   * because " en" is not an ISO code. An empty string gives an empty list.
   */
  public static List<Language> createLanguageList(final String languages) {
    final List<Language> result = new ArrayList<>();
    if (!languages.isEmpty()) {
      for (final String isoLanguage : languages.split(",")) {
        result.add(getLanguage(isoLanguage));
      }
    }
    return result;
  }

  /**
   * Finds the available language whose display name, in language's locale,
   * Messages.equalsInLanguage matches to languageString. An empty string or no match gives
   * defaultLanguage, and since CANONICAL_LANGUAGE is not in getAllAvailable it only comes back as
   * that default.
   */
  public static Language parseLanguage(final String languageString,
      final Language defaultLanguage,
      final Language language) {

    if (Stuff.isEmpty(languageString, true)) {
      return defaultLanguage;
    }
    for (final Language l : getAllAvailable()) {
      if (Messages.equalsInLanguage(language, languageString, l.getDisplayName(language.getLocale()))) {
        return l;
      }
    }
    return defaultLanguage;
  }

  public static <T> Map<Language, T> createLanguageMap(final T value, final Language language) {
    final Map<Language, T> map = new HashMap<>();
    map.put(language, value);
    return map;
  }

  public String getDisplayName() {
    // The canonical language has no locale, so it and the keys language get fixed names; the
    // others are named in the locale from Messages.getLocale2.
    if (locale == null) return "Hauptsprache";
    if (this == SHOW_TRANSLATION_KEYS_LANGUAGE) return "Schl\u00fcssel anzeigen";
    return locale.getDisplayName(Messages.getLocale2());
  }

  public String getDisplayName(final Locale locale2) {
    if (locale == null) return "Hauptsprache";
    if (this == SHOW_TRANSLATION_KEYS_LANGUAGE) return "Schl\u00fcssel anzeigen";
    return locale.getDisplayName(locale2);
  }

  /**
   * Names the language in its own locale with the first letter uppercased, e.g. French gives
   * "Français".
   */
  public String getDisplayNameForLanguageCombo() {
    if (locale.equals(SHOW_TRANSLATION_KEYS_LANGUAGE.getLocale()))
      return SHOW_TRANSLATION_KEYS_LANGUAGE.getDisplayName();
    String s = locale.getDisplayLanguage(locale);
    s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
    return s;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  public String getTwoLetterCode() {
    if (locale == null) return "--";
    return locale.getLanguage();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final Language language = (Language) o;

    if (locale != null ? !locale.equals(language.locale) : language.locale != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return (locale != null ? locale.hashCode() : 0);
  }

  /**
   * Example: "de" has rank 1 and "en" rank 3, so comparing de to en gives -2 and German sorts
   * first. A ranked code always comes before an unranked one.
   */
  @Override
  public int compareTo(final @NotNull Language language) {
    if (this == language)
      return 0;

    if (language == CANONICAL_LANGUAGE)
      return 1;
    if (this == CANONICAL_LANGUAGE)
      return -1;
    if (language == SHOW_TRANSLATION_KEYS_LANGUAGE)
      return -1;
    if (this == SHOW_TRANSLATION_KEYS_LANGUAGE)
      return 1;

    // first take care of commonly used languages
    final int myIndex = rankedLanguageCodes.indexOf(locale.getLanguage());
    final int hisIndex = rankedLanguageCodes.indexOf(language.locale.getLanguage());
    if (myIndex >= 0 && hisIndex >= 0) return myIndex - hisIndex;
    if (myIndex >= 0 && hisIndex < 0) return -1;
    if (myIndex < 0 && hisIndex >= 0) return 1;

    // for the rest just use display names
    return Messages.compareCollated(this.getDisplayName(), language.getDisplayName());
  }

  public static List<Language> getAllAvailable() {
    return getAllAvailable(null);
  }

  /**
   * On the first call, builds the sorted set from every ISO code except the excluded ones and
   * "vo". Each call then returns a new list copy, without exceptLang when one is given. The list
   * holds fresh instances rather than the cached ones, which still match them through equals.
   */
  public static synchronized List<Language> getAllAvailable(final Language exceptLang) {
    if (allAvailableLanguages == null) {

      final SortedSet<Language> result = new TreeSet<>();
      for (final String lang : Locale.getISOLanguages()) {

        if (!excludedLanguageCodes.contains(lang) && !SHOW_TRANSLATION_KEYS_LANGUAGE.getTwoLetterCode().equals(lang)) {
          result.add(new Language(lang));
        }
      }
      allAvailableLanguages = result;
    }

    final ArrayList<Language> result = new ArrayList<>(allAvailableLanguages);
    if (exceptLang != null) {
      result.remove(exceptLang);
    }
    return result;
  }

  public Locale getLocale() {
    return locale;
  }

  /**
   * Cycles through the seven colors: n = 8 gives palette[1].
   */
  public static Color getColor(final int n) {
    return palette[n % (palette.length)];
  }

  /**
   * Joins the codes with commas in iteration order, e.g. "de,en", by dropping the trailing comma;
   * an empty collection gives "".
   */
  public static String twoLetterCodesString(final Collection<Language> languages) {
    if (languages.isEmpty()) return "";
    final StringBuffer result = new StringBuffer();
    final ArrayList<String> langs = new ArrayList<>(languages.size());
    for (final Language l : languages)
        result.append(l.getTwoLetterCode()).append(",");

    return result.substring(0, result.length() - 1);
  }
}
