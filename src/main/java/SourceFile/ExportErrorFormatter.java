/*
 * Extracts the text of the first studip_export_error_msg element found in an object's string form,
 * and returns null when no such element is present.
 */
package SourceFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ExportErrorFormatter implements Formatter {
    private Pattern pattern;

    ExportErrorFormatter() {
        pattern = Pattern.compile("<studip_export_error_msg>([^<]*)</studip_export_error_msg>");
    }

    @Override
    public String format(Object obj) {
        String input = obj.toString();
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }
}
