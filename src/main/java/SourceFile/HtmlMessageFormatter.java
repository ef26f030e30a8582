/*
 * Turns Xerces error keys into localized messages by looking up the key under the html.invalid.
 * prefix, falling back to a general message when the key has no text.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Locale;

import org.apache.xerces.util.MessageFormatter;

class HtmlMessageFormatter implements MessageFormatter {
    public HtmlMessageFormatter() {
    }


    public String formatMessage(Locale locale, String key, Object[] args) {
        String msgText;
        if (locale == null) {
            // Without a locale the default language is used.
            msgText = Messages.getStringIfSupported(Language.getDefaultLanguage(), "html.invalid." + key, args); //$NON-NLS-1$
        }
        else {
            msgText = Messages.getStringIfSupported(Language.getLanguage(locale), "html.invalid." + key, args); //$NON-NLS-1$
        }
        // A missing text, or one equal to the key with an XX prefix, is replaced by the general
        // message in the default language.
        if (msgText == null || msgText.equalsIgnoreCase("XXhtml.invalid." + key)) { //$NON-NLS-1$
            msgText = Messages.getString(Language.getDefaultLanguage(), "html.invalid.general"); //$NON-NLS-1$
        }
        return msgText;
    }
}
