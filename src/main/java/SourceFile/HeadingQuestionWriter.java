package SourceFile;

import de.talvano.common.Language;

import java.util.Collection;
import java.util.Map;

public class HeadingQuestionWriter extends QuestionnaireXmlWriter {
    public HeadingQuestionWriter(final String version, final Map<Language, String> visible,
                                 final String revision, final Language referenceLanguage,
                                 final Collection<Language> languages, final boolean ncr,
                                 final String sqlcode, final XmlElement node, final Map<String, String> nameMap) {
        super(version, visible, revision, referenceLanguage, languages, ncr, sqlcode, node, nameMap);
    }

    @Override
    public int getQuestionType() {
        return 16;
    }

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
