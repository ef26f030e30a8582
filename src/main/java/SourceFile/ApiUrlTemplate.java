/*
 * Declares an auth, name and token URL template without a language prefix whose generic build
 * always throws, so the inherited buildUrl and getUrl throw too.
 */
package SourceFile;

import de.talvano.common.Language;

public class ApiUrlTemplate extends NoLanguageUrlTemplate {
    public ApiUrlTemplate(String baseUrl) {
        super(baseUrl, RequestParams.authParam, RequestParams.nameParam, RequestParams.tokenKey);
    }

    @Override
    public String build(Language language, Object... params) {
        throw new UnsupportedOperationException("use buildApiUrl instead");
    }
}
