/*
 * Turns [math]…[/math] LaTeX markup into [mathml …]…[/mathml] MathML through one lazily created
 * SnuggleTeX engine, checks LaTeX text and builds localized error messages, escapes XML characters
 * inside MathML blocks, and splits text into plain-text and formula-image segments.
 * convertToMathML hands each [math] body with its size and block attributes to renderMathMl, which
 * parses it, rewrites digit commas and frames the result in a [mathml] header that
 * TextPreprocessor reads back later. extractMathChunks repeatedly asks
 * TextPreprocessor.renderMathChunk for the next formula and collects the pieces. One instance is
 * shared through getInstance.
 */
package SourceFile;

import com.lowagie.text.Chunk;

import de.talvano.common.Stuff;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import uk.ac.ed.ph.snuggletex.InputError;
import uk.ac.ed.ph.snuggletex.SnuggleEngine;
import uk.ac.ed.ph.snuggletex.SnuggleInput;
import uk.ac.ed.ph.snuggletex.SnuggleSession;
import uk.ac.ed.ph.snuggletex.internal.FrozenSlice;

public class MathConverter implements MathTextProcessor {

    private final static Logger logger = Logger.getLogger(MathTextProcessor.class.getName());
    /**
     * Matches a whole [mathml] block case-insensitively and across lines: group 1 holds up to two
     * attributes of the form " size=<digits and dots>" or " block", group 2 the body up to the
     * first closing tag.
     */
    @NonNls
    private static final Pattern mathmlPattern = Pattern.compile("\\[mathml((?:(?: +size=[\\.\\d]+)|(?: +block)){0,2})\\](.*?)\\[/mathml\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Same shape as the MathML pattern but for [math] blocks, whose body is LaTeX.
     */
    @NonNls
    private static final Pattern mathPattern = Pattern.compile("\\[math((?:(?: +size=[\\.\\d]+)|(?: +block)){0,2})\\](.*?)\\[/math\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static SnuggleEngine engine = null;
    /**
     * Must match the whole attribute once spaces are removed, e.g. "size=1.5" or "size=.5";
     * "size=1.2.3" fails.
     */
    @NonNls
    private static final Pattern sizePattern = Pattern.compile("size=(\\d*\\.?\\d+)");
    /**
     * Finds a comma operator between two number elements, e.g. <mn>1</mn><mo>,</mo><mn>5</mn>.
     */
    private static final Pattern commaPattern = Pattern.compile("<mn>(\\d+)</mn><mo>,</mo><mn>(\\d+)</mn>");
    private static MathConverter instance = null;

    private MathConverter() {

    }

    public static synchronized MathConverter getInstance() {
        if (instance==null) instance = new MathConverter();
        return instance;
    }

    /**
     * Escapes &, ", < and > in each whole [mathml] match, tags included, leaving the
     * square-bracket markers and text outside matches as they are: "[mathml]<mi>a</mi>[/mathml]"
     * becomes "[mathml]&lt;mi&gt;a&lt;/mi&gt;[/mathml]". replaceEach works in one pass, so an
     * existing "&lt;" turns into "&amp;lt;".
     */
    public static String escapeMathml(final String tpl) {
        final Matcher m = mathmlPattern.matcher(tpl);
        final StringBuffer sb = new StringBuffer();

        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(StringUtils.replaceEach(m.group(),
                                                            new String[]{"&", "\"", "<", ">"},
                                                            new String[]{"&amp;", "&quot;", "&lt;", "&gt;"})));
        }
        m.appendTail(sb);

        return sb.toString();
    }

    /**
     * Each pass gives the fragment to renderMathChunk, which puts the text before the formula into
     * mathFragment and the text after it into textSegment; the leading text becomes its own
     * segment before the formula chunk, which is added even when it is null. The loop goes on with
     * the remainder, and whatever follows the last formula is returned to the caller.
     */
    @Override
    public @NotNull String extractMathChunks(FontSpec fontSpec, StringTokenizer parts, String fragment, List<MathSegment> result) {
        StringBuilder textSegment;
        while (TextPreprocessor.containsMathml(fragment)) {
            StringBuilder mathFragment = new StringBuilder();
            textSegment = new StringBuilder();
            Chunk mathChunk = TextPreprocessor.renderMathChunk(fragment, parts, fontSpec, mathFragment, textSegment);
            if (!mathFragment.isEmpty()) {
                result.add(new MathSegment(mathFragment.toString()));
            }
            result.add(new MathSegment(mathChunk));
            fragment = textSegment.toString();
        }
        return fragment;
    }

    /**
     * Replaces each [math] block in turn with renderMathMl's output. Attributes are read by
     * stripping "block" and all spaces, so " size=1.5 block" gives block=true and size "size=1.5",
     * the whole attribute rather than the number; a malformed or doubled size leaves size null.
     * Any failure, unchecked ones included, is rethrown as LatexCommandException.
     */
    @Override
    public String convertToMathML(final String tpl) {
        try {
            String content = tpl;

            Matcher m = mathPattern.matcher(content);
            while (m.find()) {
                String size = null;

                boolean block = false;
                String group = m.group(1);
                if (group != null) {
                    if (group.contains("block")) {
                        block = true;
                        group = group.replaceAll("block", "");
                    }
                    group = group.replaceAll(" ", "");
                    Matcher sizeMatcher = sizePattern.matcher(group);
                    if (sizeMatcher.matches()) {
                        size = group;
                    }
                }
                // The matcher is rebuilt on the new content after every replacement because
                // replaceFirst returns a new string. A U+FEFF character between a backslash and n
                // is removed from the body first, so the sequence reads as \n again.
                content = m.replaceFirst(Matcher.quoteReplacement(renderMathMl(m.group(2).replaceAll("\\\\\ufeffn","\\\\n"), size, block)));
                m = mathPattern.matcher(content);
            }
            return content;
        } catch (Throwable t) {
            throw new LatexCommandException(t);
        }
    }

    /**
     * Returns the LaTeX body of each [math] block in order of appearance, without its attributes;
     * empty when there is none.
     */
    public static List<String> extractMathFormulas(final String text) {
        Matcher m = mathPattern.matcher(text);
        List<String> res = new ArrayList<>();

        while (m.find()) {
            res.add(m.group(2));
        }
        return res;
    }

    /**
     * Returns null when the text parses as inline LaTeX, else a localized message; question wins
     * over sample, and answerNo is only used for answers. Explicit math environment delimiters are
     * refused first because the text is wrapped in a math environment here; those messages name
     * the first delimiter found and, unlike the others, carry no "LaTeXError" prefix.
     */
    public static String getLatexError(final String text, boolean question, boolean sample, final int answerNo)
    {
        if (text.contains("\\begin{math}") || text.contains("\\end{math}") || text.contains("\\begin{displaymath}")
                || text.contains("\\end{displaymath}"))
        {
            String p = text.contains("\\begin{math}") ? "\\begin{math}"
                                                      : text.contains("\\end{math}") ? "\\end{math}"
                                                                                     : text.contains("\\begin{displaymath}") ? "\\begin{displaymath}" : "\\end{displaymath}";

            if (question)
            {
                return Messages.getString("er.latex.question.invalid", p);
            } else if (sample)
            {
                return Messages.getString("er.latex.sample.solution.invalid", p);
            } else
            {
                return Messages.getString("er.latex.answer.invalid", answerNo, p);
            }
        }

        SnuggleSession session = getEngine().createSession();
        try
        {
            String uTxt = "\\begin{math}" + text + "\\end{math}";

            // Whether the wrapped text was plain ASCII also picks the message for an answer whose
            // error has no position.
            boolean isAscii = StandardCharsets.US_ASCII.newEncoder().canEncode(uTxt);

            if (!isAscii) {
                uTxt = LatexEscaper.escapeNonAscii(uTxt);
            }

            session.parseInput(new SnuggleInput(uTxt));
            List<? extends InputError> errors = session.getErrors();
            if (errors.isEmpty())
            {
                return null;
            } else
            {
                InputError inputError = errors.get(0);
                FrozenSlice slice = inputError.getSlice();
                if (slice == null)
                {
                    if (question)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.question.unknown");
                    }
                    else if (sample)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.sample.solution.unknown");
                    } else
                    {
                        if (isAscii) {
                            return "LaTeXError" + Messages.getString("er.latex.answer.unknown", answerNo);
                        } else {
                            return "LaTeXError" + Messages.getString("er.latex.answer.invalid", answerNo, text) + " Bitte verwenden Sie nur gültigen ASCII-Code";
                        }
                    }
                }
                CharSequence source = slice.extract();
                // Positions are shifted back by the 12 characters of the added "\begin{math}" and
                // made 1-based: an error at the first character of text has slice start 12 and is
                // reported as 1.
                int startIndex = slice.getStartIndex() - "\\begin{math}".length() + 1;
                int endIndex = slice.getEndIndex() - "\\begin{math}".length() + 1;

                // The message depends on the extracted source: none gives only the position, one
                // character gives it with its position, longer text gives it with start and end.
                if (source == null || source.length() == 0)
                {
                    if (question)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.question.pos", startIndex);
                    }
                    else if (sample)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.sample.solution.pos", startIndex);
                    } else
                    {
                        return "LaTeXError" + Messages.getString("er.latex.answer.pos", answerNo, startIndex);
                    }
                } else if (source.length() == 1)
                {
                    if (question)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.question.char", source, startIndex);
                    }
                    else if (sample)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.sample.solution.char", source, startIndex);
                    } else
                    {
                        return "LaTeXError" + Messages.getString("er.latex.answer.char", answerNo, source, startIndex);
                    }

                } else
                {
                    if (question)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.question.string", source, startIndex, endIndex);
                    }
                    else if (sample)
                    {
                        return "LaTeXError" + Messages.getString("er.latex.sample.solution.string", source, startIndex, endIndex);
                    } else
                    {
                        return "LaTeXError" + Messages.getString("er.latex.answer.string", answerNo, source, startIndex, endIndex);
                    }
                }
            }
        } catch (IOException e)
        {
            if (question)
            {
                return "LaTeXError" + Messages.getString("er.latex.question.unknown");
            }
            else if (sample)
            {
                return "LaTeXError" + Messages.getString("er.latex.sample.solution.unknown");
            } else
            {
                return "LaTeXError" + Messages.getString("er.latex.answer.unknown", answerNo);
            }
        }
    }

    /**
     * Escapes non-ASCII characters, wraps the LaTeX in displaymath for block formulas or math
     * otherwise, and builds MathML. If that throws, the error is only logged and an empty string
     * comes back, so convertToMathML drops the [math] block. Non-empty output is framed as e.g.
     * "[mathml size=1.5 block]…[/mathml]".
     */
    private static String renderMathMl(String latexInput, String size, boolean block) {
        SnuggleSession session = getEngine().createSession();
        String uTxt = LatexEscaper.escapeNonAscii(latexInput);
        if (block) {
            uTxt = "\\begin{displaymath}" + uTxt + "\\end{displaymath}";
        } else {
            uTxt = "\\begin{math}" + uTxt + "\\end{math}";
        }

        String mathml = "";

        try {
            session.parseInput(new SnuggleInput(uTxt));
            mathml = session.buildXMLString();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "", e);
        }

        if (!mathml.isEmpty()) {
            final Matcher m = commaPattern.matcher(mathml);
            // replaceAll starts again from the beginning, so every number-comma-number run is
            // rewritten with the comma as an identifier instead of an operator.
            if (m.find()) {
                mathml = m.replaceAll("<mn>$1</mn><mi>,</mi><mn>$2</mn>");
            }


            String rep = "[mathml";
            if (size != null) {
                rep += " " + size;
            }
            if (block) {
                rep += " block";
            }
            rep += "]";
            mathml = rep + mathml + "[/mathml]";
        }

        return mathml;
    }

    /**
     * One engine for all callers, created on first use; each caller makes its own session from it.
     */
    private static synchronized SnuggleEngine getEngine() {
        if (engine==null) engine = new SnuggleEngine();
        return engine;
    }

    @Override
    public boolean containsMath(List<String> texts) {
        for (String text : texts) {
            if (containsMathMarkup(text)) return true;
        }

        return false;
    }

    /**
     * Blank text gives false; otherwise a [math] block anywhere, or a [mathml] block as judged by
     * TextPreprocessor.containsMathml, counts.
     */
    public static boolean containsMathMarkup(String text) {
        if (Stuff.isBlank(text, true)) return false;

        return mathPattern.matcher(text).find() ||
                TextPreprocessor.containsMathml(text);
    }
}
