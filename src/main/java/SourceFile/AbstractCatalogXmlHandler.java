/*
 * Reads catalog XML via SAX and reports progress: each opened element raises a counter, and the
 * import task receives a percentage before the element goes on to the superclass. The static
 * helpers read numeric attributes leniently, returning null or 0 instead of throwing.
 * fillMissingAnswers cleans a question's answers by key and adds a placeholder when the question
 * has none. The import task given to the constructor both receives progress and supplies the total
 * that the percentage is based on.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstractCatalogXmlHandler extends AbstractImportJob {

    protected static final Logger log = Logger.getLogger(AbstractCatalogXmlHandler.class.getName());

    /**
     * An absent or non-integer attribute gives 0, so a missing value reads the same as an explicit
     * 0.
     */
    public static int getIntAttribute(Attributes attributes, @NonNls String s) {

        Integer i = getIntegerAttribute(attributes, s);

        if (i == null)
            i = 0;

        return i;
    }

    public static Double getDoubleAttribute(Attributes attributes, @NonNls String s) {

        String v = attributes.getValue(s);

        if (v == null)
            return null;

        Double integer;

        try {
            integer = Double.parseDouble(v);
        } catch (NumberFormatException e) {
            integer = null;
        }

        return integer;
    }

    /**
     * Null when the attribute is absent or not an int, including values past the int range such as
     * 3000000000.
     */
    public static Integer getIntegerAttribute(Attributes attributes, @NonNls String s) {

        Integer integer;

        if (attributes.getValue(s) == null) {
            return null;
        }

        try {
            integer = Integer.parseInt(attributes.getValue(s));
        } catch (NumberFormatException e) {
            integer = null;
        }

        return integer;
    }


    public static long getLongAttribute(Attributes attributes, @NonNls String s) {

        long integer;

        if (attributes.getValue(s) == null) {
            return 0;
        }

        try {
            integer = Long.parseLong(attributes.getValue(s));
        } catch (NumberFormatException e) {
            integer = 0;
        }

        return integer;
    }

    /**
     * Entfernt doppelte Antworten und ergänzt die fehlenden Antworten mit Antworten, sodass mindestens eine Antwort übrig bleibt.
     */
    protected static void fillMissingAnswers(Frage frage) {

        // Answers, distractors and a non-empty extra answer are collected in that order, so the
        // first text with a given key is the one kept.
        List<String> lines = new ArrayList<String>(frage.getAnswerTexts(Language.CANONICAL_LANGUAGE));

        int s1o = lines.size();

        List<String> lineDistractors = frage.getDistractorTexts(Language.CANONICAL_LANGUAGE);
        lines.addAll(lineDistractors);

        int s1 = s1o + lineDistractors.size();

        String line0 = frage.getExtraAnswerText(Language.CANONICAL_LANGUAGE);

        if (!Stuff.isEmpty(line0)) {
            lines.add(line0);
            s1++;
        }

        Set<String> exits = new HashSet<String>();
        Set<String> deletes = new HashSet<String>();

        // Texts whose key is null are never duplicates; for a repeated key, each later text has
        // its key cleared.
        for (String line : lines) {

            String s2 = frage.getAnswerKey(line);

            if (s2 != null) {

                if (exits.contains(s2)) {
                    deletes.add(line);
                    continue;
                }

                exits.add(s2);
            }
        }

        if (!deletes.isEmpty()) {
            for (String delete : deletes) {
                frage.setAnswerKey(delete, (String) null);
            }

            frage.fireChanged();
        }

        // Runs only when s1 is 0, counted before deduplication: i goes from 1 to 1 and one
        // placeholder answer is added. With s1 = 2 the bound is -1 and nothing is added.
        for (int i = 1; i <= 1 - s1; i++) {
            Map<Language, String> anMap = new HashMap<Language, String>();
            anMap.put(Language.CANONICAL_LANGUAGE, Messages.getString("oqfimport.automatically.inserted", i)); //$NON-NLS-1$
            frage.addAnswer(anMap, 0, ScaleAnswer.NORMAL);
        }
    }

    protected QuestionnaireImportTask progressMonitor;
    private int elementCount;

    protected AbstractCatalogXmlHandler(QuestionnaireImportTask importJob) {
        super();
        progressMonitor = importJob;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        elementCount++;

        int max = progressMonitor.getFileVersion();
        // With 50 of 200 elements seen this gives 25. A total of 0 makes the double division
        // infinite, and the int cast turns that into Integer.MAX_VALUE.
        int i = (int) (100.0 * elementCount / max);

        progressMonitor.fireProgress(i, Messages.getString("catalogimport.pr.title"), Messages.getString("catalogimport.pr.progress")); //$NON-NLS-1$

        // The method is final, so subclasses cannot skip the counting that happens before
        // delegation.
        super.startElement(uri, localName, qName, attributes);
    }

    protected static int getPlace(Attributes attributes) {
        return getIntAttribute(attributes, "PLACE");
    }

    /**
     * Splits on commas and skips empty pieces, so "1,,2," gives [1, 2]; a piece with spaces or
     * letters makes parseInt throw.
     */
    protected static List<Integer> parseIntList2(String s) {

        List<Integer> retValue = new ArrayList<Integer>();

        String[] split = s.split(",");

        for (String value : split) {
            if (!value.isEmpty()) {
                int a = Integer.parseInt(value);
                retValue.add(a);
            }
        }

        return retValue;
    }
}
