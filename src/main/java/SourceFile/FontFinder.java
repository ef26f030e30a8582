/*
 * Font provider whose fonts come from finished document entries under the Area2 root whose titles
 * read "PDF-FONT:<family>" and which hold a font file. registerFontFiles hands out one lazily
 * created instance. getSansSerifFonts turns an Evaluation's comma-separated font list into
 * resolved font names, and createFallbackFont picks a font file for a lower-case family name and a
 * requested style. getFontName, setFontName and toFontSpec read and write the "PDF-FONT:" naming
 * that marks these entries.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Font provider backed by PDF-FONT document entries
 *
 */
public class FontFinder extends FontProvider {

    private static final Logger LOG = Logger.getLogger(FontFinder.class.getName());
    private static FontFinder instance;

    /**
     * Returns the shared instance, initializing it on first use
     */
    public static synchronized FontFinder registerFontFiles() {
        // The method is synchronized on the class, so concurrent first calls create and init only
        // one instance.
        if (instance == null) {
            instance = new FontFinder();
            instance.init();
        }
        return instance;
    }

    private static final Pattern FONT_SPEC_PATTERN = Pattern.compile("^PDF-FONT:(.*)$");

    public static boolean isPdfFontSpec(@Nullable String pdfLink) {
        if (pdfLink == null) {
            return false;
        }

        // Only the "PDF-FONT" prefix is checked, so strings without the colon are accepted here
        // although getFontName's pattern rejects them.
        return pdfLink.startsWith("PDF-FONT");
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public List<String> getSansSerifFonts(@Nullable Object db) {
        List<String> result = new LinkedList<>();

        // A null db falls back to the application's database when one exists; anything that is not
        // an Evaluation yields an empty list.
        if (db == null && Application.hasDatabase()) {
            db = Application.getDatabase();
        }

        if (db instanceof Evaluation) {
            Evaluation eval = (Evaluation) db;

            List<DocumentEntry> fonts = DocumentEntry.findDone(Area2.getRoot());
            String pdfFontList = PdfFontParams.pdfFonts.getValue(eval);
            // Names follow the order of the configured list, and each resolved name is added only
            // once. A list item must equal an entry's family name exactly, including case and any
            // surrounding spaces, to match.
            for (String fontSpec : pdfFontList.split(",")) {
                for (DocumentEntry doc : fonts) {
                    if (fontSpec.equals(getFontName(doc))) {
                        File f = doc.getFile(Language.CANONICAL_LANGUAGE);
                        if (f != null) {
                            String fontName = resolveFontName(f.getAbsolutePath());

                            if (fontName != null && !result.contains(fontName)) {
                                result.add(fontName);
                            }
                        }
                    }
                }
            }
        } else { // non-eval specifiers are not supported
            LOG.fine("getFontNames() called with bad (or null) font specifier");
        }

        return result;
    }

    @Override
    protected Font createFallbackFont(String fontName, int style) {
        try {
            File result = null;
            for (DocumentEntry doc : DocumentEntry.findDone(Area2.getRoot())) {
                String name = getFontName(doc);
                // The requested name is compared with the lower-cased family name, so only a
                // lower-case fontName can match.
                if (name != null && fontName.equals(name.toLowerCase())) {
                    File f = doc.getFile(Language.CANONICAL_LANGUAGE);
                    if (f != null) {
                        // Each face name in the file sets style bits from its text; for example,
                        // "FreeSans Bold Oblique" gives BOLD | ITALIC. The first plain face's file
                        // is kept as a fallback, and a face matching the requested bold and italic
                        // bits returns that file's font at once.
                        for (String name2 : getInstance().listFontNames(f.getPath())) {
                            name2 = name2.toLowerCase();
                            int style2 = 0;
                            if (name2.contains("bold")) {
                                style2 |= Font.BOLD;
                            }
                            if (name2.contains("italic") || name2.contains("oblique")) {
                                style2 |= Font.ITALIC;
                            }
                            if (result == null && style2 == Font.PLAIN) {
                                result = f;
                            }
                            if (style2 == (style & (Font.BOLD | Font.ITALIC))) {
                                return Font.createFont(Font.TRUETYPE_FONT, f);
                            }
                        }
                    }
                }
            }

            if (result != null) {
                // Without an exact style match, the plain file is derived to the requested style.
                // If no entry matched or loading fails, a logical Font of size 10 is returned.
                return Font.createFont(Font.TRUETYPE_FONT, result).deriveFont(style);
            }
        } catch (FontFormatException | IOException ignored) {
        }

        return new Font(fontName, style, 10);
    }

    /**
     * If given entry is a PDF-FONT entry, returns the logical font family name (eg. GNUFreeSans)
     *
     * @param textEntry document entry
     * @return font name or null if not applicable
     */
    @Nullable
    public static String getFontName(DocumentEntry textEntry) {
        if (textEntry != null) {
            Matcher m;
            // The anchored pattern captures everything after "PDF-FONT:", so
            // "PDF-FONT:GNUFreeSans" yields "GNUFreeSans"; a title without that prefix gives null.
            m = FONT_SPEC_PATTERN.matcher(textEntry.getTitle(Language.CANONICAL_LANGUAGE));
            if (m.matches()) {
                return m.group(1);
            }
        }
        return null;
    }

    public static void setFontName(DocumentEntry doc, @Nullable String fontName) {
        doc.saveText(Language.CANONICAL_LANGUAGE, toFontSpec(fontName));
        doc.isClosed();
    }

    public static String toFontSpec(@Nullable String fontName) {
        return "PDF-FONT:" + Stuff.emptyIfNull(fontName).trim();
    }
}
