/*
 * Renders [mathml …]…[/mathml] formulas in text as scaled PNG image chunks for iText output using
 * JEuclid, with helpers to detect such markup, flatten newlines in formula bodies and rebuild a
 * formula's source as one <math> element. renderMathChunk cuts the first formula out of the text,
 * pulling further tokens when its closing tag comes later, reads the size factor from the header,
 * passes the source through wrapMathSource and converts it at four times the target size. Fonts
 * are registered once, when the class loads.
 */
package SourceFile;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.BaseFont;

import de.talvano.common.Stuff;

import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.stream.StreamSource;

import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.converter.Converter;
import net.sourceforge.jeuclid.font.FontFactory;
import net.sourceforge.jeuclid.parser.Parser;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Node;

public class TextPreprocessor {
    private final static Logger logger = Logger.getLogger(TextPreprocessor.class.getName());
    /**
     * Reads the size number from a header at the very start, whether block comes before or after
     * it: "[mathml block size=1.5]" gives "1.5".
     */
    @NonNls
    private static final Pattern blockSizePattern = Pattern.compile("^\\[mathml(?: +block)? +size=(\\d*\\.?\\d+)(?: +block)?]");
    /**
     * Matches a header at the start that carries block, with an optional size on either side.
     */
    @NonNls
    private static final Pattern blockPattern = Pattern.compile("^\\[mathml(?: +size=[\\.\\d]+)? +block(?: +size=[\\.\\d]+)?]");

    static {
        // Ensure that all required fonts are registered
        FontFactory fontFactory = FontFactory.getInstance();
        fontFactory.getFont("muss drin bleiben", Font.PLAIN, 10);

        try {
            // Register for symbolic fonts in MathML
            fontFactory.registerFont(Font.PLAIN, Stuff.loadResource("DejaVuSans.ttf"));
        } catch (Exception e) {
            // The exception is caught, so loading the class does not fail; the missing font is
            // only logged.
            logger.log(Level.WARNING, "could not register DejaVu font for MathML formulas", e);
        }
    }

    /**
     * Renders the first MathML formula of the given text as an image {@link Chunk}.
     *
     * @param chunk     text starting with or containing a MathML formula
     * @param textParts tokenizer supplying further text while the formula is not closed
     * @param fontSpec  font settings of the surrounding text
     * @param math      receives the text before the formula
     * @param rest      receives the text after the formula
     * @return the formula image chunk, or {@code null} if the formula is not closed or
     *         could not be converted.
     */
    public static Chunk renderMathChunk(String chunk, final StringTokenizer textParts,
            final FontSpec fontSpec, final StringBuilder math, final StringBuilder rest) {

        String mathChunk = "";
        StringBuilder sChunk = new StringBuilder(chunk);
        // Text before the header goes to math and is cut off; the caller must ensure "[mathml" is
        // present, as indexOf would otherwise return -1.
        if (!chunk.startsWith("[mathml")) {
            math.append(sChunk.substring(0, sChunk.indexOf("[mathml")));
            sChunk = sChunk.delete(0, sChunk.indexOf("[mathml"));
            chunk = sChunk.toString();
        }

        // Each pass first appends the token fetched in the previous pass, so the token holding the
        // closing tag is not yet appended. Chunk "[mathml]<mi>a" with tokens "</mi>" and
        // "[/mathml] x" yields the formula "[mathml]<mi>a</mi>[/mathml]" and rest " x".
        if (!chunk.contains("[/mathml]")) {
            while (textParts.hasMoreTokens() && !mathChunk.contains("[/mathml]")) {
                sChunk.append(mathChunk);
                mathChunk = textParts.nextToken();
            }
            // Tokens ran out without a closing tag: the collected text replaces rest unrendered
            // and no chunk is made.
            if (!mathChunk.contains("[/mathml]")) {
                sChunk.append(mathChunk);
                rest.delete(0, rest.length());
                rest.append(sChunk.toString());
                return null;
            }
            StringBuilder mathRest = new StringBuilder(mathChunk);
            sChunk.append(mathRest.substring(0, mathRest.indexOf("[/mathml]") + "[/mathml]".length()));
            mathChunk = sChunk.toString();
            rest.append(mathRest.substring(mathRest.indexOf("[/mathml]") + "[/mathml]".length(), mathRest.length()));
        } else {
            // Closing tag inside this chunk: the formula ends there and a non-empty remainder
            // replaces rest.
            mathChunk = sChunk.substring(0, sChunk.indexOf("[/mathml]") + "[/mathml]".length());
            sChunk.delete(0, sChunk.indexOf("[/mathml]") + "[/mathml]".length());
            if (sChunk.length() > 0) {
                rest.delete(0, rest.length());
                rest.append(sChunk);
            }
        }

        float sizeFactor = 1;
        Matcher m = blockSizePattern.matcher(mathChunk);
        if (m.find()) {
            try {
                sizeFactor = Float.parseFloat(m.group(1));
            } catch (NumberFormatException ignored) {
            }
        }

        mathChunk = wrapMathSource(new StringBuilder(mathChunk)).toString();

        try {
            Image img;
            try (var out = new ByteArrayOutputStream()) {
                try (var bos = new BufferedOutputStream(out)) {
                    var context = new LayoutContextImpl(new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext()));
                    // Names given as the DejaVu file name are replaced by the family name of the
                    // font registered at class load.
                    var fontNames = fontSpec.getFontNames().stream().map(fontName -> fontName.replace("DejaVuSans.ttf", "DejaVu Sans")).toList();

                    context.setParameter(Parameter.FONTS_SERIF, fontNames);
                    context.setParameter(Parameter.FONTS_SANSSERIF, fontNames);
                    // Rendering at four times the size and dividing the pixel dimensions by four
                    // below puts more pixels into each point: font size 10 with factor 1.5 renders
                    // at 60, and a 240×80 pixel result is placed as 60×20 points.
                    context.setParameter(Parameter.MATHSIZE, fontSpec.getSize() * sizeFactor * 4.0f);
                    context.setParameter(Parameter.ANTIALIAS, true);
                    try {
                        Node mathElement = Parser.getInstance().parse(new StreamSource(new StringReader(mathChunk)));
                        Dimension dim = Converter.getInstance().convert(mathElement, bos, "image/png", context);
                        img = Image.getInstance(out.toByteArray());
                        float w = dim.width / 4.0f;
                        float h = dim.height / 4.0f;
                        img.scaleAbsolute(w, h);
                        // The image is lowered by half its excess over the font size, corrected by
                        // the descent, and spacing after mirrors that shift; h 20 with size 10
                        // gives offset 10 and a vertical offset of descent minus 5. The final true
                        // lets the line's leading grow to fit the image.
                        float descent = fontSpec.getBaseFont().getFontDescriptor(BaseFont.DESCENT, fontSpec.getSize());
                        float offset = h - fontSpec.getSize();
                        img.setSpacingAfter(offset / 2 - descent);
                        return new Chunk(img, 0, -(offset / 2) + descent, true);

                    } catch (Exception ex) {
                        // The BadElementException lands in the catch below, and null is returned.
                        throw new BadElementException("Formel ist fehlerhaft:\n" + mathChunk);
                    }
                }
            }
        } catch (IOException | BadElementException e) {
            logger.log(Level.SEVERE, "Could not convert mathml to image: " + mathChunk, e);
        }

        return null;
    }

    /**
     * Checks if a string consists some mathml markup.
     *
     * @param input input string
     * @return true if mathml marks are found
     */
    public static boolean containsMathml(final String input) {
        // True only when an opening marker, its closing ']' and a closing tag appear in that
        // order, comparing first occurrences: "[mathml]x[/mathml]" has its ']' at 7, before the
        // closing tag at 9.
        int returnPos = findBracketEnd(input.indexOf("[mathml"), new StringBuilder(input));

        return input.contains("[mathml") && input.contains("[/mathml]")
               && input.indexOf("[mathml") < input.indexOf("[/mathml]")
               && returnPos < input.indexOf("[/mathml]")
                && returnPos > 0;
    }

    /**
     * Replaces line feeds with spaces inside each formula body, keeping the header and the text
     * outside formulas; carriage returns stay. Text without a closing tag is returned unchanged,
     * and unlike the patterns in MathConverter this one is case-sensitive.
     */
    public static String flattenMathmlNewlines(String input) {
        if (!input.contains("[/mathml]")) {
            return input;
        } else {
            StringBuilder sb = new StringBuilder();
            Pattern p = Pattern.compile("(\\[mathml(?>\\s+[^]]*)?\\])(.*?)\\[/mathml\\]", Pattern.DOTALL);
            var m = p.matcher(input);

            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2).replace('\n', ' ') + "[/mathml]"));
            }
            m.appendTail(sb);
            return sb.toString();
        }
    }

    /**
     * Replaces the [mathml] markers and any math tags by a single math element.
     *
     * @param mathBuilder math chunk
     * @return mathml chunk that can be handled by translator
     */
    public static StringBuilder wrapMathSource(StringBuilder mathBuilder) {
        // remove original math tags
        while (mathBuilder.toString().contains("<math")) {
            int startTag = mathBuilder.indexOf("<math");
            int returnPos = findTagEnd(startTag, mathBuilder);
            // Deletes the opening tag through its '>'; if no '>' follows, only "<math" goes, so
            // the loop still progresses.
            if (returnPos > startTag) {
                mathBuilder.delete(startTag, returnPos + 1);
            } else {
                mathBuilder.delete(startTag, startTag + "<math".length());
            }
        }
        // set new math tags
        Matcher blockMatcher = blockPattern.matcher(mathBuilder.toString());
        // blockPattern is anchored at the start, so the header is checked before any tag is
        // inserted in front of it.
        if (blockMatcher.find()) {
            mathBuilder.insert(0, "<math display=\"block\">");
        } else {
            mathBuilder.insert(0,"<math display=\"inline\">");
        }
        // remove invalid math tags
        while (mathBuilder.toString().contains("</math>")) {
            // Every closing tag is removed and one is appended, so a single math element wraps the
            // body.
            int startTag = mathBuilder.indexOf("</math>");
            mathBuilder.delete(startTag, startTag + "</math>".length());
        }
        mathBuilder.append("</math>");
        // now remove the [mathml] markers
        int startShift = 0;
        // Removes the header through its ']' together with the first closing tag, so "[mathml
        // block]<mi>x</mi>[/mathml]" ends as <math display="block"><mi>x</mi></math>. When a
        // header's ']' does not come before the closing tag, startShift moves past that tag so the
        // loop condition only looks at later text.
        while (mathBuilder.toString().contains("[mathml") &&
                mathBuilder.subSequence(startShift, mathBuilder.length()).toString().contains("[/mathml]")) {
            int startMathML = mathBuilder.indexOf("[mathml");
            int returnPosStart = findBracketEnd(startMathML, mathBuilder);
            int endMathML = mathBuilder.indexOf("[/mathml]") + startShift;
            if (returnPosStart > startMathML && endMathML > returnPosStart) {
                mathBuilder.delete(startMathML, returnPosStart + 1);
                endMathML = mathBuilder.indexOf("[/mathml]");
                mathBuilder.delete(endMathML, endMathML + "[/mathml]".length());
            } else {
                startShift = endMathML + "[/mathml]".length();
            }
        }
        return mathBuilder;
    }

    /**
     * Index of the next '>' from startIndex, or -1 when there is none.
     */
    private static int findTagEnd(int startIndex,  StringBuilder mathBuilder) {
        return mathBuilder.indexOf(">", startIndex);
    }

    /**
     * Index of the next ']' from startIndex, or -1 when there is none.
     */
    private static int findBracketEnd(int startIndex, StringBuilder mathBuilder) {
        return mathBuilder.indexOf("]", startIndex);
    }

}
