/*
 * Builds Word report content with docx4j objects. Text in the project's bracket markup and line
 * prefixes becomes runs and paragraphs, which are added to the body, a table cell or a header.
 * Images are embedded as inline drawings, sized in millimetres, in pixels or at their own size.
 * Text passes from the public add and create methods through createParagraphs or
 * createParagraphWithStyle into toRuns and textRuns. Properties objects are created lazily, so
 * formatting can be applied in any order. One shared ObjectFactory makes every element, a static
 * counter numbers the drawings, and tables are made with createTable and then addressed by row and
 * column.
 */
package SourceFile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.WordprocessingML.HeaderPart;
import org.docx4j.relationships.Relationship;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.Br;
import org.docx4j.wml.CTBorder;
import org.docx4j.wml.CTHeight;
import org.docx4j.wml.CTSimpleField;
import org.docx4j.wml.CTVerticalAlignRun;
import org.docx4j.wml.CTVerticalJc;
import org.docx4j.wml.Color;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.HdrFtrRef;
import org.docx4j.wml.HeaderReference;
import org.docx4j.wml.Hdr;
import org.docx4j.wml.Jc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.R;
import org.docx4j.wml.RPr;
import org.docx4j.wml.STHeightRule;
import org.docx4j.wml.STVerticalAlignRun;
import org.docx4j.wml.STVerticalJc;
import org.docx4j.wml.SectPr;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.TblGrid;
import org.docx4j.wml.TblGridCol;
import org.docx4j.wml.TblPr;
import org.docx4j.wml.TblWidth;
import org.docx4j.wml.Tc;
import org.docx4j.wml.TcMar;
import org.docx4j.wml.TcPr;
import org.docx4j.wml.TcPrInner;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;
import org.docx4j.wml.TrPr;
import org.docx4j.wml.U;
import org.docx4j.wml.UnderlineEnumeration;

/**
 * Helpers for building Word (docx) reports with docx4j: paragraphs in the template's report
 * styles ({@link ReportStyles}), the project's text markup as runs, tables, cells and images.
 * <p>
 * Lengths given as float or as image widths are millimetres (the report's text column is 180 mm
 * wide); grid widths and indents given as int are twips (1/20 point).
 */
public class DocxUtils {

    /**
     * The one factory behind every element created here; factory, getFactory and objectFactory all
     * return this same instance.
     */
    private static final ObjectFactory FACTORY = new ObjectFactory();

    /** Twips per millimetre (1440 twips per inch). */
    private static final double TWIPS_PER_MM = 1440d / 25.4d;

    /** EMU (drawing units) per millimetre. */
    private static final long EMU_PER_MM = 36000L;

    /** Width of the report's text column in millimetres, the base of the image scale. */
    private static final long TEXT_WIDTH_MM = 180L;

    /** Numbers the drawing objects so that each image in a document gets its own id. */
    private static int imageCounter = 0;

    /**
     * Only static members, so no instances are made.
     */
    private DocxUtils() {
    }

    public static ObjectFactory factory() {
        return FACTORY;
    }

    public static ObjectFactory getFactory() {
        return FACTORY;
    }

    public static ObjectFactory objectFactory() {
        return FACTORY;
    }

    // ---------------------------------------------------------------- packages

    /**
     * Loads a template shipped with the program as a class path resource, e.g. "Destillevorlage.docx".
     */
    public static WordprocessingMLPackage loadTemplate(String resourceName) {
        // A name without a leading slash is resolved against this class's package, and the stream
        // is closed once docx4j has read the whole package.
        try (InputStream in = DocxUtils.class.getResourceAsStream(resourceName)) {
            if (in == null) {
                // A missing resource gives null, not an exception, so it is turned into an
                // unchecked error here. Read failures below are wrapped the same way, so callers
                // need no checked handling.
                throw new IllegalStateException("Word template not found: " + resourceName);
            }
            return WordprocessingMLPackage.load(in);
        } catch (IOException | Docx4JException e) {
            throw new IllegalStateException("Word template cannot be read: " + resourceName, e);
        }
    }

    /**
     * Loads a template file chosen in the settings.
     */
    public static WordprocessingMLPackage loadTemplate(File file) throws Docx4JException {
        return WordprocessingMLPackage.load(file);
    }

    /**
     * Writes the whole package to the file, including parts added by these helpers such as images
     * and headers.
     */
    public static void saveDocument(WordprocessingMLPackage pkg, File file) throws Docx4JException {
        pkg.save(file);
    }

    public static void save(WordprocessingMLPackage pkg, File file) throws Docx4JException {
        saveDocument(pkg, file);
    }

    /**
     * Removes the template's content and keeps its styles and its section settings (page size,
     * margins, header and footer references).
     */
    public static void clearBody(WordprocessingMLPackage pkg) {
        // Only the body's content list is emptied. The body's final section properties are held
        // apart from that list, which is why page setup and header references survive.
        pkg.getMainDocumentPart().getContent().clear();
    }

    // ---------------------------------------------------------------- runs

    /**
     * Runs for plain text: line breaks become breaks within the paragraph.
     */
    public static List<R> textRuns(String text) {
        List<R> runs = new ArrayList<>();
        if (text == null) {
            return runs;
        }
        // The limit -1 keeps trailing empty strings, so "a\n" gives ["a", ""] and the runs end
        // with a break. "a\n\nb" gives run a, break, break, run b; both \n and \r\n split.
        String[] lines = text.split("\r?\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                runs.add(lineBreak());
            }
            // An empty line adds no text run, only the break in front of it.
            if (!lines[i].isEmpty()) {
                runs.add(styledRun(lines[i], null));
            }
        }
        return runs;
    }

    /**
     * Runs for text in the project's markup ([b], [i], [u], [sup], [sub], [c fg=..], [br], [ ],
     * [-]); each stretch of equal formatting becomes one run.
     */
    public static List<R> toRuns(String text) {
        List<R> runs = new ArrayList<>();
        if (text == null) {
            return runs;
        }
        // These three tags are replaced before parsing, so they never reach tagStyle. The newline
        // from [br] later becomes a Br run through textRuns in addRuns.
        String s = text.replace("[ ]", "\u00a0").replace("[-]", "\u00ad").replace("[br]", "\n");
        // The scan keeps the set of open styles and the current colour; pending collects the text
        // written under that state.
        EnumSet<TextStyle2> current = EnumSet.noneOf(TextStyle2.class);
        String color = null;
        StringBuilder pending = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '[') {
                // The tag reaches to the first ']' after the bracket. In "[x [b]" the unknown "[x
                // [b]" is not a tag, so only its '[' is kept as text; the scan resumes at the next
                // character and later finds "[b]".
                int end = s.indexOf(']', i);
                if (end > i) {
                    String tag = s.substring(i, end + 1);
                    TextStyle2 style = tagStyle(tag);
                    Matcher colorTag = MarkupFormatter.COLOR_TAG.matcher(tag);
                    // Unknown bracketed text, and a '[' with no closing ']', fall through and stay
                    // in the text as written.
                    boolean known = style != null || colorTag.matches() || tag.equals("[/c]");
                    if (known) {
                        // Text before a tag is flushed under the old formatting. "a[b]b[/b]c" thus
                        // gives the runs "a", bold "b" and "c".
                        addRuns(runs, pending.toString(), current, color);
                        pending.setLength(0);
                        if (style != null) {
                            // The opening and closing forms map to one style, and an EnumSet holds
                            // each style once. Nested equal tags therefore do not count, and one
                            // closing tag ends the style.
                            if (tag.startsWith("[/")) {
                                current.remove(style);
                            } else {
                                current.add(style);
                            }
                        } else if (tag.equals("[/c]")) {
                            color = null;
                        } else {
                            // Group 2 of the colour tag's match becomes the run colour. A new
                            // colour tag replaces the previous colour instead of nesting, and [/c]
                            // clears it.
                            color = colorTag.group(2);
                        }
                        i = end + 1;
                        continue;
                    }
                }
            }
            pending.append(c);
            i++;
        }
        // Flushes the text after the last tag, with whatever styles are still open.
        addRuns(runs, pending.toString(), current, color);
        return runs;
    }

    /**
     * Returns the style for both the opening and the closing form of a tag. Null marks every other
     * tag, colour tags included.
     */
    private static TextStyle2 tagStyle(String tag) {
        switch (tag) {
            case "[b]":
            case "[/b]":
                return TextStyle2.BOLD;
            case "[i]":
            case "[/i]":
                return TextStyle2.ITALIC;
            case "[u]":
            case "[/u]":
                return TextStyle2.UNDERLINE;
            case "[sup]":
            case "[/sup]":
                return TextStyle2.SUPERSCRIPT;
            case "[sub]":
            case "[/sub]":
                return TextStyle2.SUBSCRIPT;
            default:
                return null;
        }
    }

    /**
     * Splits the text at line ends and applies styles and colour to each text run; break runs are
     * added unformatted.
     */
    private static void addRuns(List<R> runs, String text, Set<TextStyle2> styles, String color) {
        if (text.isEmpty()) {
            return;
        }
        for (R run : textRuns(text)) {
            // A run from textRuns holds either a single break or a single text, so its first
            // element tells which kind it is.
            if (!run.getContent().isEmpty() && run.getContent().get(0) instanceof Br) {
                runs.add(run);
                continue;
            }
            applyRunStyles(run, styles);
            if (color != null) {
                Color rgb = FACTORY.createColor();
                rgb.setVal(color);
                runProperties(run).setColor(rgb);
            }
            runs.add(run);
        }
    }

    /**
     * A run of the text with the given character formatting (none when styles is null).
     */
    public static R styledRun(String text, Set<TextStyle2> styles) {
        R run = FACTORY.createR();
        Text t = FACTORY.createText();
        t.setValue(text);
        // Keeps leading and trailing spaces, which Word drops otherwise.
        t.setSpace("preserve");
        run.getContent().add(t);
        applyRunStyles(run, styles);
        return run;
    }

    /**
     * Adds to any properties the run already has. Null or empty styles leave the run without a
     * properties object.
     */
    private static void applyRunStyles(R run, Set<TextStyle2> styles) {
        if (styles == null || styles.isEmpty()) {
            return;
        }
        RPr rpr = runProperties(run);
        if (styles.contains(TextStyle2.BOLD)) {
            rpr.setB(new BooleanDefaultTrue());
        }
        if (styles.contains(TextStyle2.ITALIC)) {
            rpr.setI(new BooleanDefaultTrue());
        }
        if (styles.contains(TextStyle2.UNDERLINE)) {
            U u = FACTORY.createU();
            u.setVal(UnderlineEnumeration.SINGLE);
            rpr.setU(u);
        }
        if (styles.contains(TextStyle2.SUPERSCRIPT) || styles.contains(TextStyle2.SUBSCRIPT)) {
            CTVerticalAlignRun align = FACTORY.createCTVerticalAlignRun();
            // When both are set, superscript wins, since a run has only one vertical alignment.
            align.setVal(styles.contains(TextStyle2.SUPERSCRIPT) ? STVerticalAlignRun.SUPERSCRIPT : STVerticalAlignRun.SUBSCRIPT);
            rpr.setVertAlign(align);
        }
    }

    /**
     * Creates the run properties on first use, so callers can set single values without a null
     * check.
     */
    private static RPr runProperties(R run) {
        if (run.getRPr() == null) {
            run.setRPr(FACTORY.createRPr());
        }
        return run.getRPr();
    }

    /**
     * A run holding a line break.
     */
    public static R lineBreak() {
        R run = FACTORY.createR();
        run.getContent().add(FACTORY.createBr());
        return run;
    }

    // ---------------------------------------------------------------- paragraphs

    /**
     * The paragraph's properties, created when it has none yet.
     */
    public static PPr paragraphProperties(P paragraph) {
        if (paragraph.getPPr() == null) {
            paragraph.setPPr(FACTORY.createPPr());
        }
        return paragraph.getPPr();
    }

    /**
     * Null leaves any existing style untouched. Otherwise the holder's value is written as the
     * paragraph style id, replacing an earlier one.
     */
    public static void setStyle(P paragraph, ValueHolder style) {
        if (style == null) {
            return;
        }
        PPrBase.PStyle pStyle = FACTORY.createPPrBasePStyle();
        pStyle.setVal(style.getValue());
        paragraphProperties(paragraph).setPStyle(pStyle);
    }

    public static void applyStyle(P paragraph, ValueHolder style) {
        setStyle(paragraph, style);
    }

    /**
     * Null keeps the paragraph's current alignment, so callers can pass null for none.
     */
    public static void setAlignment(P paragraph, JcEnumeration alignment) {
        if (alignment == null) {
            return;
        }
        Jc jc = FACTORY.createJc();
        jc.setVal(alignment);
        paragraphProperties(paragraph).setJc(jc);
    }

    /**
     * A paragraph holding the run, with the given alignment.
     */
    public static P alignParagraph(R run, JcEnumeration alignment) {
        P paragraph = FACTORY.createP();
        paragraph.getContent().add(run);
        setAlignment(paragraph, alignment);
        return paragraph;
    }

    public static void pageBreakBefore(P paragraph) {
        paragraphProperties(paragraph).setPageBreakBefore(new BooleanDefaultTrue());
    }

    /**
     * Indents the paragraph; left and hanging are twips, null leaves that value unset.
     */
    public static void setIndent(P paragraph, Integer left, Integer hanging) {
        // A fresh indentation object replaces any earlier one, so a second call drops the values
        // set by the first.
        PPrBase.Ind ind = FACTORY.createPPrBaseInd();
        if (left != null) {
            ind.setLeft(BigInteger.valueOf(left));
        }
        if (hanging != null) {
            ind.setHanging(BigInteger.valueOf(hanging));
        }
        paragraphProperties(paragraph).setInd(ind);
    }

    /**
     * Sets the space after the paragraph, in twips.
     */
    public static void setSpacing(P paragraph, int after) {
        // Replaces the paragraph's spacing as a whole, leaving before and line spacing unset; 120
        // twips is 6 points after the paragraph.
        PPrBase.Spacing spacing = FACTORY.createPPrBaseSpacing();
        spacing.setAfter(BigInteger.valueOf(after));
        paragraphProperties(paragraph).setSpacing(spacing);
    }

    /**
     * The format of a table header: bold text that is kept on one line where it fits.
     */
    public static void applyHeaderFormat(P paragraph) {
        // Only runs present now become bold. Runs added to the paragraph after this call keep
        // their own formatting.
        for (Object o : paragraph.getContent()) {
            if (o instanceof R) {
                runProperties((R) o).setB(new BooleanDefaultTrue());
            }
        }
        paragraphProperties(paragraph).setKeepLines(new BooleanDefaultTrue());
    }

    /**
     * One paragraph in the style for text in the project's markup; line breaks stay inside it.
     */
    public static P createParagraphWithStyle(String text, ValueHolder style) {
        // Line breaks in the text become Br runs, so the result is one paragraph however many
        // lines the text has.
        P paragraph = FACTORY.createP();
        paragraph.getContent().addAll(toRuns(text));
        setStyle(paragraph, style);
        return paragraph;
    }

    /**
     * One paragraph in the document's standard style.
     */
    public static P createParagraph(String text, ReportStyles styles) {
        return createParagraphWithStyle(text, styles.standardStyle());
    }

    /**
     * Text and style as in createParagraphWithStyle, then the alignment (null for none).
     */
    public static P createStyledParagraph(String text, ValueHolder style, ReportStyles styles, JcEnumeration alignment) {
        P paragraph = createParagraphWithStyle(text, style);
        setAlignment(paragraph, alignment);
        return paragraph;
    }

    /**
     * One paragraph per line of the text, with the line prefixes of the project's markup: "!!" a
     * heading line (subheading style), "::" centred, ">>" indented, "**" a bullet item and "##" a
     * label whose first word is bold.
     */
    public static List<P> createParagraphs(String text, ValueHolder style, ReportStyles styles, JcEnumeration alignment) {
        // With limit -1 every line becomes a paragraph, empty and trailing ones included, so "a\n"
        // gives two paragraphs, the second empty.
        List<P> paragraphs = new ArrayList<>();
        if (text == null) {
            return paragraphs;
        }
        for (String line : text.split("\r?\n", -1)) {
            P paragraph = FACTORY.createP();
            ValueHolder lineStyle = style;
            JcEnumeration lineAlignment = alignment;
            // Only one prefix is honoured per line, checked in this order and only at the very
            // start. "::**x" is centred and keeps "**x" as text.
            if (line.startsWith("!!")) {
                line = line.substring(2);
                // Without ReportStyles the heading marker is still removed, but the line keeps the
                // given style.
                if (styles != null) {
                    lineStyle = styles.subheadingStyle();
                }
            } else if (line.startsWith("::")) {
                line = line.substring(2);
                lineAlignment = JcEnumeration.CENTER;
            } else if (line.startsWith(">>")) {
                line = line.substring(2);
                // 284 twips is about 5 mm (284 / 56.69).
                setIndent(paragraph, 284, null);
            } else if (line.startsWith("**")) {
                // The bullet and a tab go in front of the text. The hanging indent of 360 twips, a
                // quarter inch, puts the tab stop at the text edge, so wrapped lines align under
                // the text.
                line = "\u2022\t" + line.substring(2).trim();
                setIndent(paragraph, 360, 360);
            } else if (line.startsWith("##")) {
                String inner = line.substring(2).trim();
                int space = inner.indexOf(' ');
                // "##Name rest" gives a bold "Name" plus a tab, then "rest" as markup. With no
                // space, the whole remainder is the label and the line text is empty. The 567-twip
                // (about 10 mm) hanging indent aligns the text after the label.
                String label = space < 0 ? inner : inner.substring(0, space);
                paragraph.getContent().add(styledRun(label + "\t", EnumSet.of(TextStyle2.BOLD)));
                line = space < 0 ? "" : inner.substring(space + 1);
                setIndent(paragraph, 567, 567);
            }
            // The label run, added earlier, stays in front of the runs from toRuns.
            paragraph.getContent().addAll(toRuns(line));
            // Style and alignment are set after the runs; both setters ignore null.
            setStyle(paragraph, lineStyle);
            setAlignment(paragraph, lineAlignment);
            paragraphs.add(paragraph);
        }
        return paragraphs;
    }

    // ---------------------------------------------------------------- adding to the document

    /**
     * Adds the text as one paragraph in the style.
     */
    public static P addParagraph(ContentAccessor target, String text, ValueHolder style) {
        // The paragraph goes to the end of the target's content and is returned for further
        // formatting.
        P paragraph = createParagraphWithStyle(text, style);
        target.getContent().add(paragraph);
        return paragraph;
    }

    /**
     * Adds the text line by line with the markup's line prefixes, see createParagraphs.
     */
    public static List<P> addParagraph(ContentAccessor target, String text, ValueHolder style, ReportStyles styles) {
        return addParagraph(target, text, style, styles, false);
    }

    /**
     * As above; with pageBreak the first paragraph starts a new page.
     */
    public static List<P> addParagraph(ContentAccessor target, String text, ValueHolder style, ReportStyles styles, boolean pageBreak) {
        // No alignment is passed, so only "::" lines get one.
        List<P> paragraphs = createParagraphs(text, style, styles, null);
        // Non-null text always yields at least one paragraph. Null text yields an empty list, and
        // then no page break is set.
        if (pageBreak && !paragraphs.isEmpty()) {
            pageBreakBefore(paragraphs.get(0));
        }
        target.getContent().addAll(paragraphs);
        return paragraphs;
    }

    /**
     * Adds the text as one paragraph with the alignment (none when null); with pageBreak it
     * starts a new page.
     */
    public static P addParagraph(ContentAccessor target, String text, ValueHolder style, JcEnumeration alignment, boolean pageBreak) {
        P paragraph = createParagraphWithStyle(text, style);
        setAlignment(paragraph, alignment);
        if (pageBreak) {
            pageBreakBefore(paragraph);
        }
        target.getContent().add(paragraph);
        return paragraph;
    }

    /**
     * Same as the three-argument addParagraph.
     */
    public static P addStyledParagraph(ContentAccessor target, String text, ValueHolder style) {
        return addParagraph(target, text, style);
    }

    /**
     * Same as the five-argument addParagraph with ReportStyles.
     */
    public static List<P> addStyledParagraph(ContentAccessor target, String text, ValueHolder style, ReportStyles styles, boolean pageBreak) {
        return addParagraph(target, text, style, styles, pageBreak);
    }

    /**
     * Adds a heading paragraph that is kept on the page of what follows it.
     */
    public static P addHeading(ContentAccessor target, String text, ValueHolder style) {
        P paragraph = addParagraph(target, text, style);
        // keepNext keeps the heading on the same page as the next paragraph, so a heading never
        // ends a page alone.
        paragraphProperties(paragraph).setKeepNext(new BooleanDefaultTrue());
        return paragraph;
    }

    public static List<P> addFormattedText(ContentAccessor target, String text, ValueHolder style, ReportStyles styles) {
        return addParagraph(target, text, style, styles);
    }

    public static P appendText(ContentAccessor target, String text, ValueHolder style) {
        return addParagraph(target, text, style);
    }

    public static List<P> appendTextWithStyles(ContentAccessor target, String text, ValueHolder style, ReportStyles styles) {
        return addParagraph(target, text, style, styles);
    }

    /**
     * Adds the paragraphs to the document as a list: bullets, or numbers counted through the
     * whole list (image paragraphs included).
     */
    public static void addList(WordprocessingMLPackage pkg, List<P> items, boolean numbered) {
        // The counter starts at 1 and rises for every item, so an image paragraph in the list
        // takes a number too.
        int number = 1;
        for (P item : items) {
            String marker = numbered ? (number++) + ".\t" : "\u2022\t";
            // The marker is inserted at index 0 so it precedes existing content. With the 360-twip
            // hanging indent, the tab after it reaches the text edge. Items go to the end of the
            // main body, not to a given target.
            item.getContent().add(0, styledRun(marker, null));
            setIndent(item, 360, 360);
            pkg.getMainDocumentPart().getContent().add(item);
        }
    }

    /**
     * Puts the text lines into a header of the document, followed by the page template, whose
     * "{0}" becomes the page number.
     */
    public static void appendHtml(WordprocessingMLPackage pkg, String text, String pageTemplate) {
        // A blank text and a blank template both mean no header; whitespace counts as blank.
        boolean hasText = text != null && !text.trim().isEmpty();
        boolean hasTemplate = pageTemplate != null && !pageTemplate.trim().isEmpty();
        if (!hasText && !hasTemplate) {
            return;
        }
        try {
            HeaderPart headerPart = new HeaderPart();
            Hdr hdr = FACTORY.createHdr();
            headerPart.setJaxbElement(hdr);
            // The header part is registered with the main document before it is filled. Its
            // relationship id is what the section's header reference points to.
            Relationship relationship = pkg.getMainDocumentPart().addTargetPart(headerPart);
            if (hasText) {
                // Header lines use the line prefixes without a style, since ReportStyles is null
                // here; a "!!" line therefore gets no subheading style.
                hdr.getContent().addAll(createParagraphs(text, null, null, null));
            }
            if (hasTemplate) {
                P pageLine = FACTORY.createP();
                // Only the first "{0}" becomes a page field: "Page {0} of" gives the runs "Page ",
                // the field, then " of". Without "{0}" the template is plain markup text.
                int at = pageTemplate.indexOf("{0}");
                pageLine.getContent().addAll(toRuns(at < 0 ? pageTemplate : pageTemplate.substring(0, at)));
                if (at >= 0) {
                    CTSimpleField field = FACTORY.createCTSimpleField();
                    // A simple field with the PAGE instruction, which Word shows as the current
                    // page number.
                    field.setInstr(" PAGE ");
                    pageLine.getContent().add(FACTORY.createPFldSimple(field));
                    pageLine.getContent().addAll(toRuns(pageTemplate.substring(at + 3)));
                }
                hdr.getContent().add(pageLine);
            }
            HeaderReference reference = FACTORY.createHeaderReference();
            reference.setId(relationship.getId());
            reference.setType(HdrFtrRef.DEFAULT);
            // The body's final section properties govern the last section. They are created when
            // the template had none.
            SectPr sectPr = pkg.getMainDocumentPart().getJaxbElement().getBody().getSectPr();
            if (sectPr == null) {
                sectPr = FACTORY.createSectPr();
                pkg.getMainDocumentPart().getJaxbElement().getBody().setSectPr(sectPr);
            }
            // Drops an existing default header reference, so the section keeps only the new one;
            // first-page and even-page references stay.
            sectPr.getEGHdrFtrReferences().removeIf(r -> r instanceof HeaderReference && ((HeaderReference) r).getType() == HdrFtrRef.DEFAULT);
            sectPr.getEGHdrFtrReferences().add(reference);
        } catch (Docx4JException e) {
            // The checked exception from addTargetPart is rethrown unchecked, so callers need no
            // docx4j handling.
            throw new IllegalStateException("Cannot add the header", e);
        }
    }

    // ---------------------------------------------------------------- images

    /**
     * Converts a scale in percent of the text column into an image width in millimetres.
     */
    public static long toImageWidth(int scalePercent) {
        // Integer arithmetic: 50 gives 180 * 50 / 100 = 90 mm, and 33 gives 5940 / 100 = 59 mm,
        // truncated.
        return TEXT_WIDTH_MM * scalePercent / 100;
    }

    /**
     * Converts a size in points into pixels at 96 dpi.
     */
    public static int toPixelSize(long points) {
        // 96/72 pixels per point: 12 points give 16 pixels, and 10 points give 13.33, rounded to
        // 13.
        return (int) Math.round(points * 96d / 72d);
    }

    /**
     * A run holding the image; width in millimetres, the image's own size when negative.
     */
    public static R createImageRun(BufferedImage image, WordprocessingMLPackage pkg, long widthMm) throws Docx4JException {
        // The image is always encoded as PNG in memory, whatever format it came from.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new Docx4JException("Cannot encode the image", e);
        }
        // Any negative width maps to -1, the marker for the image's own size. Otherwise
        // millimetres become EMU: 90 mm gives 3,240,000 EMU.
        return createImageRun(bytes.toByteArray(), pkg, widthMm < 0 ? -1 : widthMm * EMU_PER_MM);
    }

    /**
     * A negative widthEmu keeps the image's own size; any other value is handed to docx4j as the
     * drawing width in EMU.
     */
    private static R createImageRun(byte[] data, WordprocessingMLPackage pkg, long widthEmu) throws Docx4JException {
        try {
            // Every call adds the bytes as a new image part of the package, even when the same
            // picture was added before.
            BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(pkg, data);
            // The counter is shared by all documents and only grows, so ids never repeat within a
            // document. The second id is twice the first: 3 and 6.
            int id = ++imageCounter;
            Inline inline = widthEmu < 0
                    ? imagePart.createImageInline("image" + id, "", id, id * 2, false)
                    : imagePart.createImageInline("image" + id, "", id, id * 2, widthEmu, false);
            Drawing drawing = FACTORY.createDrawing();
            drawing.getAnchorOrInline().add(inline);
            R run = FACTORY.createR();
            run.getContent().add(drawing);
            return run;
        } catch (Docx4JException e) {
            throw e;
        } catch (Exception e) {
            throw new Docx4JException("Cannot add the image", e);
        }
    }

    /**
     * Reads the whole file into memory; a read failure becomes an unchecked exception naming the
     * file.
     */
    private static byte[] readFile(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the image " + file, e);
        }
    }

    /**
     * A paragraph with the image at its own size.
     */
    public static P createImageParagraph(BufferedImage image, WordprocessingMLPackage pkg, JcEnumeration alignment) throws Docx4JException {
        // The width -1 selects the image's own size.
        return alignParagraph(createImageRun(image, pkg, -1), alignment);
    }

    /**
     * A paragraph with the image scaled to the width in millimetres.
     */
    public static P createImageParagraph(BufferedImage image, long widthMm, WordprocessingMLPackage pkg, JcEnumeration alignment) {
        try {
            return alignParagraph(createImageRun(image, pkg, widthMm), alignment);
        } catch (Docx4JException e) {
            // The checked exception is rethrown unchecked, so code that builds content needs no
            // handling.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * A paragraph with the image file scaled to the width in millimetres.
     */
    public static P createImageParagraph(File imageFile, long widthMm, WordprocessingMLPackage pkg, JcEnumeration alignment) {
        try {
            // The file's bytes are embedded as read, without re-encoding to PNG. A negative width
            // gives a negative EMU value, which the private createImageRun also treats as the
            // image's own size.
            return alignParagraph(createImageRun(readFile(imageFile), pkg, widthMm * EMU_PER_MM), alignment);
        } catch (Docx4JException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static P imageParagraph(BufferedImage image, long widthMm, WordprocessingMLPackage pkg, JcEnumeration alignment) {
        return createImageParagraph(image, widthMm, pkg, alignment);
    }

    /**
     * A paragraph with the image file scaled to the width in pixels (96 dpi).
     */
    public static P imageFileParagraph(File imageFile, int widthPixels, WordprocessingMLPackage pkg, JcEnumeration alignment) {
        try {
            // 9525 EMU per pixel at 96 dpi (914,400 EMU per inch / 96): 400 pixels give 3,810,000
            // EMU, about 105.8 mm.
            return alignParagraph(createImageRun(readFile(imageFile), pkg, widthPixels * 9525L), alignment);
        } catch (Docx4JException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- tables

    private static TblWidth twips(long value) {
        // The DXA type marks the value as twips.
        TblWidth width = FACTORY.createTblWidth();
        width.setW(BigInteger.valueOf(value));
        width.setType(TblWidth.TYPE_DXA);
        return width;
    }

    private static long mmToTwips(float mm) {
        // 10 mm gives 566.9, rounded to 567 twips.
        return Math.round(mm * TWIPS_PER_MM);
    }

    /**
     * Creates a table of rows x columns, each cell holding an empty paragraph, and adds it to the
     * document.
     */
    public static Tbl createTable(WordprocessingMLPackage pkg, int rows, int columns) {
        Tbl table = FACTORY.createTbl();
        TblPr tblPr = FACTORY.createTblPr();
        // A width of 0 with type auto lets Word size the table from its content, until
        // applyGridWidths sets a fixed width.
        tblPr.setTblW(twips(0));
        tblPr.getTblW().setType(TblWidth.TYPE_AUTO);
        table.setTblPr(tblPr);
        table.setTblGrid(FACTORY.createTblGrid());
        // One grid column per table column, still without widths, so spans and merges have grid
        // positions to refer to.
        for (int c = 0; c < columns; c++) {
            table.getTblGrid().getGridCol().add(FACTORY.createTblGridCol());
        }
        for (int r = 0; r < rows; r++) {
            Tr row = FACTORY.createTr();
            for (int c = 0; c < columns; c++) {
                Tc cell = FACTORY.createTc();
                // Each cell gets an empty paragraph, because a Word cell must hold at least one;
                // text added later comes after it.
                cell.getContent().add(FACTORY.createP());
                row.getContent().add(cell);
            }
            table.getContent().add(row);
        }
        // The table is appended to the end of the main body at once, so content meant to come
        // before it must be added first.
        pkg.getMainDocumentPart().getContent().add(table);
        return table;
    }

    /**
     * Rows may be wrapped in a JAXBElement, and unwrapping lets both forms count. Only Tr entries
     * are counted, so other content does not shift the row numbers. An index past the end throws
     * IndexOutOfBoundsException.
     */
    private static Tr getRow(Tbl table, int row) {
        int index = 0;
        for (Object o : table.getContent()) {
            Object value = o instanceof jakarta.xml.bind.JAXBElement ? ((jakarta.xml.bind.JAXBElement<?>) o).getValue() : o;
            if (value instanceof Tr) {
                if (index++ == row) {
                    return (Tr) value;
                }
            }
        }
        throw new IndexOutOfBoundsException("row " + row);
    }

    /**
     * Cells are counted by Tc entry, not by grid column, so a cell spanning several columns counts
     * once. An index past the end throws IndexOutOfBoundsException.
     */
    public static Tc getCell(Tbl table, int row, int column) {
        int index = 0;
        for (Object o : getRow(table, row).getContent()) {
            Object value = o instanceof jakarta.xml.bind.JAXBElement ? ((jakarta.xml.bind.JAXBElement<?>) o).getValue() : o;
            if (value instanceof Tc) {
                if (index++ == column) {
                    return (Tc) value;
                }
            }
        }
        throw new IndexOutOfBoundsException("column " + column);
    }

    private static TcPr cellProperties(Tc cell) {
        if (cell.getTcPr() == null) {
            cell.setTcPr(FACTORY.createTcPr());
        }
        return cell.getTcPr();
    }

    /**
     * Merges the cells of a column from row fromRow to row toRow into one; the cells stay in the
     * grid, so cell indexes do not change.
     */
    public static void mergeCells(Tbl table, int column, int fromRow, int toRow) {
        // The first cell gets vMerge "restart" and the following ones a vMerge without a value,
        // which continues the merge. Rows 2 to 4 give restart, continue, continue. With fromRow
        // greater than toRow nothing changes.
        for (int r = fromRow; r <= toRow; r++) {
            TcPrInner.VMerge merge = FACTORY.createTcPrInnerVMerge();
            if (r == fromRow) {
                merge.setVal("restart");
            }
            cellProperties(getCell(table, r, column)).setVMerge(merge);
        }
    }

    /**
     * Merges the cells of a row from column fromColumn to column toColumn into one; the cells stay
     * in the row, so cell indexes do not change.
     */
    public static void mergeRow(Tbl table, int row, int fromColumn, int toColumn) {
        // Same pattern with hMerge along the row: "restart" on the first cell, no value on the
        // cells it absorbs.
        for (int c = fromColumn; c <= toColumn; c++) {
            TcPrInner.HMerge merge = FACTORY.createTcPrInnerHMerge();
            if (c == fromColumn) {
                merge.setVal("restart");
            }
            cellProperties(getCell(table, row, c)).setHMerge(merge);
        }
    }

    /**
     * Sets the column widths in twips.
     */
    public static void applyGridWidths(Tbl table, List<Integer> widths) {
        // A new grid replaces the old one, and the table width becomes the sum of the widths:
        // [2268, 3969, 3969] gives 10206 twips.
        TblGrid grid = FACTORY.createTblGrid();
        long total = 0;
        for (Integer w : widths) {
            TblGridCol col = FACTORY.createTblGridCol();
            col.setW(BigInteger.valueOf(w));
            grid.getGridCol().add(col);
            total += w;
        }
        table.setTblGrid(grid);
        if (table.getTblPr() == null) {
            table.setTblPr(FACTORY.createTblPr());
        }
        table.getTblPr().setTblW(twips(total));
        // Only entries held directly as Tr and Tc objects are matched here, by their position in
        // the row. Cells past the end of the list keep their width.
        for (Object o : table.getContent()) {
            if (!(o instanceof Tr)) {
                continue;
            }
            int c = 0;
            for (Object cellObject : ((Tr) o).getContent()) {
                if (cellObject instanceof Tc && c < widths.size()) {
                    cellProperties((Tc) cellObject).setTcW(twips(widths.get(c)));
                }
                c++;
            }
        }
    }

    /**
     * Sets the column widths in millimetres of a table totalMm wide; columns of width 0 share what
     * the others leave of the total.
     */
    public static void setColumnWidths(Tbl table, float totalMm, List<Float> widths) {
        // Example: total 180 with widths [40, 0, 0]. That gives used 40, two open columns and 70
        // mm each, so 40 mm becomes 2268 twips and 70 mm becomes 3969. When the fixed widths
        // exceed the total, open columns get 0.
        float used = 0f;
        int open = 0;
        for (Float w : widths) {
            used += w;
            if (w == 0f) {
                open++;
            }
        }
        float rest = open == 0 ? 0f : Math.max(0f, totalMm - used) / open;
        List<Integer> twipWidths = new ArrayList<>();
        for (Float w : widths) {
            twipWidths.add((int) mmToTwips(w == 0f ? rest : w));
        }
        applyGridWidths(table, twipWidths);
    }

    public static void setTableWidths(Tbl table, float totalMm, List<Float> widths) {
        setColumnWidths(table, totalMm, widths);
    }

    /**
     * Sets the minimum row height in millimetres.
     */
    public static void setRowHeight(Tr row, float heightMm) {
        // Creates the row properties on first use.
        if (row.getTrPr() == null) {
            row.setTrPr(FACTORY.createTrPr());
        }
        CTHeight height = FACTORY.createCTHeight();
        height.setVal(BigInteger.valueOf(mmToTwips(heightMm)));
        // AT_LEAST lets the row grow taller when its content needs more room.
        height.setHRule(STHeightRule.AT_LEAST);
        TrPr trPr = row.getTrPr();
        // Removes any earlier height element, so repeated calls leave exactly one.
        trPr.getCnfStyleOrDivIdOrGridBefore().removeIf(e -> e.getValue() instanceof CTHeight);
        trPr.getCnfStyleOrDivIdOrGridBefore().add(FACTORY.createCTTrPrBaseTrHeight(height));
    }

    /**
     * Adds a cell with the label in the question text style at the start of the row.
     */
    public static Tc addRowLabel(Tr row, String text, WordprocessingMLPackage pkg) {
        Tc cell = FACTORY.createTc();
        // Inserting at position 0 shifts every existing cell one index to the right for getCell.
        addTextCell(cell, text, ReportStyles.forDocument(pkg).questionTextStyle());
        row.getContent().add(0, cell);
        return cell;
    }

    /**
     * Appended after what the cell already holds, such as the empty paragraph that createTable
     * puts in each cell.
     */
    public static void addParagraphToCell(Tc cell, P paragraph) {
        cell.getContent().add(paragraph);
    }

    /**
     * Appended in the collection's iteration order after the existing content.
     */
    public static void addParagraphsToCell(Tc cell, Collection<P> paragraphs) {
        cell.getContent().addAll(paragraphs);
    }

    /**
     * Adds the text to the cell line by line (see createParagraphs) and returns its paragraphs.
     */
    public static List<P> addTextToCell(Tc cell, String text, ValueHolder style, ReportStyles styles) {
        // Each line becomes its own paragraph with the markup's line prefixes; no alignment is set
        // except on "::" lines.
        List<P> paragraphs = createParagraphs(text, style, styles, null);
        cell.getContent().addAll(paragraphs);
        return paragraphs;
    }

    /**
     * One paragraph with no alignment of its own.
     */
    public static P addTextCell(Tc cell, String text, ValueHolder style) {
        return addTextCell(cell, text, style, (JcEnumeration) null);
    }

    /**
     * Line breaks stay inside one paragraph, and line prefixes are not interpreted.
     */
    public static P addTextCell(Tc cell, String text, ValueHolder style, JcEnumeration alignment) {
        P paragraph = createParagraphWithStyle(text, style);
        setAlignment(paragraph, alignment);
        cell.getContent().add(paragraph);
        return paragraph;
    }

    /**
     * Unlike the single-paragraph form, each line is a paragraph with prefixes, and the alignment
     * applies to every line except "::" lines, which are centred.
     */
    public static List<P> addTextCell(Tc cell, String text, ValueHolder style, ReportStyles styles, JcEnumeration alignment) {
        List<P> paragraphs = createParagraphs(text, style, styles, alignment);
        cell.getContent().addAll(paragraphs);
        return paragraphs;
    }

    /**
     * Same as the three-argument addTextCell.
     */
    public static P fillCell(Tc cell, String text, ValueHolder style) {
        return addTextCell(cell, text, style);
    }

    /**
     * Same as addTextCell with ReportStyles and no alignment.
     */
    public static List<P> fillCell(Tc cell, String text, ValueHolder style, ReportStyles styles) {
        return addTextCell(cell, text, style, styles, null);
    }

    /**
     * Same as the five-argument addTextCell.
     */
    public static List<P> fillCell(Tc cell, String text, ValueHolder style, ReportStyles styles, JcEnumeration alignment) {
        return addTextCell(cell, text, style, styles, alignment);
    }

    /**
     * Replaces the cell's vertical alignment.
     */
    public static void setVerticalAlign(Tc cell, CTVerticalJc alignment) {
        cellProperties(cell).setVAlign(alignment);
    }

    /**
     * Centres the content between the top and bottom of the cell, which shows when the row is
     * taller than its content.
     */
    public static void centerVertically(Tc cell) {
        CTVerticalJc center = FACTORY.createCTVerticalJc();
        center.setVal(STVerticalJc.CENTER);
        setVerticalAlign(cell, center);
    }

    /**
     * The cell covers that many grid columns, so a row with spans needs fewer cells for the same
     * grid.
     */
    public static void setSpan(Tc cell, int columns) {
        TcPrInner.GridSpan span = FACTORY.createTcPrInnerGridSpan();
        span.setVal(BigInteger.valueOf(columns));
        cellProperties(cell).setGridSpan(span);
    }

    public static void setCellSpan(Tc cell, int columns) {
        setSpan(cell, columns);
    }

    /**
     * Sets the left and right cell margins in twips.
     */
    public static void setCellMargins(Tc cell, int left, int right) {
        // A new margins object replaces the old one, so top and bottom margins are left unset.
        TcMar margins = FACTORY.createTcMar();
        margins.setLeft(twips(left));
        margins.setRight(twips(right));
        cellProperties(cell).setTcMar(margins);
    }

    /**
     * Sets the left and right cell margins in millimetres.
     */
    public static void setCellPadding(Tc cell, float left, float right) {
        // 2 mm gives 113.4, truncated to 113 twips.
        setCellMargins(cell, (int) mmToTwips(left), (int) mmToTwips(right));
    }

    /**
     * Creates the cell's border set on first use, keeping borders already set on other sides.
     */
    private static TcPrInner.TcBorders borders(Tc cell) {
        TcPr tcPr = cellProperties(cell);
        if (tcPr.getTcBorders() == null) {
            tcPr.setTcBorders(FACTORY.createTcPrInnerTcBorders());
        }
        return tcPr.getTcBorders();
    }

    /**
     * Draws the horizontal lines of the cell, above and below; the side lines are set apart.
     */
    public static void setBorders(Tc cell, CTBorder border) {
        // The same border object is used for both top and bottom.
        setTopBorder(cell, border);
        setBottomBorder(cell, border);
    }

    /**
     * Each side setter replaces only its own side and leaves the others as they are.
     */
    public static void setTopBorder(Tc cell, CTBorder border) {
        borders(cell).setTop(border);
    }

    public static void setBottomBorder(Tc cell, CTBorder border) {
        borders(cell).setBottom(border);
    }

    public static void setLeftBorder(Tc cell, CTBorder border) {
        borders(cell).setLeft(border);
    }

    public static void setRightBorder(Tc cell, CTBorder border) {
        borders(cell).setRight(border);
    }
}
