/*
 * Indexed template with person id, size and language segments; the language goes into the path and
 * never becomes a prefix.
 */
package SourceFile;

public class SizedLanguageTemplate extends IndexedUrlTemplate {
    public SizedLanguageTemplate(String baseUrl) {
        super(baseUrl, PersonIdParam.defaultParam, RequestParams.sizeParam, RequestParams.langParam);
    }

    @Override
    protected boolean usesLanguagePrefix() {
        return false;
    }
}
