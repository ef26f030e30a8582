/*
 * Renders exam questions as single-line combo entries: markup and line prefixes are stripped, line
 * breaks collapse to spaces, and Stuff.truncate cuts the result at 110 characters; null becomes an
 * empty string.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

class QuestionFormatter implements Formatter
{
    QuestionFormatter(FreeTextScoringPanel panel) {
    }

    @Override
    public String format(Object arg0) {
        if (arg0 instanceof Frage){
            return Stuff.truncate(MarkupFormatter.stripLinePrefixes(MarkupFormatter.stripAllMarkup(((Frage) arg0).getLabel(Language.CANONICAL_LANGUAGE))).replaceAll("[\\r\\n|\\n]+", " "),110);
        }
        if (arg0 == null)
            return "";
        return arg0.toString();
    }

}
