package SourceFile;

import de.talvano.common.Language;

abstract class ResourceDefault implements DefaultValueProvider {

    private String key;

    /**
     * The key names the message resource that format looks up in the chosen language.
     */
    ResourceDefault(String key) {
        this.key = key;
    }

    /**
     * Formats the message for our key in the given language with the given parameters.
     * @param context the language
     * @param args the parameters
     * @return the formatted text
     */
    String format(Language context, Object... args) {
        // The args are passed as message parameters in the order given.
        return Messages.getStringNonNull(context, key, args);
    }

}
