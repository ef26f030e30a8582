/*
 * Checks SPSS variable names, name prefixes and code-plan values against regular expressions,
 * returning a German error text or null when the input is valid. It also derives a valid name by
 * trying altered candidates. The patterns and the reserved-word list are shared static fields,
 * created lazily inside synchronized methods, so the first caller builds them once.
 */
package SourceFile;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Kleine Hilfsklasse zur Validierung und Normalisierung von Namen und Namensbestandteilen.
 */
@NonNls
public final class NameNormalizer {

  // Namensvalidierung:

  private static Pattern VARIABLE_NAME_PATTERN;

  /**
   * Built on the first code-plan check; unlike the name patterns it accepts a leading digit, so
   * "1a" passes, while "_" alone fails the end rule.
   */
  private static Pattern CODE_PLAN_PATTERN;

  /**
   * Like the variable-name pattern but without the end rule, so a prefix such as "Q1_" may end in
   * "_" or ".".
   */
  private static Pattern PREFIX_PATTERN;

  /**
   * Filled on the first non-prefix check.
   */
  private static String[] RESERVED_WORDS;

  /** Validiert einen SPSS-Variablennamen bzw. ein Variablennamenpräfix. */
  public static synchronized String validateSpssName(String name, boolean prefix) {
    // Prefixes skip the reserved-word test.
    if (prefix) {
      if (PREFIX_PATTERN == null) {
        PREFIX_PATTERN = Pattern.compile("^[A-Za-zÄÖÜäöüß@§][A-Za-zÄÖÜäöüß0-9_.$#@§]*$");
      }
      // A null name throws NullPointerException from matcher.
      if (!(PREFIX_PATTERN.matcher(name)).matches()) {
        return "Ein SPSS-Variablennamenpräfix muss mit einem Buchstaben, dem Zeichen \"@\" oder dem Zeichen \"§\" beginnen, darf danach nur Buchstaben, Ziffern sowie die Zeichen \"_\", \".\", \"@\", \"#\", \"$\" und \"§\" enthalten.";
      }
    } else {
      if (RESERVED_WORDS == null) {
        RESERVED_WORDS = new String[] { "all", "and", "by", "eq", "ge", "gt", "le", "lt", "ne", "not", "or", "to", "with" };
      }
      for (String word : RESERVED_WORDS) {
        if (Messages.equalsLoosely(word, name)) {
          return "Der gewählte Name ist ein reserviertes SPSS-Schlüsselwort.";
        }
      }
      // The optional group allows one-character names; the last character excludes "_" and ".", so
      // "v_1" passes and "v_" fails.
      if (VARIABLE_NAME_PATTERN == null) {
        VARIABLE_NAME_PATTERN = Pattern.compile("^[A-Za-zÄÖÜäöüß@§]([A-Za-zÄÖÜäöüß0-9_.$#@§]*[A-Za-zÄÖÜäöüß0-9$#@§])?$");
      }
      if (!(VARIABLE_NAME_PATTERN.matcher(name)).matches()) {
        return "Ein SPSS-Variablenname muss mit einem Buchstaben, dem Zeichen \"@\" oder dem Zeichen \"§\" beginnen, darf danach nur Buchstaben, Ziffern sowie die Zeichen \"_\", \".\", \"@\", \"#\", \"$\" und \"§\" enthalten und nicht mit einem Punkt oder Unterstrich enden.";
      }
    }
    return null;
  }

  /** Validiert den übergebenen Codeplan-Wert. */
  public static synchronized String validateCodePlanValue(String value) {
    if (CODE_PLAN_PATTERN == null) {
      CODE_PLAN_PATTERN = Pattern.compile("^[A-Za-zÄÖÜäöüß0-9_.$#@§]*[A-Za-zÄÖÜäöüß0-9$#@§]$");
    }
    if (!(CODE_PLAN_PATTERN.matcher(value)).matches()) {
      return "Ein Codeplan-Wert muss mit einem Buchstaben, einer Ziffer, dem Zeichen \"@\" oder dem Zeichen \"§\" beginnen, darf danach nur Buchstaben, Ziffern sowie die Zeichen \"_\", \".\", \"@\", \"#\", \"$\" und \"§\" enthalten und nicht mit einem Punkt oder Unterstrich enden.";
    }
    return null;
  }

  /** Generiert einen SPSS-gültigen Namen. */
  public static String toSafeName(String name, String defaultValue) {
    // Candidates are checked with prefix rules, so a result may end in "_" and reserved words are
    // not tested.
    if (validateSpssName(name, true) == null) {
      return name;
    }
    // Fixes a bad start, e.g. "1abc" becomes "X_1abc"; an empty name yields "X_".
    if (validateSpssName("X_"+name, true) == null) {
      return "X_"+name;
    }
    // E.g. "a b" fails both earlier checks and becomes "a_b", which passes.
    String nameSuggestion = replaceInvalidChars(name);
    if (validateSpssName(nameSuggestion, true) == null) {
      return nameSuggestion;
    }
    // E.g. "1 b" becomes "1_b", still starting with a digit, so "X_1_b" is returned.
    if (validateSpssName("X_"+nameSuggestion, true) == null) {
      return "X_"+nameSuggestion;
    }
    return defaultValue;
  }

  /**
   * Each character outside the allowed set becomes one underscore, so the length stays the same:
   * "Größe %" gives "Größe__".
   */
  public static String replaceInvalidChars(String name) {
    return name.replaceAll("[^A-Za-zÄÖÜäöüß0-9_.$#@§]", "_");
  }
}
