/*
 * Turns font documents in the font folder into a web-font stylesheet, and imports fonts from a
 * remote stylesheet of @font-face rules into that folder. Each document's canonical description is
 * a descriptor of the form family,style,weight,[range]. rebuildFontCss groups the documents by
 * descriptor, writes one @font-face rule per group with one src per format, and saves the CSS in
 * the portal setting that loadStoredCss reads. downloadFontFiles fetches the remote CSS, parses
 * each rule with the regex patterns, downloads every src file and creates a document carrying such
 * a descriptor. It does not rebuild the stylesheet itself, so rebuildFontCss must run afterwards
 * for the new documents to show up.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In einem Dokumentenfach können beliebige Fonts hinterlegt werden.
 * Jedes Dokument in diesem Fach betrifft einen Font.
 * <p>
 * Die Dokumentenbeschreibung im Fach enthält eine Fontbeschreibung.
 * <p>
 * Aus diesen Daten wird ein Stylesheet mit `@font-face` Direktiven erzeugt.
 */
public class FontFaceBuilder {
  private static final Logger logger = Logger.getLogger(FontFaceBuilder.class.getName());

  /**
   * Matches a stored descriptor such as 'Roboto,italic,400,[2A,100]': group 1 is the family, group
   * 2 the style (only normal or italic), group 3 the weight digits and group 4 the range without
   * U+ prefixes. The range may be empty, as in 'Roboto,normal,700,[]'. Because the first group is
   * greedy, the family may itself contain commas.
   */
  public static final Pattern fontDescriptorPattern =
      Pattern.compile("^(.*),(normal|italic),(\\d+),\\[(.*)\\]$");

  private static final Pattern fontFacePattern = Pattern.compile(
      "(?>/\\*.*?\\*/\\s*)?@font-face\\s*\\{.*?\\}", Pattern.DOTALL);
  private static final Pattern commentPattern =
      Pattern.compile("/\\*\\s*(.+?)\\s*\\*/");
  private static final Pattern familyPattern =
      Pattern.compile("font-family:\\s*'(.+?)'");
  private static final Pattern stylePattern =
      Pattern.compile("font-style:\\s*(\\w+?);");
  private static final Pattern weightPattern =
      Pattern.compile("font-weight:\\s*(\\d+?);");
  /**
   * Each match is one src entry: group 1 is the raw text inside url(...), so any quotes around the
   * URL are kept, and group 2 is the quoted format name.
   */
  private static final Pattern srcPattern =
      Pattern.compile("url\\(([^)]+)\\)\\s*format\\('(.*?)'\\)");
  private static final Pattern rangePattern =
      Pattern.compile("unicode-range:\\s*(.*?);");

  /**
   * Vom Anzeigetext des Unicodebereichs 'U+2A, U+100' werden die 'U+' Maskierungen entfernt.
   * @param displayText Anzeige Unicode-Bereich
   * @return Unicode-Bereich zum Speichern
   */
  public static String stripUnicodePrefix(final String displayText) {
    // Empty input gives an empty string rather than null, which becomes '[]' in a descriptor built
    // by downloadFontFiles.
    if (Stuff.isEmpty(displayText, true)) {
      return "";
    }

    // Only the first 'U+' is cut, by position, so the text must start with it; 'U+0000-00FF,
    // U+0131' becomes '0000-00FF,0131'.
    return displayText.substring(2).replace(", U+", ",");
  }

  /**
   * Fügt dem gespeicherten Unicode Bereich '2A,100' die 'U+' Maskierungen hinzu.
   * @param unicodeRange Unicode-Bereich zum Speichern
   * @return Anzeige Unicode-Bereich
   */
  @Nullable
  public static String addUnicodePrefix(final String unicodeRange) {
    // Returns null rather than an empty string, so rebuildFontCss leaves out the unicode-range
    // line for a descriptor ending in '[]'.
    if (Stuff.isEmpty(unicodeRange, true)) {
      return null;
    }

    // '2A,100' becomes 'U+2A, U+100', the inverse of stripUnicodePrefix.
    return "U+" + unicodeRange.replace(",", ", U+");
  }

  /**
   * Collects the distinct family names of all valid descriptors in the font folder plus two fixed
   * families, sorted with ComparatorUtil.STRING_COMPARATOR; descriptions that do not match are
   * skipped without a warning.
   */
  public static List<String> listFontFamilies() {
    final Set<String> fontFamilies = new HashSet<>();

    for (final DocumentEntry documentEntry : DocumentEntry.listInFolder(Area2.fontFolder())) {
      final Matcher matcher = fontDescriptorPattern.matcher(
          documentEntry.getDescription(Language.CANONICAL_LANGUAGE));

      if (matcher.matches()) {
        fontFamilies.add(matcher.group(1));
      }
    }

    fontFamilies.add("Poppins");
    fontFamilies.add("Source Sans Pro");

    final List<String> fontFamiliesAsList = new LinkedList<>(fontFamilies);
    fontFamiliesAsList.sort(ComparatorUtil.STRING_COMPARATOR);
    return fontFamiliesAsList;
  }

  /**
   * Regenerates the whole stylesheet from the font folder and replaces the stored CSS, so rules
   * for deleted documents disappear.
   */
  public static void rebuildFontCss() {
    // The outer key is the complete descriptor and the inner key the CSS format name. Of two
    // documents with the same descriptor and format, only the one listed last is kept, and the
    // HashMap gives the rules no fixed order.
    final Map<String, Map<String, DocumentEntry>> fontDescriptorDataSetListMap = new HashMap<>();

    for (final DocumentEntry documentEntry : DocumentEntry.listInFolder(Area2.fontFolder())) {
      final String fontDescriptor = documentEntry.getDescription(Language.CANONICAL_LANGUAGE);
      if (!fontDescriptorPattern.matcher(fontDescriptor).matches()) {
        logger.log(Level.WARNING,
            "ungültige Font-Beschreibung ignoriert (Syntax falsch): " + fontDescriptor);
        continue;
      }

      // The format comes from the document's content type, so a file whose MIME type matches no
      // FontFormat is skipped with a warning.
      final FontFormat fontFormat = FontFormat.fromMimeType(documentEntry.getContentType(Language.CANONICAL_LANGUAGE));
      if (fontFormat == null || fontFormat.getFormatName() == null) {
        logger.log(Level.WARNING,
            "ungültige Font-Beschreibung ignoriert (Format unbekannt): " + fontDescriptor);
        continue;
      }

      fontDescriptorDataSetListMap.computeIfAbsent(fontDescriptor,
          k -> new HashMap<>()).put(fontFormat.getFormatName(), documentEntry);
    }

    // Every src URL points below '../fontdoc/' followed by this formatted root id and the
    // document's base path.
    final String pathId = PersonIdParam.formatId(Area2.ROOT_ID);
    final StringBuilder fontFaceBuilder = new StringBuilder();
    for (final Map.Entry<String, Map<String, DocumentEntry>> dataSetEntry :
        fontDescriptorDataSetListMap.entrySet()) {

      final Matcher matcher = fontDescriptorPattern.matcher(dataSetEntry.getKey());
      if (!matcher.matches()) {
        logger.log(Level.SEVERE,
            "ungültige Font-Beschreibung ignoriert (Syntax falsch): " + dataSetEntry.getKey());
        continue;
      }

      final String fontFaceName = matcher.group(1);
      final String fontStyle = matcher.group(2);
      final String fontWeight = matcher.group(3);
      final String unicodeRange = addUnicodePrefix(matcher.group(4));

      // Example: descriptor 'Roboto,italic,400,[2A,100]' with a woff2 and a woff document yields
      // font-family:'Roboto', font-style:italic, font-weight:400, two src entries joined by ', '
      // and unicode-range:U+2A, U+100.
      final List<String> srcDescriptors = new LinkedList<>();
      for (final Map.Entry<String, DocumentEntry> sourceEntry : dataSetEntry.getValue().entrySet()) {
        srcDescriptors.add("url('../fontdoc/" + pathId + "/" + sourceEntry.getValue().getBasePath() +
            "') format('" + sourceEntry.getKey() + "')");
      }

      fontFaceBuilder
          .append("@font-face {\n")
          .append("  font-family:'").append(fontFaceName).append("';\n")
          .append("  font-style:").append(fontStyle).append(";\n")
          .append("  font-weight:").append(fontWeight).append(";\n")
          .append("  font-display:swap;\n")
          .append("  src:").append(StringUtils.join(srcDescriptors, ", ")).append(";\n");

      if (!Stuff.isNullOrEmpty(unicodeRange)) {
        fontFaceBuilder.append("  unicode-range:").append(unicodeRange).append(";\n");
      }

      fontFaceBuilder
          .append("}\n");
    }

    storeCss(fontFaceBuilder.toString());
  }

  /**
   * Reads the whole response as text line by line and ends each line with a newline; an
   * InputStreamReader built without a charset uses the platform default. The User-Agent header is
   * set only when the format has one, so TrueType and OpenType requests go out without it.
   */
  public static String fetchCss(final URL sourceUrl, final FontFormat fontFormat) throws IOException {
    final StringBuilder fontFaceCss = new StringBuilder();
    final URLConnection connection = TlsConnectionHelper.openConfiguredConnection(sourceUrl, false, null,
        c -> {
          if (fontFormat.getUserAgent() != null) {
            c.setRequestProperty("User-Agent", fontFormat.getUserAgent());
          }
        }, null, false);

    try (final InputStreamReader in = new InputStreamReader(connection.getInputStream())) {
      try (final BufferedReader br = new BufferedReader(in)) {
        String line;
        while ((line = br.readLine()) != null) {
          fontFaceCss.append(line).append("\n");
        }
      }
    }

    return fontFaceCss.toString();
  }

  /**
   * Imports every font file referenced by the stylesheet at sourceUrl and records each generated
   * file name in exactly one of the three lists (already existing, added or failed), unless an
   * exception ends the call first.
   */
  public static void downloadFontFiles(final URL sourceUrl,
                                       final FontFormat fontFormat,
                                       final List<String> alreadyExistingEntries,
                                       final List<String> addedEntries,
                                       final List<String> failedEntries) throws IOException {
    final String fontFaceCss = fetchCss(sourceUrl, fontFormat);

    final Matcher fontFaceMatcher = fontFacePattern.matcher(fontFaceCss);

    //parse the declarations from the URL
    while (fontFaceMatcher.find()) {
      final String fontFace = fontFaceMatcher.group(0);

      // Declarations missing from the block come back as null from firstGroup; a null comment is
      // simply left out of the identifier.
      final String comment = firstGroup(commentPattern, fontFace);
      final String family = firstGroup(familyPattern, fontFace);
      final String style = firstGroup(stylePattern, fontFace);
      final String weight = firstGroup(weightPattern, fontFace);
      final String unicodeRange = firstGroup(rangePattern, fontFace);

      final Matcher srcPatternMatcher = srcPattern.matcher(fontFace);
      while (srcPatternMatcher.find()) {
        final String fontFileUrl = srcPatternMatcher.group(1);
        final String fontFileFormatName = srcPatternMatcher.group(2);

        // Example: family 'Open Sans', comment 'latin', style 'italic' and weight '400' give 'Open
        // Sans-latin-i400'. Lowercasing and replacing whitespace with dashes turns it into
        // 'open-sans-latin-i400', cut to at most 50 characters. With src format 'woff2' the file
        // name is 'open-sans-latin-i400.woff2'.
        final String fontFaceIdentifierBase =
            family + (comment == null ? "" : "-" + comment) + "-" +
                style.substring(0, 1) + weight;
        final String fontFaceIdentifier =
            Stuff.truncate(fontFaceIdentifierBase.replaceAll("\\s+", "-").toLowerCase(), 50, null);

        // The file name is derived from the identifier with invalid characters replaced and runs
        // of dashes collapsed, plus the extension of the format. An unknown format name in the
        // fetched CSS is used as the extension itself and is recorded as failed by the null check
        // below.
        final FontFormat fileNameFormat = FontFormat.fromFormatName(fontFileFormatName);
        final String fileName =
            DocumentEditPanel.invalidNameCharsPattern.
                matcher(fontFaceIdentifier).replaceAll("-").replaceAll("-+", "-") +
                "." + (fileNameFormat == null ? fontFileFormatName : fileNameFormat.getFileExtension());

        // The file name is the only duplicate check, so any earlier document with the same name
        // counts as already existing.
        if (DocumentEntry.existsInFolder(fileName, Area2.fontFolder())) {
          //already stored -> do not store it twice
          alreadyExistingEntries.add(fileName);
        }
        else {
          //file is not yet imported
          File tempFile = null;
          try {
            //download file to temporary location
            tempFile = TempFiles.createTempFile("font", ".tmp");
            if (Stuff.download(fontFileUrl, tempFile)) {
              // Uses the layout that fontDescriptorPattern expects, for example 'Open
              // Sans,italic,400,[0000-00FF,0131]', so rebuildFontCss and listFontFamilies can read
              // the document back.
              final String fontDescriptor = family +
                  "," + style + "," + weight + ",[" +
                  stripUnicodePrefix(unicodeRange) + "]";

              final FontFormat fontFormat1 = FontFormat.fromFormatName(fontFileFormatName);
              if (fontFormat1 == null) {
                failedEntries.add(fileName);
              }
              else {
                final DocumentEntry thisFileDocumentEntry =
                    DocumentEntry.create(
                        fileName,
                        Area2.fontFolder(),
                        fontFormat1.getMimeType(), new FileInputStream(tempFile),
                        tempFile.length(),
                        fontDescriptor);

                // An entry created without a base path counts as failed, since rebuildFontCss
                // builds its src URL from that path.
                if (thisFileDocumentEntry.getBasePath() != null) {
                  addedEntries.add(fileName);
                }
                else {
                  failedEntries.add(fileName);
                }
              }
            }
            else {
              failedEntries.add(fileName);
            }
          }
          finally {
            // Runs on every path, including after an exception, and receives null if creating the
            // temporary file failed.
            TempFiles.delete(tempFile);
          }
        }
      }
    }
  }

  @Nullable
  private static String firstGroup(final Pattern pattern, final String matchTo) {
    // Uses find rather than matches, so the first occurrence anywhere in the text is taken.
    final Matcher matcher = pattern.matcher(matchTo);
    return matcher.find() ? matcher.group(1) : null;
  }

  public static boolean hasStoredCss() {
    return !Stuff.isEmpty(loadStoredCss(), true);
  }

  public static String loadStoredCss() {
    // The CSS is kept in a portal setting, read and written for Evaluation.current().
    return PortalSettings.webFontsCss.getValue(Evaluation.current());
  }

  public static void storeCss(final String css) {
    PortalSettings.webFontsCss.setValue(Evaluation.current(), css);
  }

  /**
   * The canonical file name used for the license of a font family.
   *
   * @param fontFaceName name of the font family
   * @return the canonical license file name
   */
  public static String licenseFileName(@NotNull final String fontFaceName) {
    return Stuff.cutAt(fontFaceName, '.') + "-lic";
  }

  /**
   * The stored license file name for the family a driver belongs to, or null when the driver's
   * description is not a font descriptor.
   */
  @Nullable
  public static String licenseFileFor(@NotNull final DocumentEntry driver) {
    // Only the family part of the descriptor is used, so all styles, weights and formats of a
    // family share one license file name.
    final Matcher matcher = fontDescriptorPattern.matcher(
        driver.getDescription(Language.CANONICAL_LANGUAGE));
    if (!matcher.matches()) {
      return null;
    }
    return licenseFileName(matcher.group(1));
  }
}
