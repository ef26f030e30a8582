/*
 * Writes a heading entry as a HEADING element and reuses all tree building and serialization from
 * QuestionnaireXmlWriter.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Collection;
import java.util.Map;

public class HeadingQuestionWriter extends QuestionnaireXmlWriter {
    public HeadingQuestionWriter(final String name, final Map<Language, String> description,
                                 final String about, final Language mainlang,
                                 final Collection<Language> otherlangs, final boolean includeLanguages,
                                 final String root, final XmlElement rootElement, final Map<String, String> extraAttributes) {
        super(name, description, about, mainlang, otherlangs, includeLanguages, root, rootElement, extraAttributes);
    }

    /**
     * This fixed type number is what the writer reports for its question kind.
     */
    @Override
    public int getQuestionType() {
        return 16;
    }

    /**
     * Builds the element in a set order: meta children first, then the shared attributes with the
     * remaining slots of writeCommonAttributes passed as null, then NAME from the canonical text
     * with other languages as INTLVAL. appendNode then adds it to the container and makes it the
     * current node. A null or empty question map leaves NAME unset.
     */
    @Override
    public void writeSimpleQuestion(final Map<Language, String> question, final Boolean visible,
                            final int pageBreakType, final Map<String, Map<Language, String>> meta,
                            final Map<Language, String> help, final Map<Language, String> code) {
        final XmlElement qRoot = new XmlElement();
        qRoot.setName("HEADING");
        addMetaMap(qRoot, meta);
        writeCommonAttributes(qRoot, null, visible, null, null, pageBreakType, help, code);
        addTranslatedAttribute(qRoot, "NAME", question);
        appendNode(qRoot);
    }

}
