package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.List;

/**
 * Base class for adding translations to elements of type T.
 *
 * @param <T> The type that holds the text.
 */
abstract class TranslationFiller<T> {
    abstract String getText(T textHolder);

    abstract void setText(T textHolder, Language language, String text);

    abstract boolean isLanguageNeutral(String text);

    abstract T getTarget(Item<?> item);

    abstract void setTextForAll(T textHolder, List<Language> languages, String text);

    /**
     * Fills up the text for all possible languages.
     *
     * @param languages The languages that should be available for the given elements.
     * @param elements  The elements to complete with text.
     */
    void applyTranslations(List<Language> languages, List<Item<?>> elements) {
        // An empty list does nothing, and nested elements are skipped too.
        if (languages.isEmpty()) {
            return;
        }
        for (Item<?> element : elements) {
            T textHolder = getTarget(element);
            if (textHolder != null) {
                String text = getText(textHolder);
                if (!Stuff.isEmpty(text)) {
                    // Language-neutral text is copied unchanged into each language. Other text
                    // goes to setTextForAll.
                    if (isLanguageNeutral(text)) {
                        for (Language language : languages) {
                            setText(textHolder, language, text);
                        }
                    } else {
                        setTextForAll(textHolder, languages, text);
                    }
                }
            }
            // Elements with answers are cast to QuestionBlock2 and filled recursively, even when
            // they hold no text themselves.
            if (element.hasAnswer()) {
                applyTranslations(languages, ((QuestionBlock2) element).getElements());
            }
        }
    }
}
