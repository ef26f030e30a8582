/*
 * Read-only text setting whose value in each language is its default text; writes are silently
 * ignored.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class TranslatedTextSetting extends DefaultableSetting {
    /**
     * Built on the first read and then returned for every later store, so it holds the texts for
     * the evaluation seen on that first call.
     */
    private Map<Language, String> translations;

    public TranslatedTextSetting(@NonNls String name, String key, DefaultValueProvider dp, String group, RowCondition condition) {
        super(name, key, dp, ParamType.LONG_STRING, group, condition);
    }

    @Override
    public synchronized Map<Language, String> getStringValues3(TextStore params) {
        // The method is synchronized, so only one thread builds the map; each available language
        // maps to its default text.
        if (translations == null) {
            translations = new HashMap<>(2);
            for (Language language : Messages.getAvailableLanguages()) {
                String text = getDefaultText(params.getEvaluation(), language);
                translations.put(language, text);
            }
        }
        return translations;
    }

    @Override
    public String readValue(TextStore params, Language language) {
        // A language missing from the map gives null.
        return getStringValues3(params).get(language);
    }

    @Override
    public void writeValue(TextStore params, Language language, int index, String value) {
        //not supported
    }

    @Override
    public void setStringValues(TextStore params, int index, Map<Language, String> value) {
        //not supported
    }
}
