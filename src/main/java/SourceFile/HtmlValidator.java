/*
 * Checks an HTML fragment for well-formedness against the XHTML 1.0 Transitional DTD and for
 * template variables inside comments. validate wraps the fragment in a full XHTML document and
 * parses it with a strict builder. The builder's XmlErrorReporter calls addIssue for each problem,
 * and buildContext turns each reported line into a numbered excerpt of the fragment. Issues stay
 * in the shared list until the wrapped input changes, so a repeated call with the same input
 * returns the earlier issues without parsing again.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;

import one.util.streamex.StreamEx;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HtmlValidator {
    /**
     * The stored document split into lines; buildContext reads it by index.
     */
    private String[] lines;
    private String html;
    /**
     * startLine and trailingLines count the wrapper lines before and after the fragment, which
     * buildContext leaves out of the excerpt.
     */
    private int startLine;
    private int trailingLines;
    private boolean fragment;
    private List<ValidationIssue> issues = new ArrayList<>();
    private LocalEntityResolver entityResolver = new LocalEntityResolver();
    /**
     * Created with continueAfterFatalError false, so parsing stops after the first fatal error.
     */
    private XmlErrorReporter errorReporter = new XmlErrorReporter(this, false);


    /**
     * @return true, wenn die Eingabe geändert wurde
     */
    public boolean updateSource(boolean fragment, String html) {
        this.fragment = fragment;
        if (this.fragment) {
            startLine = 1;
            trailingLines = 1;
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                    .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"DTD/xhtml1-transitional.dtd\">")
                    .append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>blubb</title></head><body>\n")
                    .append(html)
                    .append("\n</body></html>");
            html = sb.toString();
        }
        else {
            startLine = 0;
            trailingLines = 0;
        }
        // Compared after wrapping; equal input keeps the issues from the last parse and reports no
        // change.
        if (!html.equals(this.html)) {
            issues.clear();
            this.html = html;
            lines = this.html.split("\\r?\\n"); //$NON-NLS-1$
            return true;
        }
        return false;
    }


    private String buildContext(int line) {
        int errorLine = line - 1;

        int firstLine = errorLine-3;
        int lastLine = firstLine+6;
        StringBuilder sb = new StringBuilder();
        for (int i=startLine; i<lines.length-trailingLines; ++i) {
            if (i<firstLine) {
                continue;
            }
            if (i> lastLine) {
                break;
            }
            int n = i-startLine+1;
            sb.append(String.format("%-3d",n));
            if (i== errorLine) {
                sb.append("*"); //$NON-NLS-1$
            }
            else {
                sb.append(" "); //$NON-NLS-1$
            }
            sb.append("|");
            sb.append(lines[i]);
            sb.append("\n"); //$NON-NLS-1$
        }
        while (sb.length()<=120) {
            sb.append(" ");
        }
        return sb.toString();
    }


    protected DocumentBuilder createDocumentBuilder() {
        DocumentBuilder db = XmlBuilders.createStrictBuilder(errorReporter);
        // Resolves the DTD named in the wrapper header from the classpath.
        db.setEntityResolver(entityResolver);
        return db;
    }

    public String firstIssueText() {
        if (issues.size()>0) {
            ValidationIssue issue = issues.get(0);
            return issue.getMessage().concat("\n").concat(issue.getContext());
        }
        return null;
    }


    /**
     * The text of the first issue found by the last validation, see {@link #firstIssueText()}.
     */
    public String getLastError() {
        return firstIssueText();
    }

    public ValidationIssue validateFirst(String html) {
        List<ValidationIssue> issues = validate(html);
        if (issues.size()>0)
            return issues.get(0);
        else
            return null;
    }

    public List<ValidationIssue> validate(String html) {
        boolean changed = updateSource(true, html);
        if (changed) {
            try {
                DocumentBuilder db = createDocumentBuilder();
                // Parses the wrapped text rather than the argument, so reported line numbers
                // include the header line.
                db.parse(new InputSource(new StringReader(this.html)));
            }
            catch (SAXException | IOException e) {
                // Fehler werden über den Error-Reporter gesammelt
            }
        }

        // The comment issue is added only with a parse, as unchanged input keeps the issues.
        Optional<String> firstNonBlankLine = findFirstNonBlankLine(html);
        if (changed && !firstNonBlankLine.isEmpty()) {
            // The context holds the comment text, and line and column are 0; this issue comes
            // after any parse issues.
            issues.add(new ValidationIssue(firstNonBlankLine.get(), "HTML-Kommentare d\u00fcrfen keine Variablen enthalten", 0, 0, "CommentContainsDDVar")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // A copy, so callers cannot alter the kept list.
        return new ArrayList<>(issues);
    }


    /**
     * Returns the first comment in the raw input that contains at least one variable, as Stuff
     * finds them; empty when none does.
     */
    public Optional<String> findFirstNonBlankLine(String html) {
        Optional<String> firstNonBlankLine = StreamEx.of(Stuff.findComments(html))
                .findFirst(e -> !Stuff.findVariables(e).isEmpty());
        return firstNonBlankLine;

    }


    /**
     * Called by XmlErrorReporter during parsing. In fragment mode the context is an excerpt around
     * the line; otherwise it is the whole stored text.
     */
    protected void addIssue(String message, int line, int col, String ruleId) {
        String context;
        if (fragment) {
            context = buildContext(line);
        }
        else {
            context = html;
        }
        issues.add(new ValidationIssue(context, message, line, col, ruleId));
    }

}
