/*
 * Looks up and formats localized message strings from one resource bundle family, and offers
 * locale-aware case conversion and collator-based comparison. The current-locale methods share a
 * lazily loaded bundle chosen by getLocale2. The Language overloads load a bundle on each call.
 * Both paths end in formatFromBundle, which tries a prefixed key first and records misses in
 * missingKeys for getMissingKeysReport. A German bundle and a root bundle, loaded once at class
 * initialization, back the dd lookups and the lazily built reverse map used by getHelp.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Static access point to the "de.talvano.common.messages" bundle. All state is static, so a
 * prefix or locale set through this class affects every caller.
 */
public class Messages {
   /**
    * Current-locale bundle; it stays null until ensureBundleLoaded runs, and setLocale sets it
    * back to null so the next lookup reloads it.
    */
   private static @NonNls ResourceBundle bundle;
   /**
    * Set only by setLocale; while it is null, getLocale2 answers Locale.US.
    */
   private static Locale locale = null;
   /**
    * Filled by getCollator on first use.
    */
   private static Collator collator;
   /**
    * Holds exactly the two bundles put in the static block below; the dd methods and resolveAlias
    * iterate only these, so a language not held here has no dd values.
    */
   private static final HashMap<Locale, ResourceBundle> bundles = new HashMap<>(2);

   static {
      // These loads use the same no-fallback control as every other lookup, so the JVM default
      // locale never decides which bundle is loaded.
      bundles.put(Locale.GERMAN, loadBundle(Locale.GERMAN));
      bundles.put(Locale.ROOT, loadBundle(Locale.ROOT));
   }

   /**
    * Caches the locales that isLanguageSupported has rejected, so later checks skip the bundle
    * load; entries are never removed.
    */
   private static final Set<Locale> unsupportedLocales = new HashSet<>();

   /**
    * map containing the localized dd tokens (lowercased) as keys and the dd names as values
    */
   private static HashMap<String,String> ddReverseMap;

   /**
    * Set by setPrefix; when it is non-null, formatFromBundle and getHelp first try "prefix.key".
    */
   private static String prefix = null;

   /**
    * Unlike getStringIfSupported, this does no support check: the locale of an unsupported
    * language is resolved along its own parent chain, ending at the root bundle, instead of
    * yielding null.
    */
   public static String getString(Language lang, @PropertyKey(resourceBundle = "de.talvano.common.messages") String key, Object... args) {
      if (lang == Language.CANONICAL_LANGUAGE) {
         lang = Language.getDefaultLanguage();
      }
      return formatFromBundle(loadBundle(lang.getLocale()), key, args);
   }

   public static String getStringIfSupported(Language lang, @PropertyKey(resourceBundle = "de.talvano.common.messages") String key, Object... args) {
      if (lang == Language.CANONICAL_LANGUAGE) {
         lang = Language.getDefaultLanguage();
      }
      // Returns null instead of text from a parent bundle when the language has no exactly
      // matching bundle.
      if (isLanguageSupported(lang)) {
         return formatFromBundle(loadBundle(lang.getLocale()), key, args);
      } else {
         return null;
      }
   }

   /**
    * For an unsupported language, the null from getStringIfSupported is replaced by whatever
    * Stuff.nullToEmpty returns for null.
    */
   public static String getStringNonNull(Language lang, @PropertyKey(resourceBundle = "de.talvano.common.messages") String key, Object... args) {
      return Stuff.nullToEmpty(getStringIfSupported(lang, key, args));
   }

   /**
    * The answer is derived from the keys of bundles, so with the static block's contents the
    * result is {de, en}.
    */
   public static Set<Locale> getAvailableLocales() {
      Set<Locale> result = new HashSet<>();
      for (Locale locale : bundles.keySet()) {
         // The root bundle is reported as English; the identity test works because the key stored
         // in bundles is the Locale.ROOT constant itself.
         if (locale == Locale.ROOT) {
            locale = Locale.ENGLISH;
         }
         result.add(locale);
      }
      return result;
   }

   public static Set<Language> getAvailableLanguages() {
      // Each locale is mapped through Language.getLanguage, and duplicates collapse in the
      // resulting set.
      return StreamEx.of(getAvailableLocales()).map(Language::getLanguage).toSet();
   }

   public static boolean hasString(Language lang, @PropertyKey(resourceBundle = "de.talvano.common.messages") String key) {
      if (lang == Language.CANONICAL_LANGUAGE) {
         lang = Language.getDefaultLanguage();
      }
      // The support check runs first, so a key that only a parent bundle holds does not count for
      // an unsupported language.
      return isLanguageSupported(lang) && loadBundle(lang.getLocale()).containsKey(key);
   }

   /**
    * A language counts as supported only if loading its locale yields a bundle whose own locale
    * equals it exactly; for French, the no-fallback lookup ends at the root bundle, whose locale
    * is ROOT, so French is rejected and cached in unsupportedLocales.
    */
   public static boolean isLanguageSupported(Language language) {
      Locale locale = language.getLocale();
      if (unsupportedLocales.contains(locale)) {
         return false;
      }
      // English is accepted outright because its text sits in the root bundle, as
      // getAvailableLocales treats it, and the exact-locale test below would then reject it.
      if (Locale.ENGLISH.equals(locale)) {
         return true;
      }
      if (loadBundle(locale).getLocale().equals(locale)) {
         return true;
      }
      else {
         unsupportedLocales.add(locale);
         return false;
      }
   }

   /**
    * Uses the shared current-locale bundle, loading it first if it is null.
    */
   public static String getString(@PropertyKey(resourceBundle = "de.talvano.common.messages") String key, Object... args) {
      ensureBundleLoaded();
      //noinspection DialogTitleCapitalization
      return formatFromBundle(bundle, key, args);
   }

   /**
    * The colon is appended after formatting, so it is never part of the pattern.
    */
   public static String getStringWithColon(@PropertyKey(resourceBundle = "de.talvano.common.messages") String key, Object... args) {
      ensureBundleLoaded();
      return formatFromBundle(bundle, key, args) + ":";
   }

   /**
    * Synchronized so that concurrent first calls load the bundle once; the locale comes from
    * getLocale2, which is Locale.US until setLocale is called.
    */
   private synchronized static void ensureBundleLoaded() {
      if (bundle == null) {
         bundle = ResourceBundle.getBundle("de.talvano.common.messages", getLocale2(), ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
      }
   }

   public static String getPrefix() {
      return prefix;
   }

   /**
    * With prefix "admin" and key "title" the result is "admin.title"; with no prefix the key is
    * returned unchanged.
    */
   public static String withPrefix(String key) {
      return prefix != null ? (prefix + "." + key) : key;
   }

   /**
    * Lookup order is the prefixed key, the prefixed key trimmed, the plain key, then the plain key
    * trimmed; only when all of them miss is the miss recorded and "XX" plus the key returned,
    * which keeps missing texts visible.
    */
   public static String formatFromBundle(ResourceBundle bundle, @PropertyKey(resourceBundle = "de.talvano.common.messages") String key, Object... params) {
      if (key == null) {
         new IllegalStateException();
         System.err.println("NULL key");
         return "";
      }
      // Stays null if both prefixed lookups miss, which sends control into the plain-key lookups.
      String s = null;
      if (prefix != null) {
         String keyWithPrefix = withPrefix(key);
         try {
            s = bundle.getString(keyWithPrefix);
         }
         catch (MissingResourceException e) {
            try {
               s = bundle.getString(keyWithPrefix.trim());
            }
            catch (MissingResourceException nn) {
            }
         }
      }
      if (s == null) {
         try {
            s = bundle.getString(key);
         }
         catch (MissingResourceException e) {
            try {
               s = bundle.getString(key.trim());
            }
            catch (MissingResourceException nn) {
               // Records which bundle locale lacked the key; a repeated miss in the same locale is
               // absorbed by the set.
               Set<Locale> set = missingKeys.computeIfAbsent(key, k -> new HashSet<>());
               set.add(bundle.getLocale());
               return "XX" + key;
            }
         }
      }
      // MessageFormat runs only when arguments are given, so texts without arguments come back
      // verbatim: "It''s" keeps both quotes, while with one argument "It''s {0}" becomes "It's"
      // followed by the argument.
      if (params != null && params.length > 0) {
         try {
            return MessageFormat.format(s, params);
         }
         catch (IllegalArgumentException e) {
            String msg = "Invalid pattern for key \"" + key + "\": \"" + s + "\"";
            System.err.println(msg);
            return "XX" + s;
         }
      }
      return s;
   }

   /**
    * Key: the missing key
    * Value: Set of Locales within which the key is missing
    */
   private static HashMap<String,Set<Locale>> missingKeys = new HashMap<>();

   /**
    * @return null if no missing keys are available
    */
   public static String getMissingKeysReport() {
      // Entries build up over all formatFromBundle calls; this class never clears them.
      if (missingKeys.isEmpty()) {
         return null;
      }
      // Each line holds a key and its locales, such as "foo: de en " when foo missed in both the
      // German and the root bundle; ROOT is written as "en".
      StringBuilder sb = new StringBuilder("Missing intl-entries\n\n");
      for (Map.Entry<String,Set<Locale>> entry : missingKeys.entrySet()) {
         sb.append(entry.getKey());
         sb.append(": ");
         for (Locale loc : entry.getValue()) {
            sb.append(loc == Locale.ROOT ? "en" : loc.getLanguage());
            sb.append(" ");
         }
         sb.append("\n");
      }
      return sb.toString();
   }

   /**
    * createLocale fills missing parts from the current default locale; the result also becomes the
    * JVM-wide default locale.
    */
   public static void setLocale(String language, String country, String variant) {
      locale = createLocale(language, country, variant);
      Locale.setDefault(locale);
      // force the bundle to be reloaded with the new locale on next access
      bundle = null;
   }

   /**
    * Builds a bundle for the given parts without touching the shared bundle or locale.
    */
   public static ResourceBundle getBundle(String language, String country, String variant) {
      return loadBundle(createLocale(language, country, variant));
   }

   /**
    * The no-fallback control keeps the search within the locale's own parent chain, so the JVM
    * default locale is never substituted.
    */
   private static ResourceBundle loadBundle(Locale locale) {
      return ResourceBundle.getBundle("de.talvano.common.messages", locale, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
   }

   /**
    * Each null or empty part is taken from the default locale; with default en_US, ("de", null,
    * null) yields de_US, not plain de.
    */
   private static Locale createLocale(String language, String country, String variant) {
      Locale defaultLocale = Locale.getDefault();
      if (country == null || country.isEmpty()) {
         country = defaultLocale.getCountry();
      }
      if (language == null || language.isEmpty()) {
         language = defaultLocale.getLanguage();
      }
      if (variant == null || variant.isEmpty()) {
         variant = defaultLocale.getVariant();
      }
      return new Locale(language, country, variant);
   }

   /**
    * @return the locale set via setLocale, or Locale.US if none was set
    */
   public static Locale getLocale2() {
      if (locale == null) {
         return Locale.US;
      }
      return locale;
   }

   /**
    * Uses getLocale2 instead of the JVM default, so case rules follow the locale set by setLocale,
    * or Locale.US.
    */
   public static String toLowerCaseLocale(String s) {
      if (s == null) {
         return null;
      }
      return s.toLowerCase(Messages.getLocale2());
   }

   public static String toUpperCaseLocale(String s) {
      if (s == null) {
         return null;
      }
      return s.toUpperCase(Messages.getLocale2());
   }

   /**
    * Returns the index of the first element that is equal under the collator, or -1 if none is; a
    * null key matches only a null element.
    */
   public static int indexOfEquivalent(String key, List<String> strings) {
      int i = 0;
      for (String s : strings) {
         if (equalsCollated(key, s)) {
            return i;
         }
         i++;
      }
      return -1;
   }

   public static boolean equalsCollated(String s1, String s2) {
      return collatorEquals(getCollator(), s1, s2);
   }

   /**
    * CANONICAL_LANGUAGE uses the shared collator; any other language gets a new collator for its
    * locale on each call.
    */
   public static boolean equalsInLanguage(Language language, String s1, String s2) {
      if (language.equals(Language.CANONICAL_LANGUAGE)) {
         return equalsCollated(s1, s2);
      } else {
         return collatorEquals(Collator.getInstance(language.getLocale()), s1, s2);
      }
   }

   /**
    * s1 may be null, if s2 is, returns true
    */
   private static boolean collatorEquals(Collator collator, String s1, String s2) {
      if (s1 == null) {
         return s2 == null;
      } else {
         return s2 != null && collator.equals(s1, s2);
      }
   }

   /**
    * Compares the lowercased, then the uppercased, then the unchanged strings with the collator. If both strings are null, true is returned.
    */
   public static boolean equalsLoosely(String s1, String s2) {
      if (s1 == null) {
         return s2 == null;
      } else {
         // One of the three comparisons succeeding is enough, so strings that differ only in case
         // match through their lowercase or uppercase forms even when the collator tells case
         // apart.
         return s2 != null && (getCollator().equals(Messages.toLowerCaseLocale(s1), Messages.toLowerCaseLocale(s2)) ||
                 getCollator().equals(Messages.toUpperCaseLocale(s1), Messages.toUpperCaseLocale(s2)) ||
                 getCollator().equals(s1, s2));
      }
   }

   /**
    * Created once from getLocale2 on the first call and then kept; setLocale resets only the
    * bundle, so a collator created earlier keeps its locale.
    */
   static public synchronized Collator getCollator() {
      if (collator == null) {
         collator = Collator.getInstance(Messages.getLocale2());
      }
      return collator;
   }

   /**
    * For those who are too lazy to call getCollator()
    */
   public static int compareCollated(String s1, String s2) {
      return getCollator().compare(s1, s2);
   }

   /**
    * A null language is handled like CANONICAL_LANGUAGE and uses the shared collator.
    */
   public static int compareInLanguage(@Nullable Language language, String s1, String s2) {
      Collator c;
      if (language == null || language.equals(Language.CANONICAL_LANGUAGE)) {
         c = Messages.getCollator();
      } else {
         c = Collator.getInstance(language.getLocale());
      }
      return c.compare(s1, s2);
   }

   public static int compareLoosely(String s1, String s2) {
      // Both strings are lowercased with getLocale2 first, so case differences never affect the
      // order.
      return compareCollated(Messages.toLowerCaseLocale(s1), Messages.toLowerCaseLocale(s2));
   }

   /**
    * @return if there is an alias for key, the alias, else the key itself.
    */
   private synchronized static String resolveAlias(String key) {
      // Throws for a key that Stuff.isEmpty(key, true) reports as empty.
      if (Stuff.isEmpty(key, true)) {
         throw new IllegalArgumentException("Argument must not be empty");
      }
      // The reverse map is built once from the two bundles in bundles and then reused; the method
      // is synchronized, so concurrent first calls cannot build it twice.
      if (ddReverseMap == null) {
         HashMap<String,String> map = new HashMap<>();
         for (Map.Entry<Locale, ResourceBundle> entry : bundles.entrySet()) {
            ResourceBundle bundle = entry.getValue();
            for (String bundleKey : bundle.keySet()) {
               if (bundleKey.startsWith("var.dd.")) {
                  // Maps the lowercased value to the key without its "var.dd." prefix, so a root
                  // entry "var.dd.x=Foo" adds "foo" to "x"; when two bundles share a value, the
                  // bundle iterated later wins.
                  map.put(bundle.getString(bundleKey).toLowerCase(entry.getKey()), bundleKey.replaceFirst("var.dd.", ""));
               }
            }
         }
         ddReverseMap = map;
      }
      // The key is looked up as given, and the map keys are lowercase, so only a lowercase key can
      // find an alias.
      String alias = ddReverseMap.get(key);
      // A blank alias is ignored, and the key itself is returned.
      if (alias != null && !alias.trim().isEmpty()) {
         return alias;
      }
      else {
         return key;
      }
   }

   /**
    * @return for every available bundle without duplicates:
    * - the locale dependent value of the given dd, if a non-blank one is provided
    * - else the dd itself (in lowercase)
    */
   public static List<String> getDdVariants(@NonNls String dd) {
      // The order follows HashMap iteration over bundles, so the position of each language's
      // variant is not fixed.
      List<String> result = new ArrayList<>();
      String lower = toLowerCaseLocale(dd);
      String key = "var.dd." + dd;
      for (HashMap.Entry<Locale, ResourceBundle> entry : bundles.entrySet()) {
         ResourceBundle rb = entry.getValue();
         String value;
         // Unlike getDdValueSet, an absent or blank value falls back to the lowercased dd, and
         // that fallback is deduplicated too.
         if (!rb.containsKey(key)) {
            value = lower;
         }
         else {
            value = rb.getString(key);
            if (value.trim().isEmpty()) {
               value = lower;
            }
         }
         if (!result.contains(value)) {
            result.add(value);
         }
      }
      return result;
   }

   public static String getDdValue(@NonNls String dd) {
      return getDdValueFormatted(dd, false);
   }

   /**
    * @param dd
    * @param quoted
    *
    * @return
    * - the value of the given dd in the current bundle, if a non-blank one is provided
    * - else the dd itself (in lowercase)
    * wrapped inside $$ (if quoted)
    */
   public static String getDdValueFormatted(@NonNls String dd, boolean quoted) {
      // Reads only the current-locale bundle, not the two held in bundles.
      ensureBundleLoaded();
      String lower = toLowerCaseLocale(dd);
      String key = "var.dd." + dd;
      String lowerOrAlias;
      // A value found in the bundle is returned as stored; only the fallback is lowercased.
      if (!bundle.containsKey(key)) {
         lowerOrAlias = lower;
      }
      else {
         String alias = bundle.getString(key);
         if (alias.trim().isEmpty()) {
            lowerOrAlias = lower;
         }
         else {
            lowerOrAlias = alias;
         }
      }
      if (quoted) {
         // For dd "x" with no entry, quoting gives "$$x$$".
         lowerOrAlias = "$$" + lowerOrAlias + "$$";
      }
      return lowerOrAlias;
   }

   /**
    * @return the unquoted values, see {@link #getDdValueSet(String, boolean)}
    */
   public static Set<String> getDdValues(@NonNls String dd) {
      return getDdValueSet(dd, false);
   }

   /**
    * @return
    *  - the dd (lowercased)
    *  - plus value for dd (lowercased), for all available languages
    *
    *  wrapped in $$, if quoted
    */
   public static Set<String> getDdValueSet(@NonNls String dd, boolean quoted) {
      // The lowercased dd is always in the set; a bundle value is added lowercased even when it is
      // blank, unlike in getDdVariants.
      Set<String> result = new HashSet<>(bundles.size());
      result.add(normalizeDd(dd, quoted));
      String key = "var.dd." + dd;
      for (HashMap.Entry<Locale, ResourceBundle> entry : bundles.entrySet()) {
         ResourceBundle rb = entry.getValue();
         if (rb.containsKey(key)) {
            result.add(normalizeDd(rb.getString(key), quoted));
         }
      }
      return result;
   }

   /**
    *
    * @param dd
    *   dd (or alias)
    * @param quoted
    * @return
    *   dd (or alias)
    *   lowercased
    *   quoted if requested
    */
   private static @Nullable String normalizeDd(@NonNls String dd, boolean quoted) {
      // Lowercasing uses getLocale2, not the locale of the bundle the value came from.
      String lower = toLowerCaseLocale(dd);
      if (quoted) {
         lower =  "$$" + lower + "$$";
      }
      return lower;
   }

   /**
    * Help text is looked up under "var.help." plus the name that resolveAlias gives for the key,
    * trying the prefixed key first; text that is absent or blank yields null.
    */
   public static String getHelp(String key) {
      ensureBundleLoaded();
      String hkey = "var.help." + resolveAlias(key);
      String value = null;
      if (prefix != null) {
         String hkeyWithPrefix = withPrefix(hkey);
         if (bundle.containsKey(hkeyWithPrefix)) {
            value = bundle.getString(hkeyWithPrefix);
         }
      }
      if (value == null) {
         if (bundle.containsKey(hkey)) {
            value = bundle.getString(hkey);
         }
      }

      return value != null && !value.trim().isEmpty() ? value : null;
   }

   public static void setPrefix(String prefix) {
      Messages.prefix = prefix;
   }

   /**
    * Each field adds its unquoted dd value set, in field order; a value shared by different fields
    * appears once for each of them.
    */
   public static List<String> expandDdValues(List<String> fields) {
      List<String> expanded = new ArrayList<>();
      for (String field : fields) {
         expanded.addAll(getDdValues(field));
      }
      return expanded;
   }
}
