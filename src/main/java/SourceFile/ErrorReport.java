/*
 * Captures a throwable as a flat bean holding its class name, message, a formatted current
 * timestamp and the full printed stack trace. toJson3 serializes that bean with jsonbeans, and
 * fromJson3 reads it back. toHtml and toText render the message, when present, followed by the
 * stack trace.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;
import com.esotericsoftware.jsonbeans.OutputType;

import de.talvano.common.Stuff;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class ErrorReport {
    public String className;
    public String message;
    public String stackTrace;
    public String timestamp;

    public static String toJson3(Throwable throwable) {
        ErrorReport ed = new ErrorReport();
        ed.message = throwable.getMessage();
        ed.className = throwable.getClass().getName();
        ed.timestamp = Stuff.formatStoredTimestamp(new Date());

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes through the PrintWriter into the StringWriter, so the whole
        // trace, including causes, ends up as one string.
        throwable.printStackTrace(pw);

        ed.stackTrace = sw.toString();

        // OutputType.json makes jsonbeans write standard JSON. The explicit class argument tells
        // it the declared type being written.
        return new Json(OutputType.json).toJson(ed, ErrorReport.class);
    }

    public static ErrorReport fromJson3(String content) {
        return new Json().fromJson(ErrorReport.class, content);
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder();
        // The message line is only added when Stuff.isEmptyText rejects it; the stack trace is always
        // included.
        if (!Stuff.isEmptyText(message)) {
            sb.append(HtmlTags.wrapBold(message));
            sb.append("<br/>");
        }
        sb.append("<pre>");
        sb.append(stackTrace);
        sb.append("</pre>");
        return sb.toString();
    }

    public String toText() {
        StringBuilder sb = new StringBuilder();
        // The plain-text form follows the same rule as toHtml: the message is put on its own line
        // first, but only when Stuff.isEmptyText rejects it.
        if (!Stuff.isEmptyText(message)) {
            sb.append(message);
            sb.append("\n");
        }
        sb.append(stackTrace);
        return sb.toString();
    }
}
