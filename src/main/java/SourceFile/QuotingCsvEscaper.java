/*
 * Wraps every value in the qualifier character and doubles any qualifier already inside it, so a
 * reader can tell embedded qualifiers from the closing one.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class QuotingCsvEscaper extends TextFormatter {

    public QuotingCsvEscaper() {
        super();
    }

    public QuotingCsvEscaper(char c) {
        super(c);
    }

    @Override
    protected String normalizeText(String text) {
        // double every qualifier inside the text
        if (text.indexOf(qualifier) > -1) {
            String sQuo = String.valueOf(qualifier);
            // With qualifier '"', the text a"b becomes a""b here and "a""b" after wrapping.
            text = Stuff.replace(text, sQuo, sQuo + sQuo);

        }
        return qualifier + text + qualifier;
    }

    @Override
    protected String encodeText(String text) {
        return format(text, true);
    }

    @Override
    protected boolean isQuoting() {
        return true;
    }

}
