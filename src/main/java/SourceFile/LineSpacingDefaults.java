package SourceFile;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.draw.LineSeparator;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;
import de.talvano.common.pdf.QuestionType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineSpacingDefaults {

    private static final Logger logger = Logger.getLogger(LineSpacingDefaults.class.getName());
    private static final Pattern BLANK_LINE = Pattern.compile("^\n*$");

    // Captures the leading whitespace of the string.
    private static final Pattern LEADING_SPACE = Pattern.compile("^(\\s+).*$");

    // Captures the trailing whitespace of the string.
    private static final Pattern TRAILING_SPACE = Pattern.compile("^.*?(\\s+)$");

    private static final Pattern INVALID_CHARS = Pattern.compile("[^\u0000-\uFFFF]");

    public static final Formatter OTYPE_FORMATTER = o -> {
        if (!(o instanceof OType))
            return "";
        return ((OType) o).getLocalizedName();
    };

    // base size of symbols without a character, scaled per type
    public static final float BASE_SYMBOL_SIZE = cmToPoints(0.25f);

    // size of circle symbols that contain a character
    public static final float CHAR_SYMBOL_SIZE = cmToPoints(0.2946f);

    // size of other symbols that contain a character
    public static final float symbolSize = cmToPoints(0.268f);

    public static final LayoutSettings2 defaultLayout = new LayoutSettings2(120);

    private static MathTextProcessor formulaService;
    private static FontProvider2 styleService;
    private static boolean initialized = false;

    public static float measureCellWidth(PdfPCell cell) {
        if (cell == null)
            return 0;
        // start with padding because this always needs to be
        // added to the width of the cell
        float w = cell.getPaddingLeft() + cell.getPaddingRight();
        List<?> content = cell.getCompositeElements();
        if (content == null) {
            if (cell.getPhrase() == null || cell.getPhrase().isEmpty()) {
                if (!cell.getChunks().isEmpty())
                    return measureChunks(cell.getChunks()) + w;
                if (cell.getImage() != null)
                    return cell.getImage().getScaledWidth();
                return w;
            }
            content = cell.getPhrase();
        }
        float width = 0;
        float localmax = 0;
        for (Object o : content) {
            if (!(o instanceof Element))
                continue;
            if (o instanceof Image) {
                float max = Math.max(width, localmax);
                localmax = Math.max(((Image) o).getScaledWidth(), max);
                width = 0;
            } else if (o instanceof PdfPTable) {
                float max = Math.max(width, localmax);
                localmax = Math.max(measureTableWidth((PdfPTable) o), max);
                width = 0;
            } else if (o instanceof Paragraph) {
                float max = Math.max(width, localmax);
                localmax = Math.max(measureElement((Element) o), max);
                width = 0;
            } else {
                for (Object c : ((Element) o).getChunks()) {
                    if (!(c instanceof Chunk))
                        continue;
                    String content2 = ((Chunk) c).getContent();
                    if (content2 != null && content2.contains("\n")) {
                        localmax = Math.max(width, localmax);
                        width = 0;
                    }
                    width += ((Chunk) c).getWidthPoint();
                }
            }
        }
        return Math.max(width, localmax) + w;
    }

    public static float measureTableWidth(PdfPTable table) {
        ArrayList<?> rows = table.getRows();
        float width = 0;
        for (Object o : rows) {
            if (!(o instanceof PdfPRow))
                continue;
            float w = 0;
            for (PdfPCell c : ((PdfPRow) o).getCells())
                w += measureCellWidth(c);
            width = Math.max(w, width);
        }
        return width;
    }

    public static float measureElement(Element o) {
        if (o instanceof PdfPTable) {
            return measureTableWidth((PdfPTable) o);
        } else if (o instanceof PdfPCell) {
            return measureCellWidth((PdfPCell) o);
        } else {
            return measureChunks(o.getChunks());
        }
    }

    private static float measureChunks(ArrayList<?> content) {
        float max = 0;
        float width = 0;
        for (Object o : content) {
            if (!(o instanceof Chunk))
                continue;
            String content2 = ((Chunk) o).getContent();
            if (content2 != null && content2.contains("\n")) {
                max = Math.max(width, max);
                width = 0;
            }
            width += ((Chunk) o).getWidthPoint();
        }
        return Math.max(width, max);
    }

    public static void raiseText(Paragraph p, float raiseVal) {
        for (Object l : p.getChunks()) {
            if (l instanceof Chunk)
                ((Chunk) l).setTextRise(raiseVal + ((Chunk) l).getTextRise());
        }
    }

    private static Map<OType, Map<Character, Map<Color, Image>>> imageCache = new HashMap<>(18);

    public static List<Element> toElements(String text, FontSpec font) {
        return toElements(text, font, FontFormattingMode.ALL);
    }

    public static List<Element> toElements(String text, FontSpec font, FontFormattingMode renderMode) {
        List<Element> ret = new ArrayList<>();

        if (Stuff.isEmpty(text))
            return ret;

        for (Pair<String, Boolean> p1 : Stuff.splitSegments(text)) {
            String tx = p1.getLeft();
            tx = tx.replace("\r", "");
            if (Stuff.isEmpty(tx))
                continue;
            if (!p1.getRight()) {
                String tx2 = tx.replaceAll(Pattern.quote("\\n"), "\\\\\ufeffn");
                addText(font, tx2, ret);
                continue;
            }
            if (renderMode == FontFormattingMode.NONE) {
                addText(font, tx, ret);
                continue;
            }
            tx = tx.replaceAll(Pattern.quote("[br]"), "\n");
            tx = tx.replace("[ ]", "\u202f");
            tx = tx.replace("[-]", "\u00AD");
            tx = tx.replaceFirst("\u00AD$", "");
            int parsePos = 0;
            FormulaToken token = FormulaParser.parse(tx);
            if (token != null) {
                while (parsePos < tx.length() && token != null) {
                    if (token.textLength > 0)
                        ret.addAll(toElements(tx.substring(parsePos, parsePos + token.textLength), font));
                    try {
                        ret.add(token.toElement());
                    } catch (IOException e) {
                        throw new DocumentException(e);
                    }
                    parsePos += token.textLength + token.tokenLength;
                    token = FormulaParser.parse(tx.substring(parsePos));
                }
                // Rest Zeichen
                if (parsePos < tx.length()) {
                    List<Element> chunks = toChunks(tx.substring(parsePos), font);
                    ret.addAll(chunks);
                }
            } else {
                // Normale Zeichen
                if (tx.isEmpty())
                    tx = " ";
                List<Element> chunks = toChunks(tx, font);
                ret.addAll(chunks);
            }

            int n = 0;
            for (Element e : ret) {
                if (e instanceof Chunk) {
                    Chunk c = (Chunk) e;
                    String content = c.getContent();
                    if (content.contains("\u00AD")) {
                        c = new Chunk(content.replace("\u00AD", ""), c.getFont());
                        c.setHyphenation(new SoftHyphenEvent(content));
                        ret.set(n, c);
                    }
                }
                n++;
            }
        }
        return ret;
    }

    public static float[] computeColumnWidths(final String[] names,
                                              final float pageWidth, final String deviation, FontSpec font, float widthSum) {
        float remainingWidth = pageWidth;
        float[] widths = new float[names.length];
        int flexIndex = -1;
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(deviation)) {
                // Normale Spaltebreite
                widths[i] = textWidth(names[i], widthSum, font);
                remainingWidth -= widths[i];
            } else {
                // diese Spalte erhält die restliche Breite
                flexIndex = i;
            }
        }
        if (flexIndex >= 0)
            widths[flexIndex] = remainingWidth;
        return widths;
    }

    public static float textWidth(String txt, float widthSum, FontSpec font) {
        txt += "W";
        txt = StringEscapeUtils.unescapeHtml4(txt);
        return widthSum * 2 + (float) StreamEx.of(toChunks(txt, font)).mapToDouble(LineSpacingDefaults::measureElement)
                .sum();
    }

    public static List<Element> toChunks(String txt, FontSpec font) {
        return parseMarkup(txt, font, 0, null, null);
    }

    private static List<Element> parseMarkup(String txt, FontSpec font, int styleFlags, Color cColored, Color cBack) {
        Paragraph sentence = new Paragraph();
        if (txt == null || txt.isEmpty())
            return sentence.getChunks();

        // [br]-Tags in \n umwandeln
        txt = txt.replaceAll(Pattern.quote("[br]"), "\n");
        txt = txt.replace("[-]", "\u00AD");
        txt = txt.replaceFirst("\u00AD$", "");

        int pos = 0;
        while (pos < txt.length()) {
            boolean opening = true; // false when only closing tags are left
            String rest = txt.substring(pos);
            int[] firstFormat = MarkupFormatter.findFirstTag(rest, true); // open tags
            Matcher mCol = MarkupFormatter.COLOR_TAG.matcher(rest); // open c tag
            int firstCol = -1;
            int firstColSlash = -1;
            if (mCol.find())
                firstCol = mCol.start();

            if (firstFormat[0] == -1 && firstCol == -1) {
                firstFormat = MarkupFormatter.findFirstTag(rest, false); // close tags
                firstColSlash = rest.indexOf("[/c]");
                if (firstFormat[0] == -1 && firstColSlash == -1) {
                    addChunks(FontSpec.withStyleAndColor(font, styleFlags | font.getStyle(), cColored), rest, sentence,
                            cBack);
                    pos = txt.length();
                    continue;
                }
                opening = false;
            }
            int tagPos = firstFormat[0];
            boolean superscript = false;
            boolean subscript = false;
            // the [c] tag is used when there is no style tag or it comes first
            boolean colorTag = !(tagPos != -1 && (!opening || firstCol == -1 || firstCol >= tagPos)
                    && (opening || firstColSlash == -1 || firstColSlash >= tagPos));
            if (colorTag) {
                if (opening)
                    tagPos = firstCol;
                else
                    tagPos = firstColSlash;
            }
            int tagStart = pos;
            int openLength = 0;
            String formatOpen;
            String formatClose;
            int closePos;
            if (colorTag) {
                if (opening) {
                    formatOpen = mCol.group(1);
                    tagStart += tagPos;
                    openLength = formatOpen.length();
                    formatClose = "[/c]";
                    closePos = tagStart + txt.substring(tagStart).indexOf(formatClose);
                } else {
                    formatOpen = "ignored";
                    formatClose = "[/c]";
                    closePos = pos + tagPos;
                }
            } else {
                int tagIndex = firstFormat[1];
                if (opening) {
                    formatOpen = MarkupFormatter.FORMAT_TAGS[tagIndex];
                    tagStart += tagPos;
                    openLength = formatOpen.length();
                    formatClose = MarkupFormatter.FORMAT_TAGS[tagIndex + 1];
                    closePos = tagStart + txt.substring(tagStart).indexOf(formatClose);
                } else {
                    formatOpen = MarkupFormatter.FORMAT_TAGS[tagIndex - 1];
                    formatClose = MarkupFormatter.FORMAT_TAGS[tagIndex];
                    closePos = pos + tagPos;
                }
            }
            Color cNowColored = cColored;
            Color cNowBacked = cBack;
            if (opening) {
                String oldPart = txt.substring(pos, tagStart);
                if (!oldPart.isEmpty())
                    addChunks(font, oldPart, sentence, cBack);
                if (colorTag) {
                    Matcher mFore = MarkupFormatter.FG_COLOR.matcher(formatOpen);
                    Matcher mBack = MarkupFormatter.BG_COLOR.matcher(formatOpen);
                    if (mFore.find()) {
                        cNowColored = Stuff.parseColor(mFore.group(1));
                        if (cNowColored == null)
                            cNowColored = cColored;
                    }
                    if (mBack.find()) {
                        cNowBacked = Stuff.parseColor(mBack.group(1));
                        if (cNowBacked == null)
                            cNowBacked = cBack;
                    }
                }
            }
            int contentStart = openLength + tagStart;
            if (closePos < tagStart)
                // no close tag
                closePos = txt.length();
            FontSpec innerFont;
            if (colorTag) {
                innerFont = FontSpec.withStyleAndColor(font, styleFlags, cNowColored);
            } else if (formatOpen.equals("[b]")) {
                innerFont = FontSpec.withStyleAndColor(font, styleFlags | com.lowagie.text.Font.BOLD, cColored);
            } else if (formatOpen.equals("[i]")) {
                innerFont = FontSpec.withStyleAndColor(font, styleFlags | com.lowagie.text.Font.ITALIC, cColored);
            } else if (formatOpen.equals("[u]")) {
                innerFont = FontSpec.withStyleAndColor(font, styleFlags | com.lowagie.text.Font.UNDERLINE, cColored);
            } else if (formatOpen.equals("[sup]")) {
                superscript = true;
                innerFont = font.withSize(0.7f * font.getSize());
            } else if (formatOpen.equals("[sub]")) {
                subscript = true;
                innerFont = font.withSize(0.7f * font.getSize());
            } else {
                throw new IllegalArgumentException("Unknown style tag");
            }

            // Paragraph.add() drops empty chunks
            boolean atEnd = closePos + formatClose.length() == txt.length();

            List<Element> inner = parseMarkup(txt.substring(contentStart, closePos), innerFont, font.getStyle(),
                    cNowColored, cNowBacked);
            if (superscript) {
                for (Element ctSup : inner)
                    ((Chunk) ctSup).setTextRise(((Chunk) ctSup).getFont().getSize() * .5f);
            }
            if (subscript) {
                for (Element ctSup : inner)
                    ((Chunk) ctSup).setTextRise(-((Chunk) ctSup).getFont().getSize() * .2f);
            }
            sentence.addAll(inner);
            if (atEnd)
                sentence.add(new Chunk());
            pos = closePos + formatClose.length();
        }
        return sentence;
    }

    public static List<String> splitWords(String txt) {
        List<String> ret = new LinkedList<>();
        if (Stuff.isEmpty(txt))
            return ret;

        // [br]-Tags in \n umwandeln
        txt = txt.replaceAll(Pattern.quote("[br]"), "\\\\n");

        int pos = 0;
        while (pos < txt.length()) {
            boolean opening = true; // false when only closing tags are left
            String rest = txt.substring(pos);
            int[] firstFormat = MarkupFormatter.findFirstTag(rest, true);
            Matcher mCol = MarkupFormatter.COLOR_TAG.matcher(rest);
            int firstCol = -1;
            int firstColSlash = -1;
            if (mCol.find())
                firstCol = mCol.start();

            if (firstFormat[0] == -1 && firstCol == -1) {
                firstFormat = MarkupFormatter.findFirstTag(rest, false);
                firstColSlash = rest.indexOf("[/c]");
                if (firstFormat[0] == -1 && firstColSlash == -1) {
                    addWords(ret, rest);
                    pos = txt.length();
                    continue;
                }
                opening = false;
            }
            int tagPos = firstFormat[0];
            // the [c] tag is used when there is no style tag or it comes first
            boolean colorTag = !(tagPos != -1 && (!opening || firstCol == -1 || firstCol >= tagPos)
                    && (opening || firstColSlash == -1 || firstColSlash >= tagPos));
            if (colorTag) {
                if (opening)
                    tagPos = firstCol;
                else
                    tagPos = firstColSlash;
            }
            int tagStart = pos;
            int openLength = 0;
            String formatOpen;
            String formatClose;
            int closePos;
            if (colorTag) {
                if (opening) {
                    formatOpen = mCol.group(1);
                    tagStart += tagPos;
                    openLength = formatOpen.length();
                    formatClose = "[/c]";
                    closePos = tagStart + txt.substring(tagStart).indexOf(formatClose);
                } else {
                    formatOpen = "ignored";
                    formatClose = "[/c]";
                    closePos = pos + tagPos;
                }
            } else {
                int tagIndex = firstFormat[1];
                if (opening) {
                    formatOpen = MarkupFormatter.FORMAT_TAGS[tagIndex];
                    tagStart += tagPos;
                    openLength = formatOpen.length();
                    formatClose = MarkupFormatter.FORMAT_TAGS[tagIndex + 1];
                    closePos = tagStart + txt.substring(tagStart).indexOf(formatClose);
                } else {
                    formatOpen = MarkupFormatter.FORMAT_TAGS[tagIndex - 1];
                    formatClose = MarkupFormatter.FORMAT_TAGS[tagIndex];
                    closePos = pos + tagPos;
                }
            }
            int contentStart = openLength + tagStart;
            int end;
            if (closePos < tagStart)
                // no close tag
                end = txt.length();
            else
                end = closePos + formatClose.length();
            if (opening) {
                String oldPart = txt.substring(pos, tagStart);
                if (!oldPart.isEmpty())
                    addWords(ret, oldPart);
            }
            // the tagged part is kept as one word, including its tags
            ret.add(txt.substring(contentStart - openLength, end));
            pos = end;
        }
        return ret;
    }

    /**
     * The words of a text as {@link #splitWords(String)} gives them; a line break stands as a
     * word of its own, "\n".
     */
    public static List<String> splitLines(String txt) {
        return splitWords(txt);
    }

    private static void addWords(List<String> ret, String words) {
        String[] split = words.split("\\\\n", -1);
        for (int w = 0; w < split.length; w++) {
            String piece = split[w];
            if (w > 0)
                ret.add("\n");
            if (Stuff.isUnsplittable(piece, true))
                ret.add(piece);
            else {
                String[] words2 = piece.split(" ");
                for (int j = 0; j < words2.length; j++) {
                    String word = words2[j];
                    if (j < words2.length - 1 || piece.endsWith(" "))
                        word += " ";
                    ret.add(word);
                }
            }
        }
    }

    public static void addText(FontSpec font, String txt, List<Element> sentence) {
        addChunks(font, txt, sentence, null);
    }

    private static void addChunks(FontSpec font, String txt, List<Element> sentence, Color back) {
        if (BLANK_LINE.matcher(txt).matches())
            txt = " " + txt;

        // Leading and trailing whitespace is processed as separate parts.

        String trailing = "";
        String leading = "";

        Matcher leadingSpaces = LEADING_SPACE.matcher(txt);
        if (leadingSpaces.find()) {
            leading = leadingSpaces.group(1);
            txt = txt.substring(leading.length());
        }

        Matcher trailingSpaces = TRAILING_SPACE.matcher(txt);
        if (trailingSpaces.find()) {
            trailing = trailingSpaces.group(1);
            txt = txt.substring(0, txt.length() - (trailing.length()));
        }

        LinkedList<String> parts = new LinkedList<>();

        if (!txt.isEmpty()) {
            parts.add(txt);
        }
        if (!leading.isEmpty()) {
            parts.addFirst(leading);
        }

        if (!trailing.isEmpty()) {
            parts.addLast(trailing);
        }

        float padding = font.getSize() / 9f;

        for (String word : parts) {
            Phrase phrase;
            try {
                phrase = font.getFontSelector().process(word);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Invalid character in " + word, e);
                word = INVALID_CHARS.matcher(word).replaceAll("");
                phrase = font.getFontSelector().process(word);
            }
            for (Object o : phrase) {
                Chunk c = (Chunk) o;
                if (back != null)
                    c.setBackground(back, padding, padding, padding, padding);
                sentence.add(c);
            }
        }
    }

    public static Chunk createImageChunk(String path, float width, float height, boolean lowered) throws IOException {
        Image instance;
        instance = Image.getInstance(ImageLoader.loadImage(path), null, false);
        instance.scaleToFit(width, height);
        float offset = lowered ? -(height / 3f) : 0;
        return new Chunk(instance, 0, offset);
    }

    public static Chunk createImageChunk(java.awt.Image img, float width) {
        return createImageChunk(img, width, width, 0);
    }

    public static Chunk createImageChunk(java.awt.Image img, float width, float height, float offset) {
        try {
            return createImageChunk(Image.getInstance(img, null, false), width, height, offset);
        } catch (IOException e) {
            throw new DocumentException(e);
        }
    }

    public static Chunk createImageChunk(Image img, float width, float height, float offset) {
        img.scaleAbsolute(width, height);
        return new Chunk(img, 0, offset);
    }

    public static String getBullet() {
        return "\u2022";
    }

    public static Chunk createBullet(FontSpec font) {
        return new Chunk(getBullet(), FontFactory.getFont("Helvetica", (int) (font.getSize() * 1.5)));
    }

    public static float ptToCm(float pt) {
        return pt / 72f * 2.54f;
    }

    /**
     * Points on the page to millimetres, as the page tools report positions.
     */
    public static double toDouble(float pt) {
        return ptToCm(pt) * 10.0;
    }

    public static float toPoints(float cm) {
        return cmToPoints(cm);
    }

    public static float mmToPoints(float mm) {
        return cmToPoints(mm / 10f);
    }

    public static float cmToPoints(float cm) {
        return cm / 2.54f * 72f;
    }

    public static int cmFloorTimes(float cm, int i) {
        return ((int) (cm / 2.54f)) * i;
    }

    public static float inchesToCm(float inches) {
        return inches * 2.54f;
    }

    public static float cmToInches(float cm) {
        return cm / 2.54f;
    }

    public static float inchesToMm(float inches) {
        return inchesToCm(inches) * 10f;
    }

    public static Dimension getA4Size(int i) {
        return new Dimension(cmFloorTimes(21, i), cmFloorTimes(29.7f, i));
    }

    public static float ratioToPoints(int zaehler, int nenner) {
        return cmToPoints(inchesToCm((float) zaehler / nenner));
    }

    public static int percentScale(int intPercent, int i) {
        return (int) ((100.0 / i) * (100 - intPercent) / 100);
    }

    public static BufferedImage renderSymbol(OType type, Character c, Color color) {
        BufferedImage bufferedImage = createSymbolImage(type);
        if (c != null) {
            Graphics2D graph = bufferedImage.createGraphics();
            if (type.getName().startsWith("FILLED"))
                graph.setColor(Color.WHITE);
            else
                graph.setColor(color);
            Font newFont = SwingHelpers.APP_FONT.deriveFont(60f);
            graph.setFont(newFont);
            FontMetrics metrics = graph.getFontMetrics();
            graph.drawString("" + c, (bufferedImage.getWidth() - metrics.charWidth(c)) / 2,
                    (bufferedImage.getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
            graph.dispose();
        }
        return bufferedImage;
    }

    public static BufferedImage createSymbolImage(OType type) {
        int stroke = 10;
        int scale = 1;

        int width = 100;
        int height = 100;

        if (type == OType.BIG_CIRCLE || type == OType.FILLED_BIG_CIRCLE || type == OType.CROSSED_BIG_CIRCLE) {
            width *= 1.5;
            height = width;
        } else if (type == OType.HUGE_CIRCLE || type == OType.FILLED_HUGE_CIRCLE || type == OType.CROSSED_HUGE_CIRCLE) {
            width *= 2.0;
            height = width;
        } else if (type == OType.NUMBER_RECO || type == OType.CHAR_RECO) {
            width = 74;
            height = 80;
        }

        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graph = bufferedImage.createGraphics();

        graph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        graph.setColor(new Color(1, 1, 1));
        graph.setStroke(new BasicStroke(stroke, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
        int minSquareWH = width - stroke - scale;
        int smallBorder = width / 25;
        int smallSquareWH = minSquareWH - 2 * smallBorder - stroke;
        int smallSquareXY = smallBorder + stroke;

        float crossStroke = stroke * 2;
        float crossStrokeSmall = stroke * 1.2f;

        if (type == OType.CIRCLE || type == OType.BIG_CIRCLE || type == OType.HUGE_CIRCLE)
            graph.drawOval(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
        else if (type == OType.FILLED_CIRCLE || type == OType.FILLED_BIG_CIRCLE || type == OType.FILLED_HUGE_CIRCLE)
            graph.fillOval(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
        else if (type == OType.FILLED_RECTANGLE)
            graph.fillRect(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
        else if (type == OType.RECTANGLE)
            graph.drawRect(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
        else if (type == OType.CROSSED_RECTANGLE) {
            graph.drawRect(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
            drawCross(graph, crossStroke, width);
        } else if (type == OType.CROSSED_RECTANGLE_THIN) {
            graph.drawRect(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
            drawCross(graph, crossStrokeSmall, width);
        } else if (type == OType.CROSSED_CIRCLE || type == OType.CROSSED_BIG_CIRCLE
                || type == OType.CROSSED_HUGE_CIRCLE) {
            graph.drawOval(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
            drawCross(graph, crossStroke, width);
        } else if (type == OType.CROSSED_CIRCLE_THIN) {
            graph.drawOval(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
            drawCross(graph, crossStrokeSmall, width);
        } else if (type == OType.FILLED_CROSSED_CIRCLE || type == OType.FILLED_CROSSED_BIG_CIRCLE
                || type == OType.FILLED_CROSSED_HUGE_CIRCLE) {
            graph.fillOval(stroke / 2, stroke / 2, minSquareWH, minSquareWH);
            drawCross(graph, crossStroke, width);
        } else if (type == OType.SMALL_CROSSED_RECTANGLE) {
            graph.drawRect(smallSquareXY, smallSquareXY, smallSquareWH, smallSquareWH);
            drawCross(graph, crossStroke, width);
        } else if (type == OType.SMALL_FILLED_CROSSED_RECTANGLE) {
            graph.fillRect(smallSquareXY, smallSquareXY, smallSquareWH, smallSquareWH);
            drawCross(graph, crossStroke, width);
        } else if (type == OType.SMALL_RECTANGLE) {
            graph.drawRect(smallSquareXY, smallSquareXY, smallSquareWH, smallSquareWH);
        } else if (type == OType.SMALL_FILLED_RECTANGLE) {
            graph.fillRect(smallSquareXY, smallSquareXY, smallSquareWH, smallSquareWH);
        } else if (type == OType.PENTAGON)
            drawPentagon(graph, width, stroke, false);
        else if (type == OType.CROSSED_PENTAGON) {
            drawPentagon(graph, width, stroke, false);
            drawCross(graph, stroke * 2, width);
        } else if (type == OType.FILLED_PENTAGON)
            drawPentagon(graph, width, stroke, true);
        else if (type == OType.CROSS)
            drawCross(graph, stroke * 2, width);
        else if (type == OType.NUMBER_RECO || type == OType.CHAR_RECO) {
            graph.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
            for (int i = 15; i < 75; i += 10) {
                graph.drawLine(i, 5, i + 1, 5);
                graph.drawLine(i, 75, i + 1, 75);
            }
            for (int i = 9; i < 75; i += 10) {
                graph.drawLine(10, i, 10, i + 1);
                graph.drawLine(70, i, 70, i + 1);
            }
        } else if (type == OType.EMPTY) {
            // just nothing
        } else if (type.isCustom()) {
            if (type.isCrossed()) {
                drawCross(graph, stroke * 2, width);
            } else if (type.isFilled()) {
                int filledWidth = 4 * width / 6;
                graph.fillRect(width / 6, width / 6, filledWidth, filledWidth);
                graph.setColor(Color.WHITE);
            }
            graph.setFont(new Font("SansSerif", Font.BOLD, 70));
            FontMetrics fontMetrics = graph.getFontMetrics();
            int w = fontMetrics.stringWidth("C");
            int h = fontMetrics.getHeight();
            graph.drawString("C", (width - w) / 2, width - ((width - h) / 2));
        } else
            throw new IllegalArgumentException("O-Type:" + type + ", is not supported");
        graph.dispose();
        return bufferedImage;
    }

    public static Chunk createTaggedSymbol(OType oType, String tagPrefix, int pos, QuestionType questionType,
                                           boolean highlighted, @Nullable Character c, @Nullable Color color) {
        Chunk image = createSymbolChunk(oType, highlighted, c, color);
        image.setGenericTag(tagPrefix + ";" + pos + ";" + questionType + ";" + oType);
        return image;
    }

    @NotNull
    public static Chunk createSymbolChunk(OType oType, boolean highlighted, @Nullable Character c, @Nullable Color color) {
        float height, width;
        if (c != null) {
            if (oType == OType.CIRCLE || oType == OType.CROSSED_CIRCLE || oType == OType.FILLED_CIRCLE)
                height = (width = CHAR_SYMBOL_SIZE);
            else
                height = (width = symbolSize);
        } else {
            if (oType == OType.NUMBER_RECO || oType == OType.CHAR_RECO) {
                width = cmToPoints(0.75f);
                height = cmToPoints(0.85f);
            } else {
                height = (width = BASE_SYMBOL_SIZE * oType.getScaleFactor());
            }
        }
        // 避免重复计算创建相同的图标
        Map<Color, Image> colorImageMap = imageCache.computeIfAbsent(oType, oType1 -> new HashMap<>())
                .computeIfAbsent(c, character -> new HashMap<>());
        Image image = colorImageMap.get(color);
        if (image == null) {
            BufferedImage bufferedImage = renderSymbol(oType, c, color);
            try {
                image = Image.getInstance(bufferedImage, null);
                image.scaleAbsolute(width, height);
            } catch (BadElementException | IOException e) {
                throw new RuntimeException("couldn't create OType image for " + oType.toString());
            }
            colorImageMap.put(color, image);
        }
        Chunk imageChunk = new Chunk(image, 0, 0);
        if (highlighted)
            // leichte yellow
            imageChunk.setBackground(new Color(150, 150, 0));
        return imageChunk;
    }

    private static void drawCross(Graphics2D graph, float stroke, int width) {
        graph.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        float offset = stroke * 0.55f;
        graph.draw(new Line2D.Float(offset, offset, width - offset, width - offset));
        graph.draw(new Line2D.Float(offset, width - offset, width - offset, offset));
    }

    private static void drawPentagon(Graphics graph, int width, int stroke, boolean filled) {
        // golden ratio
        double middleNumber = 2.75;
        double phi_divisor = 1.618;

        int halfStroke = stroke / 2;
        int adjWidth = width - halfStroke;
        int bottomPos = (int) ((width - stroke) / middleNumber);
        int innerLineXY = (int) (0.309 * ((width - stroke) / phi_divisor));

        Polygon polygon = new Polygon();
        polygon.addPoint(width / 2, halfStroke);
        polygon.addPoint(adjWidth, bottomPos + halfStroke);
        polygon.addPoint(width - innerLineXY - halfStroke, adjWidth);
        polygon.addPoint(innerLineXY + halfStroke, adjWidth);
        polygon.addPoint(halfStroke, bottomPos + halfStroke);
        polygon.addPoint(width / 2, halfStroke);

        if (filled)
            graph.fillPolygon(polygon);
        else
            graph.drawPolygon(polygon);
    }

    public static PdfPCell setCellBorder(PdfPCell cell, int border) {
        cell.setBorder(border);
        return cell;
    }

    /**
     * Splits input on newlines, converts formulas in each line and builds one element per line.
     *
     * @param text         the raw input text, possibly containing embedded newlines and formulas
     * @param font         the font to be used
     * @param bold         the font for "!!" headings, may be null
     * @param indentLeft   left indentation in points
     * @param bracketRight extra indentation on the right side (in points)
     * @param lowerImages whether prefix images are lowered below the baseline
     */
    public static Vector<Element> parseFormulaBlocks(String text, FontSpec font, FontSpec bold, float indentLeft,
                                                     float bracketRight, int alignment, boolean lowerImages, LayoutSettings2 layout,
                                                     FontFormattingMode renderMode) {
        if (Stuff.isEmpty(text))
            return new Vector<>();
        if (text.contains("\ufb16\ufef5\ua77d"))
            text = Stuff.unwrapMarkers(text);
        text = TextPreprocessor.flattenMathmlNewlines(text);

        // Split the text into individual lines; the "\n" delimiters are returned as tokens.
        StringTokenizer st = new StringTokenizer(text, "\n", true);
        boolean wasLastLineBreak = false;
        List<ParagraphBlock> blocks = new ArrayList<>();

        // Collect a paragraph-block for each line
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            if (line.equals("\n")) {
                if (!wasLastLineBreak) {
                    wasLastLineBreak = true;
                    // a single newline only separates lines, a repeated one yields an empty line
                    continue;
                }
            } else {
                wasLastLineBreak = false;
                line = line.replaceAll(Pattern.quote("\\n"), "\\\\\ufeffn");
            }
            List<MathSegment> segments = new ArrayList<>();
            // Convert the formulas of this line
            if (renderMode == FontFormattingMode.ALL) {
                try {
                    line = getFormulaService().convertToMathML(line);
                    line = getFormulaService().extractMathChunks(font, st, line, segments);
                } catch (LatexCommandException e) {
                    line = " [FEHLERHAFTE FORMEL] ";
                }
            }
            if (!line.isEmpty()) {
                segments.add(new MathSegment(line));
            }

            blocks.add(buildLine(segments, font, bold, indentLeft, bracketRight, alignment, lowerImages, layout, null));
        }

        // Flatten into Vector<Element> (paragraphs)
        Vector<Element> out = new Vector<>();
        for (ParagraphBlock blk : blocks) {
            out.add(blk.getElement());
        }
        return out;
    }

    /**
     * Builds a {@link ParagraphBlock} from a list of segments: converts text to {@link Chunk}s
     * and applies the paragraph styles of the first segment.
     *
     * @param segments     list of segments (each is text or a chunk)
     * @param font         default {@link FontSpec} for non-heading text
     * @param bold         {@link FontSpec} to use for "!!" headings, may be null
     * @param indentLeft   left indentation in points
     * @param indentRight  right indentation in points
     * @param alignment    paragraph alignment (Element.ALIGN_*)
     * @param lowerImages whether prefix images are lowered below the baseline
     * @return a fully built {@link ParagraphBlock}
     */
    public static ParagraphBlock buildLine(List<MathSegment> segments, FontSpec font, FontSpec bold, float indentLeft,
                                           float indentRight, int alignment, boolean lowerImages, LayoutSettings2 layout, Paragraph p) {
        // Paragraph container and a List (for bullets) if needed
        if (p == null)
            p = new Paragraph();
        float rs = layout.getLeading(font);
        com.lowagie.text.List list = null;

        // Process each segment sequentially
        for (int i = 0; i < segments.size(); i++) {
            String segment = segments.get(i).text;
            Chunk chunk = segments.get(i).chunk;
            // First segment can contain special styling (headings, indents, bullets, alignment)
            if (i == 0) {
                // Default paragraph indents and alignment
                p.setIndentationLeft(indentLeft);
                p.setAlignment(alignment);
                p.setIndentationRight(indentRight);

                if (segment != null) {
                    // Special markers at the start of the first segment:
                    //  "----" => horizontal rule (LineSeparator)
                    //  "::"   => centered
                    //  ">>"   => indented block
                    //  "!!"   => heading (bold)
                    //  "##"   => bold first word with hanging indent
                    //  "**"   => bullet list item
                    if (segment.matches("^----\\d*$")) {
                        // Horizontal separator (optional number scales the line width)
                        float scale = 1f;
                        String numPart = segment.replaceFirst("^----(\\d*)$", "$1");
                        if (!Stuff.isEmpty(numPart)) {
                            try {
                                scale = Integer.parseInt(numPart);
                            } catch (NumberFormatException e) {
                                // ignore malformed scale, keep default
                            }
                        }
                        float lineWidth = scale * (font.getSize() / 12f);
                        p.setSpacingBefore(0f + lineWidth * 0.5f);
                        p.setSpacingAfter(font.getSize() / 3f + lineWidth * 0.5f);
                        p.add(new LineSeparator(lineWidth, 100, Color.BLACK, Element.ALIGN_CENTER, -font.getSize() * 0.5f));
                        p.setLeading(0);
                        return new ParagraphBlock(p, null, 0);
                    }
                    if (segment.startsWith("::")) { // center, remove tag
                        segment = segment.substring("::".length());
                        p.setAlignment(Element.ALIGN_CENTER);
                    } else if (segment.startsWith(">>")) {
                        segment = segment.substring(">>".length());
                        addPlainText("                  ", font, p);
                    } else if (segment.startsWith("!!")) {
                        segment = segment.substring("!!".length());
                        // Use bold font for the whole segment
                        if (bold == null)
                            font = font.withHeadingSize();
                        else
                            font = FontSpec.withStyle(bold, Font.BOLD);
                        p.setSpacingBefore(10);
                        p.setSpacingAfter(5);
                    } else if (segment.startsWith("##")) {
                        String remainingText = segment.substring("##".length());
                        // A leading bold number like "[b]1. [/b] " is added as is
                        if (remainingText.matches("^\\[b\\]\\d*\\. \\[/b\\] .*")) {
                            String[] split = remainingText.split("\\[b\\]\\d*\\. \\[/b\\] ", 2);
                            List<Element> elements = toElements(remainingText.substring(0, remainingText.indexOf(split[1])), font);
                            p.addAll(elements);
                            remainingText = split[1];
                        }
                        // Extract the first word and the rest
                        int idx = remainingText.indexOf(" ");
                        String number = (idx == -1 ? remainingText : remainingText.substring(0, idx)) + "  ";
                        String text = (idx == -1 ? "" : remainingText.substring(idx + 1));
                        float numberWidth = 0;
                        List<Element> numberChunks = toElements(number, FontSpec.withStyle(font, Font.BOLD));

                        // Measure number width to set hanging indent
                        for (Element ch : numberChunks)
                            numberWidth += measureElement(ch);
                        float hanging = Math.min(numberWidth, 20);
                        p.addAll(numberChunks);

                        p.addAll(toElements(text, font));
                        // hanging indent for first line
                        p.setIndentationLeft(hanging + indentLeft);
                        p.setFirstLineIndent(-hanging);
                        segment = null;
                    } else if (segment.startsWith("**")) {
                        segment = segment.substring("**".length());
                        if (!segment.isEmpty() && Character.isWhitespace(segment.charAt(0)))
                            segment = segment.substring(1);
                        // Use Lowagie List for bullet items
                        list = new com.lowagie.text.List(false, 10f);
                        list.setListSymbol(createBullet(font));
                        list.setIndentationRight(indentRight);
                        list.setIndentationLeft(indentLeft);
                    }
                }
            }

            if (segment != null) {
                // Known prefixes become images; images enlarge the leading.
                segment = segment.replaceAll("--", "\u2013");
                String text = extractMathImage(segment, p, font, lowerImages);
                List<Element> chunks = toElements(text, font);
                for (Element el : chunks) {
                    Chunk math = ((Chunk) el);
                    Image image = math.getImage();
                    if (image != null) {
                        rs = adjustLeading(rs, font.getSize(), image);
                    }
                }
                p.addAll(chunks);
            } else if (chunk != null) {
                p.add(chunk);
                rs = adjustLeading(rs, font.getSize(), chunk.getImage());
            }
        }

        // If a bullet list was started, add the Paragraph as a ListItem to the list
        if (list != null) {
            ListItem pp = new ListItem();
            pp.addAll(p.getChunks());
            pp.setLeading(rs);
            list.add(pp);
        } else {
            p.setLeading(rs);
        }
        return new ParagraphBlock(p, list, rs);
    }

    private static float adjustLeading(float rs, float defaultRS, @NotNull Image image) {
        float h = image.getScaledHeight();
        if (h < rs)
            return rs;
        if (image.getSpacingAfter() > 0)
            return Math.max(rs, h / 2 + defaultRS);
        return Math.max(rs, image.getScaledHeight() + 1);
    }

    private static String extractMathImage(String segment, Paragraph p, FontSpec font, boolean lowerImages) {
        String check = Messages.toLowerCaseLocale(segment);
        for (int i = 0; i < 3; i++) {
            PlaceholderType parser = PlaceholderType.getMarker(i);
            for (String prefix : parser.getKeywords()) {
                if (check.startsWith(prefix)) {
                    try {
                        p.add(createImageChunk(parser.getTag(), parser.getMaxWidth(), parser.getMaxHeight(), lowerImages));
                        addPlainText(" ", font, p);
                    } catch (IOException e) {
                        throw new DocumentException(e);
                    }
                    return segment.substring(prefix.length());
                }
            }
        }
        return segment;
    }

    public static void addPlainText(String txt, FontSpec font, Paragraph p) {
        addTextWithLeading(txt, font, p, defaultLayout);
    }

    public static void addTextWithLeading(String txt, FontSpec font, Paragraph p, LayoutSettings2 layout) {
        if (txt == null)
            return;
        txt = txt.replaceAll(Pattern.quote("[br]"), "\n");
        // \n-Tags werden erkannt
        p.setLeading(layout.getLeading(font));
        addText(font, txt, p);
    }

    public static void addFormula(Document document, String formula, FontSpec font, FontSpec bold,
                                  float indentLeft, int alignment, LayoutSettings2 layout, FontFormattingMode renderType) {
        Vector<Element> elements = parseFormulaBlocks(formula, font, bold, indentLeft, 0.0f, alignment, false, layout,
                renderType);
        for (Element e : elements) {
            document.add(e);
        }
    }

    public static void addFormula(Document document, String formula, FontSpec font, FontSpec bold, LayoutSettings2 layout) {
        addFormula(document, formula, font, bold, 0, Paragraph.ALIGN_JUSTIFIED, layout, FontFormattingMode.ALL);
    }

    public static void addFormula(Document document, String formula, FontSpec font, FontSpec bold) {
        addFormula(document, formula, font, bold, 0, Paragraph.ALIGN_JUSTIFIED, defaultLayout, FontFormattingMode.ALL);
    }

    public static void addFormula(Document document, String formula, FontSpec font, FontSpec bold, int alignment,
                                  LayoutSettings2 layout) {
        addFormula(document, formula, font, bold, 0, alignment, layout, FontFormattingMode.ALL);
    }

    public static void addFormula(Phrase phrase, String formula, FontSpec font, FontSpec bold, LayoutSettings2 layout, FontFormattingMode mode) {

        formula = formula.replaceAll(Pattern.quote("[br]"), "\n");

        Vector<Element> elements = LineSpacingDefaults.parseFormulaBlocks(formula, font, bold, 0.0f, 0,
                Paragraph.ALIGN_LEFT, false, layout, mode);
        phrase.addAll(elements);

    }

    public static void addFormula(Phrase phrase, String formula, FontSpec font, FontSpec bold, LayoutSettings2 layout) {
        addFormula(phrase, formula, font, bold, layout, FontFormattingMode.ALL);
    }

    public static void addFormula(Phrase phrase, String formula, FontSpec font, FontSpec bold) {
        addFormula(phrase, formula, font, bold, defaultLayout, FontFormattingMode.ALL);
    }

    public static void addFormula(PdfPCell cell, String formula, FontSpec font) {
        Vector<Element> elements = parseFormulaBlocks(formula, font, font, 0f, 0f, Paragraph.ALIGN_LEFT, false, defaultLayout, FontFormattingMode.ALL);
        for (Element e : elements)
            cell.addElement(e);
    }

    public static void addFormula(PdfPCell cell, String formula, FontSpec font, FontSpec bold, int alignment,
                                  LayoutSettings2 layout, float indentLeft, FontFormattingMode mode) {
        Vector<Element> elements = LineSpacingDefaults.parseFormulaBlocks(formula, font, bold, indentLeft, 0.0f, alignment,
                false, layout, mode);
        for (Element e : elements)
            cell.addElement(e);
        cell.setPaddingBottom(cell.getPaddingTop() + 4);
    }

    public static void addFormula(PdfPCell cell, String formula, FontSpec font, FontSpec bold, int alignment,
                                  LayoutSettings2 layout) {
        addFormula(cell, formula, font, bold, alignment, layout, 0, FontFormattingMode.ALL);
    }

    public static void addFormula(PdfPCell cell, String formula, FontSpec font, FontSpec bold, int alignment) {
        addFormula(cell, formula, font, bold, alignment, defaultLayout, 0, FontFormattingMode.ALL);
    }

    public static void addFormula(PdfPCell cell, String formula, FontSpec font, FontSpec bold, LayoutSettings2 layout) {
        addFormula(cell, formula, font, bold, Paragraph.ALIGN_LEFT, layout, 0, FontFormattingMode.ALL);
    }

    public static void addFormula(PdfPCell cell, String formula, FontSpec font, FontSpec bold, LayoutSettings2 layout,
                                  float indentLeft) {
        addFormula(cell, formula, font, bold, Paragraph.ALIGN_LEFT, layout, indentLeft, FontFormattingMode.ALL);
    }

    public static void addFormula(PdfPCell cell, String formula, FontSpec font, FontSpec bold) {
        addFormula(cell, formula, font, bold, Paragraph.ALIGN_LEFT, defaultLayout, 0, FontFormattingMode.ALL);
    }

    public static void setFormulaService(MathTextProcessor formulaService) {
        LineSpacingDefaults.formulaService = formulaService;
    }

    public static MathTextProcessor getFormulaService() {
        return formulaService == null ? PassThroughTextHandler.getInstance() : formulaService;
    }

    public static void initialize(MathTextProcessor formulaService, FontProvider2 styleService) {
        setFormulaService(formulaService);
        LineSpacingDefaults.styleService = styleService;
        ensureInitialized();
    }

    public static FontProvider2 getStyleService() {
        return styleService == null ? DefaultFonts.getDefault() : styleService;
    }

    public static void ensureInitialized() {
        if (initialized)
            return;
        initialized = true;
    }

}
