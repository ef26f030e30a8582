package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.RecoDigitClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.IBANValidator;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Hilfsklasse zum Formatieren von Zeilen entsprechend einer Eingabemaske (im Codeplan).
 */
public class InputMaskFormatter {

  // Klassenvariablen:

  private static final Logger LOG = Logger.getLogger(InputMaskFormatter.class.getName());

  @NonNls
  private static final Pattern upperCasePattern = Pattern.compile("[A-ZÄÖÜ]");
  @NonNls
  private static final Pattern upperCaseOrSpacePattern = Pattern.compile("[ A-ZÄÖÜ]");
  @NonNls
  private static final Pattern digitPattern = Pattern.compile("\\d");
  @NonNls
  private static final Pattern digitOrSpacePattern = Pattern.compile("[ \\d]");
  
  // Methoden:

  /**
   * Validiert die gegebene Formatmaske unter Berücksichtigung der maximal erlaubten Gesamtlänge
   * und der maximal erlaubten Anzahl an Eingabezeichen.<br><br>
   * 
   * Ein Beispiel ist <code>Jahr @@ Semester \ \\\# ##</code>
   * 
   * @return eine Fehlermeldung oder <code>null</code>, falls alles stimmt
   */
  public static String validateFormat(String format, int maxTotalLength, int maxNumAnswerChars) {
    if (format == null) {
      return null;
    }
    String mask = getMaskSkeleton(format);
    if (mask == null || mask.isEmpty()) {
      return "Eines der Zeichen \"#\", \"§\", \"@\" oder \"?\" muss mindestens einmal vorkommen.";
    }
    String leadingLiteral = getLeadingLiteral(format); 
    String trailingLiteral = getTrailingLiteral(format);
    // Removes all valid escape pairs, "\\\\" first so that an escaped backslash cannot pair with
    // the next character; any backslash left over is a stray escape.
    String affixClearedFormat = format.replaceAll("\\\\\\\\", "").replaceAll("\\\\#", "").replaceAll("\\\\§", "").replaceAll("\\\\@", "").replaceAll("\\\\\\?", "");
    if (affixClearedFormat.contains("\\")) {
      return "Das Zeichen \"\\\" darf nur vor einem \"#\", einem \"§\", einem \"@\", einem \"?\" oder einem \"\\\" stehen.";
    }
    // Only the skeleton and the two outer literals are counted, so escape backslashes inside inner
    // literals still count toward the total.
    int countedChars = mask.length();
    if (leadingLiteral != null) {
      countedChars += leadingLiteral.length();
    }
    if (trailingLiteral != null) {
      countedChars += trailingLiteral.length();
    }
    if (countedChars > maxTotalLength) {
      return "Die Gesamtlänge (im Moment " + countedChars + ") darf " + maxTotalLength + " nicht überschreiten.";
    }
    String cleanedFormat = mask.replaceAll("\\\\#", "").replaceAll("\\\\§", "").replaceAll("\\\\@", "").replaceAll("\\\\?", "");
    // Escaped placeholders are removed first so that they do not count as answer characters.
    int countedAnswerChars = cleanedFormat.replaceAll("[^#§@?]", "").length();
    if (countedAnswerChars > maxNumAnswerChars) {
      return "Die Zeichen \"#\", \"§\", \"@\" und \"?\" dürfen insgesamt höchstens " + maxNumAnswerChars + " Mal vorkommen.";
    }
    List<String> parts = splitFormat(format);
    int numRealPart = 0;
    for (String part : parts) {
      if (!isPlaceholderPart(part)) {
        continue;
      }
      numRealPart++;
      // Optional placeholders may sit only at the start or end of a block: "#§#" or "@?@" is
      // rejected, "§§##" is accepted.
      if (   part.matches(".*#+§+#+.*")
          || part.matches(".*§+#+§+.*") 
          || part.matches(".*@+\\?+@+.*")
          || part.matches(".*\\?+@+\\?+.*") 
      ) {
        return "Optionale Zeichen dürfen nur gesammelt am Anfang oder Ende eines Eingabeblockes stehen. Dies ist für den " + numRealPart + ". Eingabeblock (" + part + ") nicht erfüllt.";
      }
    }
    return null;
  }

  /**
   * Findet heraus, ob der gegebene <code>lineText</code> gegen die gegebene 
   * <code>formatMask</code> validiert.
   */
  public static boolean matchesFormat(String lineText, String formatMask) {
    if (formatMask == null) {
      return false;
    }
    // Empty text always matches, so an unanswered line counts as valid.
    if (Stuff.isEmptyText(lineText)) {
      return true;
    }
    String testText = stripLiteralAffixes(lineText, formatMask);
    // Placeholder characters in the text are escaped so that they pair with the backslash handling
    // of the skeleton below.
    testText = testText.replaceAll("#", "\\\\#").replaceAll("§", "\\\\§").replaceAll("@", "\\\\@").replaceAll("\\?", "\\\\?");
    String maskSkeleton = getMaskSkeleton(formatMask);
    int testLength = testText.length();
    // Text shorter than the skeleton is padded with spaces, so only the optional "§" and "?" slots
    // can stay empty.
    if (testLength > maskSkeleton.length()) {
      return false;
    }
    // die Zeichen der Eingabemaske von vorne vergleichen; fehlende Zeichen des Textes zählen als Leerzeichen
    boolean lastCharIsBackslash = false;
    for (int i = 0; i < maskSkeleton.length(); i++) {
      String schemaChar = maskSkeleton.substring(i, i + 1);
      String testChar;
      if (i < testLength) {
        testChar = testText.substring(i, i + 1);
      } else {
        testChar = " ";
      }
      // A backslash counts as an escape only if the text has one at the same position, and then
      // the next characters must be equal.
      if (schemaChar.equals("\\") && testChar.equals("\\")) {
        lastCharIsBackslash = true;
      } else if (lastCharIsBackslash) {
        lastCharIsBackslash = false;
        if (!Messages.equalsCollated(schemaChar, testChar)) {
          return false;
        }
      } else {
        switch (schemaChar) {
          case "#":
            if (!digitPattern.matcher(testChar).matches()) {
              return false;
            }
            break;
          case "§":
            if (!digitOrSpacePattern.matcher(testChar).matches()) {
              return false;
            }
            break;
          case "@":
            if (!upperCasePattern.matcher(testChar).matches()) {
              return false;
            }
            break;
          case "?":
            if (!upperCaseOrSpacePattern.matcher(testChar).matches()) {
              return false;
            }
            break;
          default:
            if (!Messages.equalsCollated(schemaChar, testChar)) {
              return false;
            }
            break;
        }
      }
    }
    return true;
  }

  private static String stripLiteralAffixes(String lineText, String formatMask) {
    // 1. Prefix (Literal) entfernen:
    String leadingLiteral = unescape(InputMaskFormatter.getLeadingLiteral(formatMask));
    // A literal is removed only if it is really there; otherwise the text is compared with the
    // whole skeleton unchanged.
    if (!Stuff.isNullOrBlank(leadingLiteral, true) && lineText.startsWith(leadingLiteral)) {
      lineText = lineText.substring(leadingLiteral.length());
    }
    // 2. Suffix (Literal) entfernen:
    String trailingLiteral = unescape(InputMaskFormatter.getTrailingLiteral(formatMask));
    if (!Stuff.isNullOrBlank(trailingLiteral, true) && lineText.endsWith(trailingLiteral)) {
      lineText = lineText.substring(0, lineText.length() - trailingLiteral.length());
    }
    return lineText;
  }

  /**
   * Setzt die Zeichen des gegebenen <code>lineText</code> entsprechend der Eingabemaske formatiert zusammen.<br>
   * Leerzeichen in den Eingabeblöcken werden dabei entfernt.
   */
   public static String insertLiterals(String lineText, String formatMask) {
    if (Stuff.isEmptyText(lineText)) {
      return lineText;
    }
    List<String> parts = InputMaskFormatter.splitFormat(formatMask);
    StringBuilder filteredText = new StringBuilder();
    for (String part : parts) {
      if (!isPlaceholderPart(part)) {
        String literalPart = unescape(part);
        // Assumes the text already holds each literal at its position; a shorter text throws
        // StringIndexOutOfBoundsException.
        lineText = lineText.substring(literalPart.length());
        filteredText.append(literalPart);
        continue;
      }
      // Auffüllen:
      for (int maskIndex = 0; maskIndex < part.length(); maskIndex++) {
        // The text must cover every placeholder slot; spaces are dropped, so "1 2" in a "§##"
        // block becomes "12".
        String testChar = lineText.substring(maskIndex, maskIndex + 1);
        if (!testChar.equals(" ")) {
          filteredText.append(testChar);
        }
      }
      lineText = lineText.substring(part.length());
    }
    return filteredText.toString();
  }
  
   /**
    * Formatiert den gegebenen <code>lineText</code> von einer Eingabemaske in eine andere um.
    */
  public static String reformat(String lineText, String fromFormatMask, String toFormatMask) {
    if (Stuff.isEmptyText(lineText)) {
      return lineText;
    }
    List<String> parts = getAnswers(lineText, fromFormatMask);
    return fillFormat(parts, toFormatMask);
  }
  
  /**
   * Komponiert ein "ausgefülltes Format" aus den gegebenen Antworten entsprechend 
   * dem übergebenen <code>formatMask</code>.
   */
  public static String fillFormat(List<String> parts, String formatMask) {
    StringBuilder result = new StringBuilder();
    List<String> formatParts = InputMaskFormatter.splitFormat(formatMask);
    int partIndex = 0;
    for (String part : formatParts) {
      if (!isPlaceholderPart(part)) {
        String literalPart = unescape(part);
        result.append(literalPart);
        continue;
      }
      // Needs one answer per placeholder block, in order; too few answers throw
      // IndexOutOfBoundsException.
      StringBuilder partValueBuilder = new StringBuilder(parts.get(partIndex++));
      if (partValueBuilder.length() > part.length()) {
        LOG.log(Level.SEVERE, "answer part #" + partIndex + ": \"" + partValueBuilder + "\" too long in format: " + formatMask);
        // Too long answers are cut to the block width after logging.
        partValueBuilder.setLength(part.length());
      } else if (partValueBuilder.length() < part.length()) {
        // es müssen Leerzeichen ergänzt werden:
        String padding = StringUtils.repeat(" ", part.length() - partValueBuilder.length());
        int rightFillableLength = part.replaceAll("[^§?]", "").length(); // Anzahl der optionalen Platzhalter (§ und ?)
        // If the missing slots fit in the optional ones, a block starting with a required
        // placeholder is padded on the right, others on the left. For "§##" with "12" the result
        // is " 12".
        if (partValueBuilder.length() + rightFillableLength >= part.length()) {
          // die Leerzeichen passen in die optionalen Stellen: links auffüllen, außer der Block beginnt mit einem Pflichtzeichen
          if (part.startsWith("#") || part.startsWith("@")) {
            partValueBuilder.append(padding);
          } else {
            partValueBuilder.insert(0, padding);
          }
        } else {
          partValueBuilder.append(padding);
        }
      }
      result.append(partValueBuilder);
    }
    return result.toString();
  }
  
  /** Same as {@link #fillFormat(List, String)}. */
  public static String applyFormat(List<String> parts, String formatMask) {
    return fillFormat(parts, formatMask);
  }

  /** Same as {@link #splitFormat(String)}. */
  public static List<String> split(String format) {
    return splitFormat(format);
  }

  /** The text that a literal part of a format shows, see {@link #unescape(String)}. */
  public static String separator(String literalPart) {
    return unescape(literalPart);
  }

  /**
   * Prüft, ob das i-te Antwortzeichen des Formats ein Zahlzeichen ist.
   * @param i 1-basiert
   */
  public static boolean isAnswerChecked(String format, int i) {
    StringBuilder formatAnswerChars = new StringBuilder();
    for (String answerPart : getAnswerParts(format)) {
      formatAnswerChars.append(answerPart);
    }
    if (i > formatAnswerChars.length()) {
      throw new IllegalArgumentException("no such answer ID "+i+" for format "+format);
    }
    // Counts positions across all answer blocks joined together; "@@##" with i = 3 gives true.
    return isDigitPlaceholder(String.valueOf(formatAnswerChars.toString().charAt(i-1)));
  }
  
  /**
   * Gibt alle Frageteile mit Antwortwerten diesen Formats zurück
   */
  public static List<String> getAnswerParts(String format) {
    List<String> result = splitFormat(format);
    // Keeps only the blocks that begin with a placeholder, dropping every literal.
    result.removeIf((String t) -> !isPlaceholder(t.substring(0, 1)));
    return result;
  }
  
  /** 
   * Teilt die gegebene Maske in die einzelnen Vorgaben auf, also 
   * <br> <code>Jahr @@ Semester \ \\\# ##</code><br>
   * wird zu
   * <br> <code>"Jahr ", "@@", " Semester \ \\\# ", "##"</code>
   */
  public static List<String> splitFormat(String format) {
    return tokenize(format, false, false);
  }

  /**
   * Teilt die gegebene Maske in die einzelnen Vorgaben auf, also 
   * <br> <code>Jahr @@ Semester \ \\\# ##</code><br>
   * wird zu
   * <br> <code>"Jahr ", "@@", " Semester \ \\\# ", "##"</code>
   * 
   * @param label hängt an jeden Platzhalterblock "_" und dessen laufende Nummer an
   * @param addEmptyLabel vor einem Platzhalter am Formatanfang und nach einem Platzhalter am
   *   Formatende wird das leere Literal "" hinzugefügt
   */
  public static List<String> tokenize(String format, boolean label, boolean addEmptyLabel) {
    List<String> result = new ArrayList<>();
    if(Stuff.isEmptyText(format)) {
      return result;
    }
    StringBuilder partBuilder = new StringBuilder();
    StringBuilder answerBuilder = new StringBuilder();
    int count = 1;
    boolean lastCharIsPlaceholder = false;
    boolean lastCharIsBackslash = false;
    for (int textIndex = 0; textIndex < format.length(); textIndex++) {
      String testChar = format.substring(textIndex, textIndex + 1);
      if (!lastCharIsBackslash && isPlaceholder(testChar)) {
        // aktuelles Zeichen ist Platzhalter
        if (partBuilder.length() > 0) {
          result.add(partBuilder.toString());
          partBuilder.setLength(0);
        }
        if (answerBuilder.length() > 0) { 
          // The name is misleading: this flag holds whether the last character was a letter
          // placeholder. A switch between digit and letter placeholders starts a new block, so
          // "##@@" splits into "##" and "@@".
          if (lastCharIsPlaceholder != isOptionalPlaceholder(testChar)) {
            flushAnswerBuilder(answerBuilder, result, label, count++, addEmptyLabel);
          }
        }
        answerBuilder.append(testChar);
        lastCharIsPlaceholder = isOptionalPlaceholder(testChar);
      } else if (!lastCharIsBackslash && Messages.equalsCollated(testChar, "\\")) {
        // auf nächsten Zeichen warten
        lastCharIsBackslash = true;
      } else {
        if (answerBuilder.length() > 0) {
          flushAnswerBuilder(answerBuilder, result, label, count++, addEmptyLabel);
        }
        if (lastCharIsBackslash) {
          // Escape-Backslash im Literal beibehalten
          partBuilder.append("\\");
        }
        partBuilder.append(testChar);
        lastCharIsBackslash = false;
      }
    }
    if (answerBuilder.length() > 0) {
      // bei Marker am Ende muss dieser extra angefügt werden:
      flushAnswerBuilder(answerBuilder, result, label, count++, addEmptyLabel);
      // Adds the empty trailing literal only when the format ends in a placeholder block.
      if (addEmptyLabel) {
        result.add("");
      }
    } else if (partBuilder.length() > 0) {
      result.add(partBuilder.toString());
    }
    return result;
  }

  private static void flushAnswerBuilder(StringBuilder builder, List<String> result, boolean label, int count, boolean addEmptyLabel) {
    if (label) {
      builder.append("_");
      builder.append(count);
    }
    // Adds the empty leading literal only when the first block comes before any literal.
    if (addEmptyLabel && result.isEmpty()) {
      result.add("");
    }
    result.add(builder.toString());
    builder.setLength(0);
  }

  /** @return true für eines der beiden Zahlzeichen oder eines der beiden Buchstabenzeichen */
  private static boolean isPlaceholder(String ch) {
    return isDigitPlaceholder(ch) || isOptionalPlaceholder(ch);
  }

  /** @return true für eines der beiden Zahlzeichen */
  private static boolean isDigitPlaceholder(String ch) {
    return Messages.equalsCollated(ch, "#") || Messages.equalsCollated(ch, "§");
  }

  /** @return true für eines der beiden Buchstabenzeichen */
  private static boolean isOptionalPlaceholder(String ch) {
    return Messages.equalsCollated(ch, "@") || Messages.equalsCollated(ch, "?");
  }

  /** entfernt die Escape-Backslashes vor #, §, @, ? und Backslash */
  public static String unescape(String xmlOrUiEscapedPart) {
    if (xmlOrUiEscapedPart == null) {
      return null;
    }
    // Escaped backslashes are unescaped last, so "\\\\#" becomes "\\#" and not "#".
    return xmlOrUiEscapedPart.replaceAll("\\\\#", "#").replaceAll("\\\\§", "§").replaceAll("\\\\@", "@").replaceAll("\\\\\\?", "?").replaceAll("\\\\\\\\", "\\\\");
  }

  public static String getLeadingLiteral(String codeplanInputMask) {
    if (codeplanInputMask == null) {
      return null;
    }
    List<String> parts = splitFormat(codeplanInputMask);
    // A format that is a single literal or a single block has no leading literal.
    if (parts.size() < 2) {
      return null;
    }
    String firstPart = parts.get(0);
    if (isPlaceholderPart(firstPart)) {
      return null;
    }
    return firstPart;
  }

  public static String getTrailingLiteral(String codeplanInputMask) {
    if (codeplanInputMask == null) {
      return null;
    }
    List<String> parts = splitFormat(codeplanInputMask);
    if (parts.size() < 2) {
      return null;
    }
    String lastPart = parts.get(parts.size() - 1);
    if (isPlaceholderPart(lastPart)) {
      return null;
    }
    return lastPart;
  }

  /** Die Maske ohne führendes und abschließendes Literal */
  public static String getMaskSkeleton(String codeplanInputMask) {
    if (codeplanInputMask == null) {
      return null;
    }
    List<String> parts = splitFormat(codeplanInputMask);
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < parts.size(); i++) {
      String part = parts.get(i);        
      if (isPlaceholderPart(part)) {
        result.append(part);
      } else if (result.length() > 0 && i < parts.size() - 1) {
        // Literale zwischen Platzhaltern bleiben erhalten
        result.append(part);
      }
    }
    if (result.length() == 0) {
      return null;
    }
    return result.toString();
  }

  /**
   * @return true, falls die gegebene <code>format</code> mit einem <code>#</code> oder <code>§</code> beginnt
   */
  public static boolean startsWithDigitPlaceholder(String format) {
    return !Stuff.isEmptyText(format) && isDigitPlaceholder(format.substring(0, 1));
  }
  
  public static boolean isPlaceholderPart(String format) {
    return !Stuff.isEmptyText(format) && isPlaceholder(format.substring(0, 1));
    
  }

  /** 
   * Gibt die Antwort i über die Segmente hochgezählt zurück 
   * @param answerNo 0-basiert
   */
  @NotNull
  public static String getAnswerAt(int answerNo, String responseText, String format) {
    if (Stuff.isEmptyText(responseText)) {
      return "";
    }
    List<String> parts = splitFormat(format);
    int currentAnswerPart = 0;
    for (String part : parts) {
      if (!isPlaceholderPart(part)) {
        responseText = responseText.substring(Math.min(unescape(part).length(), responseText.length()));
        continue;
      }
      // A short response gives a shortened last answer instead of an exception.
      int partLength = Math.min(part.length(), responseText.length());
      if (currentAnswerPart++ == answerNo) {
        return responseText.substring(0, partLength);
      }
      responseText = responseText.substring(partLength);
    }
    return "";
  }

  @NotNull
  public static List<String> getAnswers(String responseText, String format) {
    List<String> result = new ArrayList<>();
    List<String> parts = splitFormat(format);
    int partIndex = 0;
    for (String part : parts) {
      if (!isPlaceholderPart(part)) {
        continue;
      }
      result.add(getAnswerAt(partIndex++, responseText, format));
    }
    return result;
  }

  /**
   * Komponiert einen String aus den lesbaren Zeichen bzw. Leerzeichen, die sich aus den gegebenen
   * Ziffern- und Buchstabenklassen ergeben.
   * @param inputMask muss validiert sein, damit nur Platzhalter (oder Literale) vorkommen
   */
  public static String composeDigitClasses(Map<Integer, RecoDigitClass> digitPos2clazz, Map<Integer, WildcardRecoClass> letterPos2Class, String inputMask) {
    StringBuilder readableText = new StringBuilder();
    boolean anyDigit = false;
    List<Integer> allPos = new ArrayList<>(digitPos2clazz.keySet());
    allPos.addAll(letterPos2Class.keySet());
    Collections.sort(allPos);
    List<String> tokens = splitFormat(inputMask);
    int ciff = 0;
    for (String maskPart : tokens) {
      if (!isPlaceholderPart(maskPart)) {
        // Literale übernehmen:
        readableText.append(Strings.formatLiteral(maskPart));
        continue;
      }
      int blockCount = maskPart.length();
      boolean digitBlocks = startsWithDigitPlaceholder(maskPart);
      for (int k = 0; k < blockCount; k++, ciff++) {
        RecoDigitClass digitClass = null;
        WildcardRecoClass letterClass = null;
        if (digitBlocks) {
          // Positions are taken in sorted order across both maps, so together they must hold as
          // many positions as the mask has placeholder slots.
          digitClass = digitPos2clazz.get(allPos.get(ciff));
        } else {
          letterClass = letterPos2Class.get(allPos.get(ciff));
        }
        if (digitClass == RecoDigitClass.INVALID 
            || letterClass == WildcardRecoClass.INVALID
          ) {
          // Invalid classes write nothing, so the output is shorter than the mask.
          continue;
        }
        if (digitClass == RecoDigitClass.EMPTY
            || letterClass == WildcardRecoClass.EMPTY
          ) {
          readableText.append(" ");
        } else {
          anyDigit = true;
          if (digitBlocks) {
            readableText.append(digitClass.getValue());
          } else {
            readableText.append(letterClass.getLetter());
          }
        }
      }
    }
    // A result that is only spaces or literals collapses to "".
    return !anyDigit ? "" : readableText.toString();
  }
  
  public static boolean isGermanIban(String anyInput) {
    if (Stuff.isNullOrBlank(anyInput, true)) {
      return false;
    }
    // Only the country code "DE" is checked, in any case; the checksum comes from IBANValidator
    // after whitespace is removed.
    if (!anyInput.matches("^(?i:de.*)$")) {
      return false;
    }
    return IBANValidator.getInstance().isValid(anyInput.replaceAll("\\s", "")); // Leerzeichen raus
  }
}
